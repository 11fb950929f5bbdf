/*
 * Command 0x01 with an empty payload; isOk treats a reply starting with 0xF2 as success.
 */
package com.jalrotro.kommander.cmd.sv16;

//公屏信息
public class Cmd1 extends CmdSet {
    public Cmd1() {
        super((byte) 0x01, new byte[0]);
    }

    public Cmd1(byte cmd, byte... bytes) {
        super(cmd, bytes);
    }


    @Override
    public boolean isOk() {
        return this.bytes[0]==(byte)0xF2;
    }
}
