/*
 * Payload holders for data events: a raw code with its bytes, parsed sources grouped in lists, and
 * a list of screens.
 */
package com.jalrotro.kommander.event;

import com.jalrotro.kommander.cmd.model.Screen;
import com.jalrotro.kommander.cmd.model.Source;

import java.util.List;

public class KsDataEvent {
    private KsDataEvent() {}


    public static class CommonEvent {
        public final int code;
        public final byte[] data;

        public CommonEvent(int code, byte[] data) {
            this.code = code;
            this.data = data;
        }
    }

    public static class SourceEvent {
        public final List<List<Source>> sources;

        public SourceEvent(List<List<Source>> sources) {
            // Numbers every Source across all inner lists in iteration order and changes the
            // objects passed in; for example, [[a, b], [c]] gives indexes 0, 1 and 2.
            int i = 0;
            for (List<Source> sourceList : sources) {
                for (Source s : sourceList) s.index = i++;
            }
            this.sources = sources;
        }
    }

    public static class ScreenEvent {
        public final List<Screen> screens;

        public ScreenEvent(List<Screen> screens) {
            this.screens = screens;
        }
    }
}
