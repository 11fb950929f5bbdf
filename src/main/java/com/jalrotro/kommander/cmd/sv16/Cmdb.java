/*
 * Setter for command 0x0B; createBlack encodes the flag as parameter 2 when true and 1 when false.
 */
package com.jalrotro.kommander.cmd.sv16;

public class Cmdb extends CmdSet {

    public Cmdb(int cmd, byte... params) {
        super(cmd, params);
    }

    public static Cmdb createBlack(boolean isBlack) {
        return new Cmdb(0x0B, (byte) (isBlack ? 2 : 1));
    }

    public Cmdb(byte cmd, byte... data) {
        super(cmd, data);
    }
}
