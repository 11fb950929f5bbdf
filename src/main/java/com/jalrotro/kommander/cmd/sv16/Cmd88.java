/*
 * Query command 0x88 with one selector value; createBright passes 1.
 */
package com.jalrotro.kommander.cmd.sv16;

//亮度
public class Cmd88 extends CmdGet {

    public Cmd88(byte cmd, byte... bytes) {
        super(cmd, bytes);
    }

    public Cmd88(int val) {
        super(0x88, val);
    }


    public static Cmd88 createBright() {
        return new Cmd88(0x01);
    }
}
