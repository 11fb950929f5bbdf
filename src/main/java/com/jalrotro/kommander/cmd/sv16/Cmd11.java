/*
 * Builds command 0x11 with one byte; create keeps val's low 8 bits, so 300 sends 44.
 */
package com.jalrotro.kommander.cmd.sv16;

//	设置对比度
public class Cmd11 extends CmdSet {

    public Cmd11(byte cmd, byte... bytes) {
        super(cmd, bytes);
    }

    public Cmd11(int cmd, byte... bytes) {
        super(cmd, bytes);
    }

    public static Cmd11 create(int val) {
        return new Cmd11(0x11, (byte) val);
    }
}
