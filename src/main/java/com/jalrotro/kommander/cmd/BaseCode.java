/*
 * Builds outgoing command frames as byte arrays and holds the reply data that subclasses read once
 * a response arrives. Each init overload lays out a frame as a start byte, header bytes, payload,
 * a one-byte additive checksum of the bytes before it, then the terminators 0x0d 0x0a. Subclasses
 * choose an overload through a constructor, set timeOut and may override process or
 * getReceivePackNum. process must run before getResult or any subclass reply check is used.
 */
package com.jalrotro.kommander.cmd;

public class BaseCode {

    /**
     * 发送包内容
     */
    byte[] mValue;

    /**
     * cmd code.
     */
    byte cmd;

    /**
     * 接收内容
     */
    byte[] mResult;


    /**
     * time out,s
     */
    public long timeOut = 3; //3s

    /**
     * Not final, so assigning it changes the frameId default for every object constructed
     * afterwards, because the field initializer below reads it at construction time.
     */
    public static byte CODE_DEVICE_ID = 1;// 通讯中设备ID，机柜连接ID
    public static final byte CODE_START = (byte) 0xE9;// 通讯中包起始位
    public static final byte CODE_START_EA = (byte) 0xEA;// 通讯中包起始位
    protected static final byte CODE_END1 = 0x0d;// 通讯中包终止位1
    protected static final byte CODE_END2 = 0x0a;// 通讯中包终止位2
    public static final byte CODE_OK = (byte) 0xAA;// 通讯中的响应OK
    /**
     * Written into byte 1 of the 8-byte frame; process0 replaces it with byte 1 of the reply.
     */
    protected byte frameId = CODE_DEVICE_ID;
    /**
     * process parses only when this is 0, so a subclass that sets any other value has to override
     * process.
     */
    protected int protocolVer = 0;//协议版本，用于兼容不同机型

    public BaseCode() {

    }

    public BaseCode(int mainCode, byte subCode, byte data) {
        init(mainCode, subCode, data);
    }

    public BaseCode(int mainCode, int subCode, int data) {
        init(mainCode, subCode, data);
    }

    public BaseCode(int mainCode, int subCode, byte[] data) {
        init(mainCode, subCode, data);
    }

    public BaseCode(int code, byte[] data) {
        init(code, data);
    }

    public byte[] getValue() {
        return mValue;
    }

    public byte getCmd() {
        return cmd;
    }

    protected void init(int mainCode, int subCode, int data) {
        init((byte) mainCode, (byte) subCode, (byte) data);
    }

    /**
     * The length byte is payload + 7 and only its low 8 bits are stored; for example, a 3-byte
     * payload gives 10.
     */
    protected void init(int mainCode, int subCode, byte[] data) {
        cmd = (byte) subCode;
        int len = 4 + data.length + 3;
        mValue = new byte[len];
        byte frame = CODE_START_EA; //0xEA
        int index = 0;
        mValue[index++] = frame;
        mValue[index++] = (byte) mainCode;
        mValue[index++] = (byte) subCode;
        mValue[index++] = (byte) (len & 0xff);
        System.arraycopy(data, 0, mValue, index, data.length);

        byte check = 0;
        for (int i = 0; i < mValue.length - 3; i++) {
            check += mValue[i];
        }
        // This overload stores the byte sum minus one, while the other overloads store the plain
        // sum.
        mValue[len - 3] = (byte) (check - 1);
        mValue[len - 2] = CODE_END1;
        mValue[len - 1] = CODE_END2;
    }

    /**
     * The header has a fixed byte 1 and a two-byte big-endian length of payload + 8; for example,
     * a 2-byte payload gives 10, written as 0x00 0x0A.
     */
    protected void init(int code, byte[] data) {
        cmd = (byte) code;
        int len = 5 + data.length + 3;
        mValue = new byte[len];
        byte frame = CODE_START_EA; //0xEA
        byte subDeviceId = 1;
        byte mainCode = (byte) code;
        byte end1 = CODE_END1;
        byte end2 = CODE_END2;
        int index = 0;
        mValue[index++] = frame;
        mValue[index++] = subDeviceId;
        mValue[index++] = mainCode;
        //len = 8个字节 +data.length
        mValue[index++] = (byte) ((len >> 8) & 0xff);
        mValue[index++] = (byte) (len & 0xff);
        System.arraycopy(data, 0, mValue, index, data.length);

        byte check = 0;
        for (int i = 0; i < mValue.length - 3; i++) {
            check += mValue[i];
        }
        mValue[len - 3] = (byte) check;
        mValue[len - 2] = end1;
        mValue[len - 1] = end2;
    }

    /**
     * Always 8 bytes, with the checksum taken over the first five. For example, main code 0x01
     * with frameId 1 and zero sub code and data sums to 0xE9+0x01+0x01 = 0xEB. Resetting
     * protocolVer lets the default process parse the reply.
     */
    protected void init(byte mainCode, byte subCode, byte data) {
        protocolVer = 0;
        cmd = mainCode;
        mValue = new byte[8];
        byte frame = CODE_START;

        mValue[0] = frame;
        mValue[1] = frameId;
        mValue[2] = mainCode;
        mValue[3] = subCode;
        mValue[4] = data;

        byte check = 0;
        for (int i = 0; i < 5; i++) {
            check += mValue[i];
        }
        mValue[5] = check;
        mValue[6] = CODE_END1;
        mValue[7] = CODE_END2;
    }

    /**
     * mValue must already be filled by an init call; the checksum is recomputed as the plain sum
     * over all bytes before the last three.
     */
    public void setFrame(int frameId) {
        mValue[1] = (byte) frameId;
        byte check = 0;
        for (int i = 0; i < mValue.length - 3; i++) {
            check += mValue[i];
        }
        mValue[mValue.length - 3] = check;
    }

    public byte[] getResult() {
        return mResult;
    }

    public void process(byte[] result) {
        if (protocolVer == 0) {
            process0(result);
        }
    }

    /**
     * Keeps reply bytes 3 and 4 as mResult[0] and mResult[1], and takes reply byte 1 as the new
     * frameId, so the reply must hold at least 5 bytes.
     */
    private void process0(byte[] result) {
        mResult = new byte[]{result[3], result[4]};
        frameId = result[1];
    }

    /**
     * Each byte is masked to unsigned before shifting; for example, 0x01, 0x02, 0x03 gives 66051.
     */
    public static int toInt(byte high, byte mid, byte low) {
        return ((high & 0xff) << 16) | ((mid & 0xff) << 8) | (low & 0xff);
    }

    /**
     * Returns an unsigned 16-bit value in an int; for example, 0xFF, 0xFF gives 65535, not -1.
     */
    public static int toShort(byte high, byte low) {
        return ((high & 0xff) << 8) | (low & 0xff);
    }

    /**
     * 接收数据包个数
     */
    public int getReceivePackNum() {
        // Subclasses return how many reply packets they expect; the base returns 0.
        return 0;
    }
}
