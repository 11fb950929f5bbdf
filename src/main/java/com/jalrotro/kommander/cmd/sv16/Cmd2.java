/*
 * Builds command 0x02, which sets the output resolution and rate either as a preset code or as a
 * custom size.
 */
package com.jalrotro.kommander.cmd.sv16;

import com.jalrotro.kommander.Constants;

//设置当前输出
public class Cmd2 extends CmdSet {

    public Cmd2(byte cmd, byte... bytes) {
        super(cmd, bytes);
    }

    public Cmd2(int cmd, byte... bytes) {
        super(cmd, bytes);
    }

    public static Cmd2 create(Constants.Resolution res, int rate) {
        // 60, 50 and 30 Hz become codes 0, 1 and 2; other values pass through as a raw byte.
        switch (rate) {
            case 30:
                rate = 2;
                break;
            case 50:
                rate = 1;
                break;
            case 60:
                rate = 0;
                break;
        }
        // Type 255 sends six bytes with a big-endian size, e.g. 1920x1080 at 60 Hz as 02 07 80 04
        // 38 00; other types send 01, the type, then the rate.
        if (res.type == 255) {
            /*
             * 1Byte：02 自定义分辨率
             * 2Byte-3Byte: 宽
             * 4Byte-5Byte: 高
             * 6Byte: 刷新率(0-60Hz,1-50Hz, 2-30Hz)
             * */
            byte[] bytes = new byte[]{0x02,
                    (byte) (res.width >> 8),
                    (byte) res.width,
                    (byte) (res.height >> 8),
                    (byte) res.height,
                    (byte) rate};
            return new Cmd2(0x2, bytes);
        } else {
            return new Cmd2(0x2, (byte) 1, (byte) res.type, (byte) rate);
        }
    }

}
