/*
 * Base for setter commands; isOk reports success only when the first stored byte equals 0xaa.
 */
package com.jalrotro.kommander.cmd.sv16;

public class CmdSet extends BaseCmd {
    public CmdSet(int cmd, byte... data) {
        super(cmd, data);
    }

    public CmdSet(byte cmd, byte... data) {
        super(cmd, data);
    }

    public boolean isOk() {
        return bytes[0] == (byte) 0xaa;
    }

}
