/*
 * Holds a command code and its payload. process builds the subclass named "Cmd" plus the code in
 * lowercase hex without padding, so 0x89 loads Cmd89 and 0x01 loads Cmd1, through its (byte,
 * byte[]) constructor.
 */
package com.jalrotro.kommander.cmd.sv16;

import com.jalrotro.kommander.model.TcpPackage;

import java.lang.reflect.InvocationTargetException;

public class BaseCmd {
    protected byte cmd;
    protected byte[] bytes;

    public BaseCmd(int cmd, byte... bytes) {
        // Keeps the low 8 bits, so 0x112 becomes 0x12.
        this.cmd = (byte) (cmd & 0xFF);
        this.bytes = bytes;
    }

    public BaseCmd(byte cmd, byte... bytes) {
        this.cmd = cmd;
        this.bytes = bytes;
    }

    public byte getCmd() {
        return cmd;
    }

    public void setCmd(byte cmd) {
        this.cmd = cmd;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public static <T extends BaseCmd> T process(TcpPackage tp) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        Class<T> clazz = (Class<T>) Class.forName("com.jalrotro.kommander.cmd.sv16.Cmd" + Integer.toHexString(tp.getCmd() & 0xFF));
        // A byte... parameter counts as byte[] to reflection, so each subclass's varargs
        // constructor matches.
        return clazz.getConstructor(byte.class, byte[].class).newInstance(tp.getCmd(), tp.getBytes());
    }

}
