package com.jalrotro.kommander.cmd.sv16;

import com.jalrotro.kommander.Constants;
import com.jalrotro.kommander.cmd.BaseCode;

//当前分辨率：输出信号状态
public class Cmd82 extends CmdGet {
    public Cmd82(byte cmd, byte... bytes) {
        super(cmd, bytes);
    }


    public Cmd82() {
        super(0x82);
    }


    public Constants.Resolution resolution() {
        // bytes[0] is the type; width and height are 16-bit values.
        return new Constants.Resolution(BaseCode.toShort(bytes[1], bytes[2]), BaseCode.toShort(bytes[3], bytes[4]), bytes[0]);
    }

    public int frame() {
        // Maps the rate code to Hz: code 0 gives 60, as in Cmd2. A code above 2
        // throws.
        int[] frames = new int[]{60, 50, 30};
        return frames[bytes[5]];
    }

}
