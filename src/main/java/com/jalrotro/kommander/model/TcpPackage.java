/*
 * Builds and parses framed messages for a TCP link. Each frame starts with TCP_HEAD, stores its
 * total length and serial id at offsets 4 and 8, a type and 2-byte body length at 12..15, and the
 * body from 16, and it ends with TCP_TAIL. The constructors encode a frame once into the final
 * data array that data() returns; the stream constructor and read() decode one incoming frame.
 * int2Byte, int2ByteBig and the readers all use the static catche4 buffer, so each result is
 * copied before the next call overwrites it.
 */
package com.jalrotro.kommander.model;

import com.github.solon_foot.TLog;
import com.jalrotro.kommander.cmd.BaseCode;
import com.jalrotro.kommander.cmd.sv16.BaseCmd;
import com.jalrotro.kommander.http.Memory;
import com.jalrotro.kommander.http.MyDateInputStream;

import java.io.IOException;
import java.nio.ByteOrder;
import java.util.Arrays;

public class TcpPackage {
    private static final byte START_BYTE = (byte)0xe9;
    private static final byte TYPE_PROCESSOR = 1;
    private static final byte[] TCP_HEAD = {(byte) 0xd2, (byte) 0x02, (byte) 0x96, (byte) 0x49};
    private static final byte[] TCP_TAIL = {(byte) 0x2e, (byte) 0xfd, (byte) 0x69, (byte) 0xb6};
    //缓存4字节
    private static final byte[] catche4 = new byte[4];
    private boolean hasReturn = true;
    //流水号
    private int id;
    private int deviceId;
    private byte cmd;
    private byte[] bytes;

    private final byte[] data;
    
    public TcpPackage(int id, byte deviceId, byte cmd, byte... bytes) {
        this.id = id;
        this.deviceId = deviceId;
        this.cmd = cmd;
        this.bytes = bytes;
        
        // For n payload bytes: 20 for head, length, id, type and tail; 5 for start byte, device,
        // cmd and big-endian payload length; 3 for checksum and CR LF. E.g. n=2 gives len 30, body
        // length 10, checksum at 23 and tail at 26..29.
        int len = 7 + 4 * 3 + 9 + bytes.length;
        data = new byte[len];
        System.arraycopy(TCP_HEAD, 0, data, 0, 4);
        System.arraycopy(int2Byte(len), 0, data, 4, 4);
        System.arraycopy(int2Byte(id), 0, data, 8, 4);

        int pos = 12;
        data[pos] = TYPE_PROCESSOR;
        data[pos+1] = TYPE_PROCESSOR;
        int body_len = len - 20;
        data[pos+2] = (byte)(body_len & 0xff);
        data[pos+3] = (byte) (body_len >>> 8 & 0xff);

        pos = 16;
        data[pos] = START_BYTE;
        data[pos+1] = deviceId;
        data[pos+2] = cmd;
        data[pos+3] = (byte)(bytes.length >>> 8 & 0xff);
        data[pos+4] = (byte)(bytes.length & 0xff);

        pos = 21;
        System.arraycopy(bytes, 0, data, pos, bytes.length);

        pos = pos + bytes.length;
        byte sum = 0;
        // The checksum is the byte-wrapped sum from the start byte through the last payload byte.
        for (int i = 16; i < pos; i++) sum += data[i];
        data[pos] = sum;
        data[pos + 1] = 13; // '\r'
        data[pos + 2] = 10; // '\n'

        pos += 3;
        System.arraycopy(TCP_TAIL, 0, data, pos, 4);
    }

    /**
     *
     * @param a 命令大类 写0x21 读0x22 定0x27
     */
    public TcpPackage(int id, int a, int index, byte value1, byte value2){
        this.id=id;
        // Fixed 26-byte frame: the type byte holds a, body length is 6, and the body is index
        // big-endian at 16..19 followed by the two value bytes.
        data= new byte[20+6];
        System.arraycopy(TCP_HEAD,0,data,0,4);
        System.arraycopy(int2Byte(data.length),0,data,4,4);
        System.arraycopy(int2Byte(id),0,data,8,4);
        data[12] = (byte)a;
        data[13] = TYPE_PROCESSOR;
        data[14] = 6;
        data[15] = 0;
        System.arraycopy(int2ByteBig(index),0,data,16,4);
        data[20] = value1;
        data[21] = value2;
        System.arraycopy(TCP_TAIL,0,data,22,4);
    }

    /**
     * Both arguments are clamped to 0..255 before the byte cast, so 300 becomes 255 and -5 becomes
     * 0; state goes into the first value byte and index into the second.
     */
    public static TcpPackage createWrite(int index, int state){
        if (index < 0) index = 0;
        if (index > 0xff) index = 0xff;
        if (state < 0) state = 0;
        if (state > 0xff) state = 0xff;
        return new TcpPackage(0, 0x21, 11272506,(byte)state,(byte)index);
    }

    public static TcpPackage createRead(){
        return new TcpPackage(0, 0x22, 11211066, (byte)0x00, (byte)2);
    }

