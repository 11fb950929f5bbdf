/*
 * Setter for command 0x0C whose first parameter picks the setting, 9 for brightness or 10 for
 * contrast, followed by the value byte.
 */
package com.jalrotro.kommander.cmd.sv16;

public class Cmdc extends CmdSet {

    public static Cmdc createBright(byte val) {
        return new Cmdc(0x0C, (byte) 9, val);
    }

    public static Cmdc createContrast(byte val) {
        return new Cmdc(0x0C, (byte) 10, val);
    }


    public Cmdc(int cmd, byte... params) {
        super(cmd, params);
    }

    public Cmdc(byte cmd, byte... data) {
        super(cmd, data);
    }

}
