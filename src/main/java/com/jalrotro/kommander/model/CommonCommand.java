/*
 * Holds one device command's template text with its connection and serial settings, and turns that
 * template into the bytes to send. getCommandBytes is the entry point. In HEX mode it strips
 * whitespace, lets pro(String,String,String,int) replace {...} placeholders with fixed-width hex
 * fields, and str2Bytes packs the hex pairs into bytes. In ASCII mode pro1 replaces the
 * placeholders with decimal or raw text. getWindowCommandBytes and getSourceCommandBytes fill in
 * some of the arguments, and the private pro overload pads, cuts and byte-swaps each hex field.
 */
package com.jalrotro.kommander.model;

import com.fendatra.main.AppApplication;
import com.github.solon_foot.TLog;
import com.jalrotro.kommander.R;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonCommand {
    private String name;
    private String commandText;
    private int cmdType;

    private String guid;
    private int comDataBits;
    private int comStopBit;
    private int comParity;
    private String devGuid;
    private int delayTime;

    public int getCmdType() {
        return cmdType;
    }

    public void setCmdType(int cmdType) {
        this.cmdType = cmdType;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getDevGuid() {
        return devGuid;
    }

    public void setDevGuid(String devGuid) {
        this.devGuid = devGuid;
    }

    public int getComDataBits() {
        return comDataBits;
    }

    public void setComDataBits(int comDataBits) {
        this.comDataBits = comDataBits;
    }

    public int getComStopBit() {
        return comStopBit;
    }

    public void setComStopBit(int comStopBit) {
        this.comStopBit = comStopBit;
    }

    public int getComParity() {
        return comParity;
    }

    public void setComParity(int comParity) {
        this.comParity = comParity;
    }

    public int getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    /**
     * Any value other than 0 takes the ASCII path in getCommandBytes.
     */
    private int commandSendType; // 0 HEX, 1 ASCII
    private int connectionType;

    private String address;
    private int port;

    private String com;
    private int baudRate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCommandText() {
        return commandText;
    }

    public void setCommandText(String commandText) {
        this.commandText = commandText;
    }

    public int getCommandSendType() {
        return commandSendType;
    }

    public void setCommandSendType(int commandSendType) {
        this.commandSendType = commandSendType;
    }

    public int getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getCom() {
        return com;
    }

    public void setCom(String com) {
        this.com = com;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }

    /**
     * Passes the literal text "null" as the input id; in HEX mode an audio_in_id placeholder then
     * fails to parse and the call returns null, while in ASCII mode that text is inserted as
     * written.
     */
    public byte[] getWindowCommandBytes(String audioOutId, int volume) {
        return getCommandBytes("null",audioOutId, volume);
    }

    /**
     * Returns an empty array when no template is set, and null when any step throws, such as a
     * malformed placeholder, a non-numeric id or invalid hex, so callers must handle both results.
     * Volume is on a 0 to 1000 scale because the expanders scale by volume/1000.
     */
    public byte[] getCommandBytes(String audioInId, String audioOutId, int volume) {
        if (commandText == null) {
            return new byte[0];
        }
        try {
            if (commandSendType == 0) {

                // Overwrites the stored template with its stripped form, so later calls and
                // getCommandText see the compact text; stripping must come before expansion
                // because VERIFY counts bytes by character position in the output.
                commandText = commandText.replaceAll("\\s+", "");

                return str2Bytes(pro(commandText,audioInId,audioOutId,volume));
            } else {
                // String.getBytes uses the platform default charset.
                return pro1(commandText,audioInId,audioOutId,volume).getBytes();
            }
        } catch (Exception e) {
            return null;
        }
    }



    /**
     * The source id fills the input-id slot and type fills the output-id slot; volume 0 makes any
     * volume placeholder yield its start value.
     */
    public byte[] getSourceCommandBytes(String sourceId,String type) {
        return getCommandBytes(sourceId,type, 0);
    }

    /**
     * Accepts only an even count of hex digits: "0AFF" becomes {0x0A, (byte)0xFF}, and an empty
     * string gives an empty array.
     */
    private static byte[] str2Bytes(String text) {
        if (!text.matches("^[0-9a-fA-F]*$")) {
            throw new KommanderError(AppApplication.Companion.getInstance().getString(R.string.error_invalid_hex_cmd1));
        }
        char[] chars = text.toCharArray();

        if (chars.length % 2 != 0) {
            throw new KommanderError(AppApplication.Companion.getInstance().getString(R.string.error_invalid_hex_cmd2));
        }

        byte[] result = new byte[chars.length / 2];
        for (int i = 0, j = 0; i < result.length; i++) {
            // Each byte takes its high nibble from the first char of a pair and its low nibble
            // from the second.
            result[i] = (byte) ((Character.digit(chars[j++], 16) << 4) | Character.digit(chars[j++], 16));
        }
        return result;
    }

    /**
     * Fits a hex string into exactly width chars: longer input keeps its rightmost chars and
     * shorter input is left-padded with '0', so "1f4" at width 4 is "01f4" and "12345" is "2345".
     * With swap the two-char pairs are reversed in order, turning "01f4" into "f401" and
     * "12345678" into "78563412"; width 2 stays unchanged.
     */
    private static String pro(String input, boolean swap, int width) {

        char[] chars = input.toCharArray();
        char[] ret = new char[width];
        Arrays.fill(ret, '0');

        if (width < chars.length) {
            System.arraycopy(chars, chars.length - width, ret, 0, width);
        } else {
            System.arraycopy(chars, 0, ret, width - chars.length, chars.length);
        }

        if (swap) {
            // Each pass swaps the i-th pair from the front with the i-th pair from the back;
            // stopping below width/2 leaves the middle pair of an odd pair count in place.
            for (int i = 1; i < width / 2; i += 2) {
                char temp = ret[i - 1];
                ret[i - 1] = ret[width - 1 - i];
                ret[width - 1 - i] = temp;
                temp = ret[i];
                ret[i] = ret[width - i];
                ret[width - i] = temp;
            }
        }

        return new String(ret);
    }

    /**
     * Replaces each {NAME:...} placeholder with hex text; lowercase names write their field
     * byte-swapped (little-endian), uppercase names as is. Widths are given in bytes and doubled
     * into hex chars. A placeholder with any other name is never passed to appendReplacement, so
     * it stays in the output verbatim. Missing fields or non-numeric parts throw.
     */
    public static String pro(String input,String audioInId,String audioOutId,int volume) {

        // 匹配花括号内的内容
        Pattern pattern = Pattern.compile("\\{(.*?)\\}");
        Matcher matcher = pattern.matcher(input);

        // 替换匹配到的内容
        StringBuffer result = new StringBuffer();

        while (matcher.find()) {

            String group = matcher.group(1);

            String[] split = group.split(":");

            switch (split[0]) {
                case "VERIFY":
                case "verify": {
                    result = new StringBuffer(result);
                    // Flushes the text before this placeholder into result, so the checksum can
                    // read everything emitted so far, including earlier substitutions.
                    matcher.appendReplacement(result, "");
                    char[] cmdChars = result.toString().toCharArray();

                    int sum = 0;
                    // Format is {VERIFY:width:_:start:end}: bytes from start up to but not
                    // including end are summed as signed bytes, and split[2] is never read. For
                    // example, preceding "0102" with {VERIFY:1:x:0:2} sums 1+2=3 and emits "03".
                    for (int i = Integer.parseInt(split[3]); i < Integer.parseInt(split[4]); ++i) {
                        sum += (byte) ((Character.digit(cmdChars[2 * i], 16) << 4) | Character.digit(cmdChars[2 * i + 1], 16));
                    }

                    // A negative sum becomes eight hex digits, and cutting to width keeps only the
                    // low-order bytes, which match those of the unsigned byte sum.
                    result.append(pro(Integer.toHexString(sum), split[0].equals("verify"), Integer.parseInt(split[1]) * 2));

                    break;
                }
                case "VOLUME":
                case "volume": {
                    // Format is {VOLUME:width:start:end}; the value is start + (end - start) *
                    // volume / 1000 with integer division, so start 0, end 100 and volume 500 give
                    // 50, written as "32" at width 1.
                    int startDisplay = Integer.parseInt(split[2]);
                    int value = Integer.parseInt(split[3]) - startDisplay;

                    matcher.appendReplacement(result, pro(Integer.toHexString(startDisplay + value * volume / 1000), split[0].equals("volume"), Integer.parseInt(split[1]) * 2));
                    break;
                }
                case "audio_in_id":
                case "AUDIO_IN_ID": {
                    // The id is parsed as decimal and written in hex: id "10" at width 2 gives
                    // "000a", or "0a00" for the lowercase name.
                    String audioInHex = Integer.toHexString(Integer.parseInt(audioInId));
                    matcher.appendReplacement(result, pro(audioInHex, split[0].equals("audio_in_id"), Integer.parseInt(split[1]) * 2));
                    break;
                }
                case "audio_out_id":
                case "AUDIO_OUT_ID": {
                    String audioOutHex = Integer.toHexString(Integer.parseInt(audioOutId));
                    matcher.appendReplacement(result, pro(audioOutHex, split[0].equals("audio_out_id"), Integer.parseInt(split[1]) * 2));
                    break;
                }
            }
        }
        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * ASCII counterpart of the hex expander: names match case-insensitively. Volume uses
     * {volume:start:end} with no width field and is written in decimal. Ids are inserted as given,
     * and unknown placeholders stay verbatim.
     */
    public static String pro1(String input,String audioInId,String audioOutId,int volume) {

        TLog.e(input);

        // 匹配花括号内的内容
        Pattern pattern = Pattern.compile("\\{(.*?)\\}");
        Matcher matcher = pattern.matcher(input);

        // 替换匹配到的内容
        StringBuffer result = new StringBuffer();

        while (matcher.find()) {

            String group = matcher.group(1);

            String[] split = group.split(":");

            switch (split[0].toLowerCase()) {

                case "volume": {
                    int startDisplay = Integer.parseInt(split[1]);
                    int value = Integer.parseInt(split[2]) - startDisplay;
                    matcher.appendReplacement(result, Integer.toString(startDisplay + value * volume / 1000));
                    break;
                }
                case "audio_in_id": {
                    // appendReplacement treats '$' and '\' in the id as group references and
                    // escapes, so those characters are not copied literally.
                    matcher.appendReplacement(result, audioInId);
                    break;
                }
                case "audio_out_id": {
                    matcher.appendReplacement(result, audioOutId);
                    break;
                }
            }
        }
        matcher.appendTail(result);
        return result.toString();
    }

}
