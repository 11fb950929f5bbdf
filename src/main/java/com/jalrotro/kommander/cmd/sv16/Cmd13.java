/*
 * Builds command 0x13 with a two-byte payload: the window id, cut to its low 8 bits, then an
 * action byte fixed in each factory.
 */
package com.jalrotro.kommander.cmd.sv16;

//	置顶置底
public class Cmd13 extends CmdSet {
    //	置顶置底
    public Cmd13(byte cmd, byte... bytes) {
        super(cmd, bytes);
    }

    public Cmd13(int cmd, byte... bytes) {
        super(cmd, bytes);
    }

    public static Cmd13 createUp(int winId) {
        return new Cmd13(0x13, (byte) winId, (byte) 2);
    }
    public static Cmd13 createDown(int winId) {
        return new Cmd13(0x13, (byte) winId, (byte) 2);
    }
    public static Cmd13 createTop(int winId) {
        return new Cmd13(0x13, (byte) winId, (byte) 2);
    }
    public static Cmd13 createBottom(int winId) {
        return new Cmd13(0x13, (byte) winId, (byte) 2);
    }
}