    /**
     * index picks an address from the table and must lie within it, or the array access throws;
     * the values go in as b2 then b1, and the flag read by hasReturn is cleared.
     */
    public static TcpPackage createFix(int index, int b1, int b2){
        int[] data = new int[]{987450,995642,1003834,
                1012026,1024314,1032506,1040698,1032506,
                794938, 803130, 811322,
                819514, 827706, 835898,
                844090, 852282, 860474,
                868666
        };

        TcpPackage tcpPackage = new TcpPackage(0, 0x27,data[index],(byte)b2,(byte)b1);
        tcpPackage.hasReturn = false;
        return tcpPackage;
    }

    public byte[] data(){
        return data;
    }

    /**
     * Low byte first, e.g. 30 becomes 1E 00 00 00; int2ByteBig writes the reverse order.
     */
    private static byte[] int2Byte(int intValue) {

        for (int i = 0; i < catche4.length; i++) {
            catche4[i] = (byte) (intValue & 0xff);
            intValue >>= 8;
        }
        return catche4;
    }
    private static int checkLength(int len) throws IOException {
        // 包头16字节 + 包尾4字节, 包体长度为2字节
        if (len < 20 || len > 20 + 0xffff)
            throw new IOException("invalid TCP length: " + len);
        return len;
    }

    private static byte[] int2ByteBig(int intValue) {

        for (int i = 3; i >=0 ; i--) {
            catche4[i] = (byte) (intValue & 0xff);
            intValue >>= 8;
        }
        return catche4;
    }

    /**
     * 从输入流中读取报文 转化为tcpPackage
     *
     */
    public TcpPackage(MyDateInputStream inputStream) throws IOException {

        //16位进制 d2 02 96 49
        byte[] head = catche4;
        inputStream.readFully(head);
        if (!Arrays.equals(head, TCP_HEAD))
            throw new IOException("unknow TCP HEAD");

        int len = checkLength(inputStream.readINT());
        // The buffer spans the whole frame, but only offsets 8 onward are filled; the 8 bytes
        // already read as head and length stay zero.
        data = new byte[len];
        //从第9字节开始读取剩余数据
        inputStream.readFully(data, 8, len - 8);
        TLog.e(len, data);

        this.id = Memory.peekInt(data, 8, ByteOrder.LITTLE_ENDIAN);
        // Type 1 frames hold the device at 17 and cmd at 18. For cmd 1 the payload starts at 19;
        // other cmds skip the 2-byte length at 19..20. The last 7 bytes (checksum, CR LF, tail)
        // are dropped, and the length check keeps the copy start inside the frame. Other types
        // keep only the value bytes from offset 16, and an unknown type leaves bytes null.
        if (data[12] == (byte)1) {
            this.cmd = data[18];
            this.deviceId = data[17];
            if (len - 7 < (cmd == 1 ? 19 : 21))
                throw new IOException("invalid TCP length: " + len);
            if (cmd == 1)
                bytes = Arrays.copyOfRange(data, 19, len - 7);
            else
                bytes = Arrays.copyOfRange(data, 21, len - 7);
        } else if (data[12] == (byte)0x022) {
            bytes = Arrays.copyOfRange(data, 16, 18);
        } else if (data[12] == (byte)0x21) {
            bytes = new byte[]{data[16]};
        }
    }

    public TcpPackage(byte... bytes) {
        this.id=0;
        this.deviceId=0;
        this.cmd=0;
        this.bytes=bytes;
        // Frame of 21 + n bytes: the payload starts at 16, the tail fills the last four, and the
        // one byte between them stays zero, so the body length is n + 1.
        data= new byte[20+1+bytes.length];
        System.arraycopy(TCP_HEAD,0,data,0,4);
        System.arraycopy(int2Byte(data.length),0,data,4,4);
        System.arraycopy(int2Byte(id),0,data,8,4);
        data[12] = 1;
        data[13] = TYPE_PROCESSOR;
        data[14] = (byte)(data.length-20);
        data[15] = (byte) ((data.length-20)>>> 8 & 0xff);
        System.arraycopy(bytes,0,data,16,bytes.length);
        System.arraycopy(TCP_TAIL,0,data,data.length-4,4);
    }


    public boolean hasReturn() {
        return hasReturn;
    }

    /*Getter and Setter ----------------------------------------------------------------------------*/

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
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

    public static TcpPackage create(BaseCmd baseCmd) {
        return new TcpPackage(0, (byte) 0, baseCmd.getCmd(), baseCmd.getBytes());
    }

    public static TcpPackage create(BaseCode baseCode) {
        return new TcpPackage(baseCode.getValue());
    }

    public static byte[] read(MyDateInputStream inputStream) throws IOException {

        //16位进制 d2 02 96 49
        byte[] head = catche4;
        inputStream.readFully(head);
        if (!Arrays.equals(head, TCP_HEAD))
            throw new IOException("unknow TCP HEAD");

        int len = checkLength(inputStream.readINT());
        byte[] data = new byte[len];
        //从第9字节开始读取剩余数据
        inputStream.readFully(data, 8, len - 8);
        TLog.e(len, data);

        Memory.peekInt(data, 8, ByteOrder.LITTLE_ENDIAN);

        // Returns only the body, from after the 16-byte head to before the tail, without checking
        // the type byte.
        return Arrays.copyOfRange(data, 16, len-4);
    }
    
    
}
