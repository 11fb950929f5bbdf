/*
 * Resolves audio input or output channel lists for a grid cell from two lists of ID mappings. On
 * the first lookup, each mapping list is grouped into a lazily built map keyed by source or window
 * ID. The map's values are channel strings expanded from comma-separated entries and numeric
 * ranges. Lookups try a one-based "row-col" key, fall back to an index key on row zero, and
 * otherwise return a default channel pair.
 */
package com.jalrotro.kommander.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioMatrixInfo {
    private List<SignalSourceAudioInputMap> signalSourceAudioInputMap;
    private List<WindowAudioOutputMap> windowAudioOutputMap;
    /**
     * Cache built from signalSourceAudioInputMap on the first lookup, where null means not yet
     * built. It is never cleared, so setting the list after a lookup does not change later
     * results.
     */
    private Map<String, List<String>> sourceMap;
    /**
     * Same kind of cache, built from windowAudioOutputMap and used by getWindowOutput.
     */
    private Map<String, List<String>> windowMap;

    public List<SignalSourceAudioInputMap> getSignalSourceAudioInputMap() {
        return signalSourceAudioInputMap;
    }

    public void setSignalSourceAudioInputMap(List<SignalSourceAudioInputMap> signalSourceAudioInputMap) {
        this.signalSourceAudioInputMap = signalSourceAudioInputMap;
    }

    public List<WindowAudioOutputMap> getWindowAudioOutputMap() {
        return windowAudioOutputMap;
    }

    public void setWindowAudioOutputMap(List<WindowAudioOutputMap> windowAudioOutputMap) {
        this.windowAudioOutputMap = windowAudioOutputMap;
    }

    /**
     * Returns the cached map and builds it only once. A null mapping list gives an empty map,
     * which then stays cached.
     */
    private Map<String, List<String>> getSignalSourceAudioInputMaps() {
        if (sourceMap != null) {
            return sourceMap;
        }
        sourceMap = new HashMap<>();
        if (signalSourceAudioInputMap == null) {
            return sourceMap;
        }
        for (SignalSourceAudioInputMap input : signalSourceAudioInputMap) {
            // Entries sharing a source ID merge into one list, with channels added in order and
            // duplicates skipped.
            List<String> ss = sourceMap.get(input.getSignalSourceID());
            if (ss == null) {
                ss = new ArrayList<>();
                sourceMap.put(input.getSignalSourceID(), ss);
            }
            processValue(ss, input.getAudioInputID());
        }
        return sourceMap;
    }

    private Map<String, List<String>> getWindowAudioOutputMaps() {
        if (windowMap != null) {
            return windowMap;
        }
        windowMap = new HashMap<>();
        if (windowAudioOutputMap == null) {
            return windowMap;
        }
        for (WindowAudioOutputMap input : windowAudioOutputMap) {
            List<String> ss = windowMap.get(input.getWindowID());
            if (ss == null) {
                ss = new ArrayList<>();
                windowMap.put(input.getWindowID(), ss);
            }
            processValue(ss, input.getAudioOutputID());
        }
        return windowMap;
    }

    /**
     * Appends channels from a comma-separated spec such as "1,3-5,3", which yields 1, 3, 4, 5 with
     * the repeated 3 skipped. The spec must be non-null, and only the whole string is trimmed, not
     * each piece.
     */
    private static void processValue(List<String> ss, String audioInputID) {
        String[] split = audioInputID.trim().split(",");
        for (String s : split) {
            if (!s.contains("-")) {
                if (!ss.contains(s)) {
                    ss.add(s);
                }
            } else {
                String[] temp = s.split("-");
                // A piece with exactly one hyphen is an inclusive numeric range, while a piece
                // like "1-2-3" splits into three parts and is dropped.
                if (temp.length == 2) {
                    // Non-numeric bounds, including a leading minus that leaves an empty first
                    // part, throw and drop the piece silently. A range whose start exceeds its end
                    // adds nothing.
                    try {
                        int start = Integer.parseInt(temp[0]);
                        int end = Integer.parseInt(temp[1]);
                        while (start <= end) {
                            String key = String.valueOf(start);
                            if (!ss.contains(key)) {
                                ss.add(key);
                            }
                            start++;
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    /**
     * Builds the key from one-based row and column, so row 0, col 2 gives "1-3". A found list is
     * the cached one itself, so a caller that changes it also changes later results.
     */
    public List<String> getSourceInput(int row, int col, int defaultIndex) {
        Map<String, List<String>> signalSourceAudioInputMaps = getSignalSourceAudioInputMaps();
        List<String> ss = signalSourceAudioInputMaps.get((row + 1) + "-" + (col + 1));
        // Only the first row falls back to a key of defaultIndex plus one, so defaultIndex 2 looks
        // up "3".
        if (ss == null && row == 0) {
            ss = signalSourceAudioInputMaps.get(String.valueOf(defaultIndex + 1));
        }
        if (ss != null) {
            return ss;
        }
        // With no mapping, returns a new pair of consecutive channels, so defaultIndex 3 gives "6"
        // and "7".
        List<String> data1 = new ArrayList<>();
        data1.add(String.valueOf(defaultIndex * 2));
        data1.add(String.valueOf(defaultIndex * 2 + 1));
        return data1;
    }

    /**
     * Same lookup and defaults as getSourceInput, but over the window output mappings.
     */
    public List<String> getWindowOutput(int row, int col, int defaultIndex) {
        Map<String, List<String>> signalSourceAudioInputMaps = getWindowAudioOutputMaps();
        List<String> ss = signalSourceAudioInputMaps.get((row + 1) + "-" + (col + 1));
        if (ss == null && row == 0) {
            ss = signalSourceAudioInputMaps.get(String.valueOf(defaultIndex + 1));
        }
        if (ss != null) {
            return ss;
        }
        List<String> data1 = new ArrayList<>();
        data1.add(String.valueOf(defaultIndex * 2));
        data1.add(String.valueOf(defaultIndex * 2 + 1));
        return data1;
    }

    public static class SignalSourceAudioInputMap {
        private String signalSourceID;
        private String audioInputID;

        public String getSignalSourceID() {
            return signalSourceID;
        }

        public void setSignalSourceID(String signalSourceID) {
            this.signalSourceID = signalSourceID;
        }

        public String getAudioInputID() {
            return audioInputID;
        }

        public void setAudioInputID(String audioInputID) {
            this.audioInputID = audioInputID;
        }
    }

    public static class WindowAudioOutputMap {
        private String windowID;
        private String audioOutputID;

        public String getWindowID() {
            return windowID;
        }

        public void setWindowID(String windowID) {
            this.windowID = windowID;
        }

        public String getAudioOutputID() {
            return audioOutputID;
        }

        public void setAudioOutputID(String audioOutputID) {
            this.audioOutputID = audioOutputID;
        }
    }
}
