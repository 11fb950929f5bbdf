/*
 * Builds command 0x14 from a type byte and an index byte.
 */
package com.jalrotro.kommander.cmd.sv16;

//	其它 ：背光色/音频切换来源/冻结渐黑 控制 关闭 锁定 解锁
public class Cmd14 extends CmdSet {

    public Cmd14(byte cmd, byte... bytes) {
        super(cmd, bytes);
    }

    public Cmd14(int cmd, byte... bytes) {
        super(cmd, bytes);
    }

    public static Cmd14  create(int type,int index){
        // Index 8 is sent as 0xFF, which Cmd93 maps back to 8.
        if(index == 8) index = 0xFF;
        return new Cmd14(0x14, (byte) type, (byte) index);
    }
}
