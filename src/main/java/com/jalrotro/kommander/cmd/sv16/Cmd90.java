/*
 * Decodes the 0x90 reply into sources: each 4-byte entry gives a big-endian width and height, and
 * its position picks type and group from fixed tables.
 */
package com.jalrotro.kommander.cmd.sv16;

import com.jalrotro.kommander.cmd.BaseCode;
import com.jalrotro.kommander.cmd.model.Source;

import java.util.ArrayList;
import java.util.List;

//通道信息
public class Cmd90 extends CmdGet {

    public Cmd90(byte cmd, byte... bytes) {
        super(cmd, bytes);
    }

    public Cmd90() {
        super(0x90);
    }

    public List<Source> sources() {
        int index = 0;
        int count = bytes.length / 4;
        List<Source> sources = new ArrayList<>(count);
        Source source;
        // Type codes index SourceType, so entry 2 is DP group 0 and entry 7 is SDI group 0.
        int[] types = new int[]{2, 2, 10, 10, 4, 4, 4, 5};
        int[] groups = new int[]{0, 1, 0, 1, 0, 1, 2, 0};
        // The tables hold eight entries, so the payload must be a multiple of 4 and at most 32
        // bytes.
        for (int i = 0; index < bytes.length; i++) {
            source = new Source(types[i],
                    BaseCode.toShort(bytes[index++], bytes[index++]),
                    BaseCode.toShort(bytes[index++], bytes[index++])
            );
            source.sourceId = i;
            source.groupId = groups[i];
            sources.add(source);
        }
        return sources;
    }
}
