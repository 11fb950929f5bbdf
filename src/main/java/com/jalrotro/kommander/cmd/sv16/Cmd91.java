/*
 * Requests 0x91; presets returns the payload array itself, unparsed, so edits to it change this
 * command.
 */
package com.jalrotro.kommander.cmd.sv16;

//场景
public class Cmd91 extends CmdGet {



    public Cmd91(byte cmd, byte... bytes) {
        super(cmd, bytes);
    }

    public Cmd91() {
        super(0x91);
    }

    public byte[] presets() {
        return this.bytes;
    }
}
