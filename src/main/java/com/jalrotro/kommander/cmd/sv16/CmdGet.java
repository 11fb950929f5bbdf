/*
 * Query command carrying one data byte: 0xff when only the command is given, otherwise the low
 * byte of data.
 */
package com.jalrotro.kommander.cmd.sv16;

public class CmdGet extends BaseCmd {

    public CmdGet(byte cmd, byte... data) {
        super(cmd, data);
    }

    public CmdGet(int cmd) {
        super(cmd, (byte) 0xff);
    }

    public CmdGet(int cmd, int data) {
        super(cmd, (byte) data);
    }
}
