/*
 * Builds command 0x07 with a two-byte payload: index then value, each cut to its low 8 bits.
 */
package com.jalrotro.kommander.cmd.sv16;

public class Cmd7 extends CmdSet {


    //	音频静音设置
    public Cmd7(byte cmd, byte... bytes) {
        super(cmd, bytes);
    }

    public Cmd7(int cmd, byte... bytes) {
        super(cmd, bytes);
    }


    public static Cmd7 create(int index, int val) {
        return new Cmd7(0x07, (byte) index, (byte) val);
    }
}
