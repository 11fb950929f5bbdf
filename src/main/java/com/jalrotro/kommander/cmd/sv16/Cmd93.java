/*
 * Requests 0x93; backupSources rewrites each 0xFF byte to 8 in place, reversing Cmd14's mapping,
 * so presets afterwards also shows 8.
 */
package com.jalrotro.kommander.cmd.sv16;

//备份通道
public class Cmd93 extends CmdGet {

    public Cmd93(byte cmd, byte... bytes) {
        super(cmd, bytes);
    }

    public Cmd93() {
        super(0x93);
    }

    public byte[] presets() {
        return this.bytes;
    }
    public byte[] backupSources() {
        for (int i = 0; i < bytes.length; i++) {
            byte aByte = bytes[i];
            if ((aByte & 0xFF) == 0xFF)
                bytes[i] = 8;
        }
        return this.bytes;
    }
}
