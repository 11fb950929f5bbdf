/*
 * Builds commands for the multi-window protocol: layer records for create and change, per-window
 * ordering and closing, brightness, aux IP, multi-screen timing layouts and name queries. Each
 * factory returns a new BaseCode, except getKsName, which returns a subclass that overrides
 * process to log the reply and returns one from getReceivePackNum.
 */
package com.jalrotro.kommander.cmd;

import com.github.solon_foot.TLog;
import com.jalrotro.kommander.Constants;
import com.jalrotro.kommander.cmd.model.Bound;
import com.jalrotro.kommander.cmd.model.Layer;
import com.jalrotro.kommander.cmd.model.Screen;
import com.jalrotro.kommander.utils.ByteArrayBuffer;

import java.util.List;

public class LayerCmd {

    public static BaseCode sync() {
        return new BaseCode(5, 0, 0);
    }

    public static BaseCode getKsName() {
        return new KsNameCmd();
    }

    /**
     * The record holds window id, group, source, flag and order, then the crop, then four position
     * values; without a crop, two zero writes of four fill the crop fields, and five zero bytes
     * end the record.
     */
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

    public static BaseCode createLayer(Layer layer) {
        return new BaseCode(102, toBytes(layer));
    }

    public static BaseCode changeLayer(Layer layer) {
        return new BaseCode(103, toBytes(layer));
    }

    /**
     * Identifies the layer by both its window id and its flag.
     */
    public static BaseCode layerTop(Layer layer) {
        return new BaseCode(106, layer.winId, layer.flag);
    }

    public static BaseCode layerBottom(Layer layer) {
        return new BaseCode(107, layer.winId, layer.flag);
    }

    public static BaseCode layerClose(Layer layer) {
        return new BaseCode(104, layer.winId, layer.flag);
    }

    public static BaseCode layerCloseAll(Screen screen) {
        return new BaseCode(105, 0, screen.flag);
    }

    public static BaseCode layerBright(int bright) {
        BaseCode baseCode = new BaseCode(32, 200, bright);
        baseCode.setFrame(23);
        TLog.e(new Object[]{baseCode.getValue()});
        return baseCode;
    }

    /**
     * The payload is four zero bytes sent under code 50.
     */
    public static BaseCode auxIp() {
        ByteArrayBuffer buffer = new ByteArrayBuffer(4);
        buffer.write4(0);
        return new BaseCode(50, buffer.toByteArray());
    }

    public static BaseCode setAuxIp(String aux) {
        ByteArrayBuffer buffer = new ByteArrayBuffer(4);
        buffer.write4(0);
        return new BaseCode(50, buffer.toByteArray());
    }

    /**
     * Every screen's resolution must be a ResolutionX, or the cast throws ClassCastException, and
     * ports must hold at least rows times columns entries.
     */
    public static BaseCode screen(List<Screen> screenList){
        ByteArrayBuffer buffer = new ByteArrayBuffer(1024);
        // One leading byte gives the screen count; each screen then writes its grid size,
        // resolution type, a zero, timing mode and rate, width with the horizontal timings, height
        // with the vertical timings, the clock, and its cells row by row.
        buffer.write1(screenList.size());
        for(Screen screen : screenList){
            int row = screen.rowHeight.length;
            int col = screen.colWidth.length;
            buffer.write1(row);
            buffer.write1(col);
            Constants.ResolutionX r = (Constants.ResolutionX)screen.getResolution();
            buffer.write1(r.type);
            buffer.write1(0);
            buffer.write1(screen.timmingMode);
            buffer.write1(r.rate);

            buffer.write2(screen.width);
            buffer.write2(r.hFrontProch);
            buffer.write2(r.hSyncTime);
            buffer.write2(r.hBackProch);

            buffer.write2(screen.height);
            buffer.write2(r.vFrontProch);
            buffer.write2(r.vSyncTime);
            buffer.write2(r.vBackProch);
            buffer.write4(r.clock);
            for (int h : screen.rowHeight)
                for (int w : screen.colWidth) {
                    buffer.write2(w);
                    buffer.write2(h);
                }
        }
        // Port bytes for all screens follow after every screen block, in list order; a 2x2 screen
        // followed by a 1x1 screen adds 4 and then 1 port bytes.
        for(Screen screen : screenList)
            for (int p = 0, len = screen.colWidth.length * screen.rowHeight.length; p < len; p++) {
                buffer.write1(screen.ports[p]);
            }
        BaseCode baseCode = new BaseCode(85, buffer.toByteArray());
        baseCode.setFrame(0);
        return baseCode;
    }

    public static BaseCode dpMode(int form, int n, int value) {
        BaseCode baseCode = new BaseCode(40, n, value);
        baseCode.setFrame(form);
        return baseCode;
    }

    public static BaseCode getName() {
        return new BaseCode(192, new byte[]{-1, 0, 0});
    }

    /**
     * Only the low eight bits of n reach the third byte.
     */
    public static BaseCode getName(int n) {
        return new BaseCode(192, new byte[]{-1, 0, (byte) n});
    }

    private static class KsNameCmd extends BaseCode {
        public KsNameCmd() {
            super(192, new byte[]{0, 0});
        }

        /**
         * The reply is only logged; nothing is parsed or stored.
         */
        @Override
        public void process(byte[] data) {
            TLog.e("ccc000000", data);
        }

        @Override
        public int getReceivePackNum() {
            return 1;
        }
    }
}
