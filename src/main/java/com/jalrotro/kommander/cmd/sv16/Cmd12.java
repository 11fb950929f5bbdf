/*
 * Packs up to eight layers into a fixed 153-byte payload for command 0x12: a count byte, then
 * eight 19-byte slots, each holding position, source, a slot-group byte, crop flag and crop bound.
 * The no-argument create sends all zeros.
 */
package com.jalrotro.kommander.cmd.sv16;

import com.jalrotro.kommander.cmd.model.Bound;
import com.jalrotro.kommander.cmd.model.Layer;

import java.util.List;

//	创建图层
public class Cmd12 extends CmdSet {

    public Cmd12(byte cmd, byte... bytes) {
        super(cmd, bytes);
    }

    public Cmd12(int cmd, byte... bytes) {
        super(cmd, bytes);
    }

    public static Cmd12 create(List<Layer> layers) {
        Bound bound;
        byte[] bytes = new byte[153];
        int index = 1;
        Layer[] layers_ = new Layer[8];

        // flag picks the slot and must be 0 to 7; a later layer with the same flag replaces an
        // earlier one.
        for (Layer layei_ : layers)
            layers_[layei_.flag] = layei_;
        for (Layer layer : layers_) {
            if (layer == null) {
                // Empty slots stay zero so later slots keep their offsets.
                index += 19;
                continue;
            }
            bound = layer.pos;
            // Values are big-endian 16-bit: x=1920 gives 0x07, 0x80.
            bytes[index++] = (byte) (bound.x >> 8);
            bytes[index++] = (byte) (bound.x);
            bytes[index++] = (byte) (bound.y >> 8);
            bytes[index++] = (byte) (bound.y);
            bytes[index++] = (byte) (bound.w >> 8);
            bytes[index++] = (byte) (bound.w);
            bytes[index++] = (byte) (bound.h >> 8);
            bytes[index++] = (byte) (bound.h);
            bytes[index++] = (byte) (layer.sourceId);
            // Slots 0 and 1 send 0, the rest send 1.
            bytes[index++] = (byte) (layer.flag < 2 ? 0 : 1);
            bytes[index++] = (byte) (layer.isCrop ? 1 : 0);// crop
            // The crop bound is written even when isCrop is false, so layer.crop must be set.
            bound = layer.crop;
            bytes[index++] = (byte) (bound.x >> 8);
            bytes[index++] = (byte) (bound.x);
            bytes[index++] = (byte) (bound.y >> 8);
            bytes[index++] = (byte) (bound.y);
            bytes[index++] = (byte) (bound.w >> 8);
            bytes[index++] = (byte) (bound.w);
            bytes[index++] = (byte) (bound.h >> 8);
            bytes[index++] = (byte) (bound.h);
        }
        bytes[0] = 8;
        return new Cmd12(0x12, bytes);
    }

    public static Cmd12 create() {
        return new Cmd12(0x12, new byte[153]);
    }
}
