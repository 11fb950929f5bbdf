/*
 * Requests 0x81; on a reply, mode reads the first payload byte as unsigned, 0 to 255.
 */
package com.jalrotro.kommander.cmd.sv16;

public class Cmd81 extends CmdGet {
    public Cmd81(byte cmd, byte... bytes) {
        super(cmd, bytes);
    }

    public Cmd81() {
        super(0x81);
    }

    //当前模式
    public int mode() {
        return this.bytes[0] & 0xFF;
    }

}
