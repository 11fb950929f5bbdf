/*
 * Decodes the 0x89 reply into layers using Cmd12's layout: a leading byte, then eight 19-byte
 * slots of position, source id, window id, crop flag and crop bound.
 */
package com.jalrotro.kommander.cmd.sv16;

import com.jalrotro.kommander.cmd.BaseCode;
import com.jalrotro.kommander.cmd.model.Bound;
import com.jalrotro.kommander.cmd.model.Layer;

import java.util.ArrayList;
import java.util.List;

//图层信息
public class Cmd89 extends CmdGet {


    public Cmd89(byte cmd, byte... bytes) {
        super(cmd, bytes);
    }

    public Cmd89() {
        super(0x89);
    }

    public List<Layer> layers() {
        int count = this.bytes[0];
        int index = 1;
        List<Layer> layerArr = new ArrayList<>(8);
        // All eight slots are read whatever byte 0 holds, so the payload needs 153 bytes.
        for (int i = 0; i < 8; i++) {
            Layer layer = new Layer();
            layer.deviceType = 6;
            /*图口信息*/
            layer.pos = new Bound(BaseCode.toShort(bytes[index++], bytes[index++]),
                    BaseCode.toShort(bytes[index++], bytes[index++]),
                    BaseCode.toShort(bytes[index++], bytes[index++]),
                    BaseCode.toShort(bytes[index++], bytes[index++]));
            layer.sourceId = bytes[index++] & 0xFF;
            // The byte is not masked, so ids above 127 come out negative.
            layer.winId = bytes[index++];
            // The slot index becomes flag, which Cmd12 uses to put the layer back in the same
            // slot.
            layer.flag = i;

            layer.isCrop = bytes[index++] == 1;
            layer.crop = new Bound(BaseCode.toShort(bytes[index++], bytes[index++]),
                    BaseCode.toShort(bytes[index++], bytes[index++]),
                    BaseCode.toShort(bytes[index++], bytes[index++]),
                    BaseCode.toShort(bytes[index++], bytes[index++]));
            // A slot is kept if its width or y is positive, so all-zero slots, like Cmd12's empty
            // fill, are dropped.
            if (layer.pos.w > 0 || layer.pos.y > 0)
                layerArr.add(layer);
        }
        return layerArr;
    }
}
