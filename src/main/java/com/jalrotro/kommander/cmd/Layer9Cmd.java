/*
 * Static factories that wrap layer and screen operations into BaseCode commands for another device
 * family. Each one picks an opcode and either two numeric arguments or a byte payload, and some of
 * them also set a frame value through setFrame.
 */
package com.jalrotro.kommander.cmd;

import com.github.solon_foot.TLog;
import com.jalrotro.kommander.cmd.model.Bound;
import com.jalrotro.kommander.cmd.model.Layer;
import com.jalrotro.kommander.cmd.model.Screen;
import com.jalrotro.kommander.utils.ByteArrayBuffer;

public class Layer9Cmd {


    private static byte[] toBytes(Layer layer) {
        ByteArrayBuffer buffer = new ByteArrayBuffer(31);
        buffer.write1(layer.winId);
        buffer.write1(layer.groupId);
        buffer.write1(layer.sourceId);
        buffer.write2(layer.flag);
        buffer.write1(layer.order);
        Bound crop = layer.crop;
        if (layer.isCrop) {
            buffer.write2(crop.x | 0);
            buffer.write2(crop.y);
            buffer.write2(crop.w);
            buffer.write2(crop.h);
        } else {
            buffer.write4(0);
            buffer.write4(0);
        }
        Bound pos = layer.pos;
        buffer.write3(pos.x);
        buffer.write3(pos.y);
        buffer.write3(pos.w);
        buffer.write3(pos.h);

        buffer.write1(0);
        buffer.write1(0);
        buffer.write1(0);
        buffer.write1(0);
        buffer.write1(0);
        return buffer.getRawData();
    }

    /**
     * Layer commands here identify the layer only by its flag, with 0 as the second argument,
     * whereas LayerCmd also sends winId.
     */
    public static BaseCode layerTop(Layer layer) {
        return new BaseCode(106, layer.flag, 0);
    }

    public static BaseCode layerBottom(Layer layer) {
        return new BaseCode(107, layer.flag, 0);
    }

    public static BaseCode layerClose(Layer layer) {
        return new BaseCode(104, layer.flag, 0);
    }

    /**
     * Closing all layers sends the screen's flag as the second argument.
     */
    public static BaseCode layerCloseAll(Screen screen) {
        return new BaseCode(105, 0, screen.flag);
    }

    /**
     * Uses frame 23 and logs the encoded value before returning.
     */
    public static BaseCode layerBright(int bright) {
        BaseCode baseCode = new BaseCode(32, 200, bright);
        baseCode.setFrame(23);
        TLog.e(new Object[]{baseCode.getValue()});
        return baseCode;
    }

    /**
     * Produces the same layout payload as Layer5000ECmd.screen, with cells written row by row as
     * width then height, but builds it with the two-argument constructor and frame 0.
     */
    public static BaseCode screen(Screen screen) {
        ByteArrayBuffer buffer = new ByteArrayBuffer(1024);
        int row = screen.rowHeight.length;
        int col = screen.colWidth.length;
        buffer.write1(row);
        buffer.write1(col);
        buffer.write1(screen.getResolution().type);
        buffer.write2(screen.width);
        buffer.write2(screen.height);

        for (int h : screen.rowHeight)
            for (int w : screen.colWidth) {
                buffer.write2(w);
                buffer.write2(h);
            }
        BaseCode baseCode = new BaseCode(85, buffer.toByteArray());
        baseCode.setFrame(0);
        return baseCode;
    }

    /**
     * The caller's form is passed straight through as the frame.
     */
    public static BaseCode dpMode(int form, int n, int value) {
        BaseCode baseCode = new BaseCode(40, n, value);
        baseCode.setFrame(form);
        return baseCode;
    }

}
