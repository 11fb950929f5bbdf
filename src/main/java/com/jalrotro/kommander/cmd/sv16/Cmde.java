/*
 * Setter for command 0x0E; create builds it with no parameter bytes at all.
 */
package com.jalrotro.kommander.cmd.sv16;

public class Cmde extends CmdSet {
    public Cmde(int cmd, byte... params) {
        super(cmd, params);
    }

    public static Cmde create() {
        return new Cmde(0x0E);
    }

    public Cmde(byte cmd, byte... data) {
        super(cmd, data);
    }
}
