/*
 * Requests 0x83 and decodes the reply into pairs of 16-bit values.
 */
package com.jalrotro.kommander.cmd.sv16;

import com.jalrotro.kommander.cmd.BaseCode;

//	输入信号状态信息
public class Cmd83 extends CmdGet {
    public Cmd83(byte cmd, byte... bytes) {
        super(cmd, bytes);
    }

    public Cmd83() {
        super(0x83);
    }

    // Each entry is two 2-byte values; a count of 0 means 4 entries.
    public int[][] screenSize(){
        // A count of n needs 1+4n bytes; count 0 reads bytes 1 to 16.
        int count = bytes[0]&0xFF;
        if(count==0) count=4;
        int[][] sizes = new int[count][2];
        int index = 1;
        for (int i = 0; i < count; i++) {
            // Operands evaluate left to right, so the first pair reads bytes 1-2 and 3-4, the next
            // 5-6 and 7-8.
            sizes[i]=new int[]{
                    BaseCode.toShort(bytes[index++],bytes[index++]),
                    BaseCode.toShort(bytes[index++],bytes[index++]),
            };
        }
        return sizes;
    }
}
