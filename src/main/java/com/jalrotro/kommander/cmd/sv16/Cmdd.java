/*
 * Setter for command 0x0D carrying one mode byte; create keeps only the low eight bits of mode.
 */
package com.jalrotro.kommander.cmd.sv16;

public class Cmdd extends CmdSet {

    public Cmdd(int cmd, byte... params) {
        super(cmd, params);
    }

    public static Cmdd create(int mode) {
        return new Cmdd(0x0D, (byte) mode);
    }

    public Cmdd(byte cmd, byte... data) {
        super(cmd, data);
    }
}
