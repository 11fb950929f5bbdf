/*
 * Builds the command 0x0F setter that describes one layer as a fixed 21-byte block: layer flag,
 * visibility, position box, source id, a byte derived from the flag, the crop switch and the crop
 * box.
 */
package com.jalrotro.kommander.cmd.sv16;

import com.jalrotro.kommander.cmd.model.Bound;
import com.jalrotro.kommander.cmd.model.Layer;

public class Cmdf extends CmdSet {

    public Cmdf(int cmd, byte... params) {
        super(cmd, params);
    }

    public static Cmdf create(Layer layer, boolean isVisiable) {
        byte[] params = new byte[21];
        params[0] = (byte) layer.flag;
        params[1] = (byte) (isVisiable ? 1 : 0);
        Bound pos = layer.pos;
        // Each coordinate is written high byte first and keeps only its low 16 bits; for example,
        // pos.x = 300 becomes 0x01 then 0x2C.
        params[2] = (byte) (pos.x >> 8);
        params[3] = (byte) (pos.x);
        params[4] = (byte) (pos.y >> 8);
        params[5] = (byte) (pos.y);
        params[6] = (byte) (pos.w >> 8);
        params[7] = (byte) (pos.w);
        params[8] = (byte) (pos.h >> 8);
        params[9] = (byte) (pos.h);

        params[10] = (byte) (layer.sourceId);
        // Flags 0 and 1 give 0 here, and any larger flag gives 1.
        params[11] = (byte) (layer.flag < 2 ? 0 : 1);

        params[12] = (byte) (layer.isCrop ? 1 : 0);
        Bound crop = layer.crop;
        // The crop box is written even when isCrop is false, so layer.crop must never be null.
        params[13] = (byte) (crop.x >> 8);
        params[14] = (byte) (crop.x);
        params[15] = (byte) (crop.y >> 8);
        params[16] = (byte) (crop.y);
        params[17] = (byte) (crop.w >> 8);
        params[18] = (byte) (crop.w);
        params[19] = (byte) (crop.h >> 8);
        params[20] = (byte) (crop.h);

        return new Cmdf(0x0F, params);
    }

    public Cmdf(byte cmd, byte... data) {
        super(cmd, data);
    }
}
