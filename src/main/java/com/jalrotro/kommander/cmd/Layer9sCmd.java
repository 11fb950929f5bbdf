/*
 * Encodes layer lists, the screen layout and display settings for a device family whose layer
 * records carry source, flag, freeze, alpha and crop data. changeLayer packs every layer into one
 * payload through toBytes, while the other factories build small fixed commands, some of them with
 * a frame set.
 */
package com.jalrotro.kommander.cmd;

import com.github.solon_foot.TLog;
import com.jalrotro.kommander.Constants;
import com.jalrotro.kommander.cmd.model.Bound;
import com.jalrotro.kommander.cmd.model.Layer;
import com.jalrotro.kommander.cmd.model.Screen;
import com.jalrotro.kommander.utils.ByteArrayBuffer;

import java.util.List;

public class Layer9sCmd {

    private static byte[] toBytes(List<Layer> layers) {
        int size = layers.size();
        // An empty list still gets a capacity of 25 and writes no records.
        ByteArrayBuffer buffer = new ByteArrayBuffer(size <= 0 ? 1 * 25 : size * 25);
        for (Layer layer : layers) {
            buffer.write1(1);

            buffer.write1(layer.sourceId);
            // Adds back the one that KSv8p subtracts when reading the flag, so a parsed layer is
            // sent with its original byte.
            buffer.write1(layer.flag + 1);
            buffer.write1(layer.freeze ? 1 : 0);

            buffer.write1(0);
            buffer.write1(layer.alpha);
            buffer.write1(layer.feature);
            buffer.write1(0);
            buffer.write1(layer.cutLayer);

            Bound crop = layer.crop;
            if (layer.isCrop) {
                // When cropping, bit 0x1000 is ORed into x, so an x of 100 is sent as 4196;
                // without a crop, all four crop values are sent as zero.
                buffer.write2((layer.isCrop ? 0x1000 : 0) | crop.x);
                buffer.write2(crop.y);
                buffer.write2(crop.w);
                buffer.write2(crop.h);
            } else {
                buffer.write2(0);
                buffer.write2(0);
                buffer.write2(0);
                buffer.write2(0);
            }
            Bound pos = layer.pos;
            buffer.write2(pos.x);
            buffer.write2(pos.y);
            buffer.write2(pos.w);
            buffer.write2(pos.h);
        }
        return buffer.getRawData();
    }

    public static BaseCode changeLayer(List<Layer> layer) {
        int size = layer.size();// 修改的图层数目
        return new BaseCode(size, 102, toBytes(layer));
    }

    public static BaseCode changeScreen(Screen screen) {
        ByteArrayBuffer buffer = new ByteArrayBuffer(24);
        buffer.write1(screen.rowHeight.length);
        buffer.write1(screen.colWidth.length);

        Constants.Resolution resolution = screen.getResolution();
        buffer.write1(resolution.type);

        // Writing the single cell four times makes the payload as long as that of a 2 by 2 grid;
        // every other grid is written row by row as width then height.
        if (screen.rowHeight.length == 1 && screen.colWidth.length == 1)
            for (int i = 0; i < 4; i++) { /* 单个窗口时重复写4次 */
                buffer.write2(screen.colWidth[0]);
                buffer.write2(screen.rowHeight[0]);
            }
        else
            for (int h : screen.rowHeight)
                for (int w : screen.colWidth) {
                    buffer.write2(w);
                    buffer.write2(h);
                }

        // Sends the resolution's own size rather than screen.width and screen.height, followed by
        // the refresh value hz.
        buffer.write2(resolution.width);
        buffer.write2(resolution.height);
        buffer.write1(screen.hz);

        BaseCode baseCode = new BaseCode(0, 85, buffer.toByteArray());
        TLog.e("change Screen", baseCode.getValue());
        return baseCode;
    }

    public static BaseCode layerBright(int bright) {
        BaseCode baseCode = new BaseCode(33, bright, 0);
        baseCode.setFrame(1);
        return baseCode;
    }

    public static BaseCode effect(int form, int n, int value) {
        BaseCode baseCode = new BaseCode(6, n, value);
        // Form 0 selects frame 1, and any other form, negative ones included, selects frame 2.
        baseCode.setFrame(form == 0 ? 1 : 2);
        return baseCode;
    }

    public static BaseCode yujianMode(int n) {
        return new BaseCode(7, n, 0);
    }

    public static BaseCode sourceBackup(int n, int backup) {
        return new BaseCode(8, n, backup);
    }

    public static BaseCode blackScreen(boolean isBlack) {
        return new BaseCode(48, isBlack ? 1 : 0, 0);
    }
}
