/*
 * Builds command 0x03: a channel byte, then x and y as big-endian 16-bit values, five bytes in
 * all; bits above 16 are dropped.
 */
package com.jalrotro.kommander.cmd.sv16;

public class Cmd3 extends CmdSet {

    public Cmd3(byte cmd, byte... bytes) {
        super(cmd, bytes);
    }

    public Cmd3(int cmd, byte... bytes) {
        super(cmd, bytes);
    }

    public static Cmd3 create(int channel,int x,int y){
        byte[] bytes = new byte[]{
                (byte)channel,
                (byte) (x >> 8),
                (byte) x,
                (byte) (y >> 8),
                (byte) y};
        return new Cmd3(0x3, bytes);
    }
}
