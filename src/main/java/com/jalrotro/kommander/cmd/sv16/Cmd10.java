/*
 * Builds command 0x10 with one byte; create keeps val's low 8 bits, so 256 sends 0.
 */
package com.jalrotro.kommander.cmd.sv16;

//设置亮度
public class Cmd10 extends CmdSet {


    public Cmd10(byte cmd, byte... bytes) {
        super(cmd, bytes);
    }

    public Cmd10(int cmd, byte... bytes) {
        super(cmd, bytes);
    }

    public static Cmd10 create(int val) {
        return new Cmd10(0x10, (byte) val);
    }
}
