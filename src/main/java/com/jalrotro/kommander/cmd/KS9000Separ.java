/*
 * Parses a single-screen reply into one Screen with its layers and a fixed list of eight sources,
 * stores both as one-element lists in KSData, and posts a SourceEvent followed by a ScreenEvent.
 * The reply is read with one running index and fixed-size skips between fields, so every offset
 * depends on all earlier ones. Source brightness is read through a second index that starts 32
 * bytes after the size block.
 */
package com.jalrotro.kommander.cmd;

import com.github.solon_foot.TLog;
import com.jalrotro.kommander.Constants;
import com.jalrotro.kommander.cmd.model.Bound;
import com.jalrotro.kommander.cmd.model.KSData;
import com.jalrotro.kommander.cmd.model.Layer;
import com.jalrotro.kommander.cmd.model.Screen;
import com.jalrotro.kommander.cmd.model.Source;
import com.jalrotro.kommander.event.KsDataEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class KS9000Separ {

    public void process5(byte[] resp) {
        TLog.e((Object)resp);

        int index = 0;

        // Source types for the eight inputs; the first six are fixed here and the last two come
        // from the reply.
        int[] supportedTiming = new int[]{2,4,1,3,1,3,2,2};

        Screen screen = new Screen();
        // The first two bytes give the row and column counts, which size the height and width
        // arrays read further down.
        screen.rowHeight = new int[resp[index++]];
        screen.colWidth = new int[resp[index++]];
        byte resolutionType = resp[index++];
        screen.setResolution(new Constants.Resolution(BaseCode.toShort(resp[index++], resp[index++])
                                                , BaseCode.toShort(resp[index++], resp[index++])
                                                , resolutionType & 0xf));

        int layerCount = BaseCode.toShort(resp[index++], resp[index++]);

        // 低4位和高4位分别是第7、8路的类型
        byte timingFlag = resp[index++];
        // For example, a flag byte 0x21 sets type 1 for input 7 and type 2 for input 8.
        supportedTiming[6] = timingFlag & 0xf;

        supportedTiming[7] = timingFlag >> 4 & 0xf;

        // 读取宽度
        for (int i = 0; i < screen.colWidth.length; i++) {
            screen.colWidth[i] = BaseCode.toShort(resp[index++], resp[index++]);
        }

        // 读取高度
        for (int i = 0; i < screen.rowHeight.length; i++) {
            screen.rowHeight[i] = BaseCode.toShort(resp[index++], resp[index++]);
        }


        List<Layer> layers = new ArrayList<>(layerCount);
        screen.layers = layers;
        // Every layer record is 81 bytes whatever layer_size is: three header bytes, six skipped
        // bytes, eight 8-byte slots of which slot layer_size holds the crop, then eight position
        // bytes.
        for (int i = 0; i < layerCount; i++) {
            Layer layer = new Layer();
            layers.add(layer);

            index++;
            int layer_size = resp[index++] & 0xff;

            layer.sourceId = layer_size;
            layer.groupId = 0;
            layer.flag = (resp[index++] & 0xff) - 1;

            // layer对应的裁剪
            index += 6 + layer_size * 8;
            int cx = BaseCode.toShort(resp[index++], resp[index++]);
            int cy = BaseCode.toShort((byte)(resp[index++] & 0x0F), resp[index++]);
            int cw = BaseCode.toShort((byte)(resp[index++] & 0x0F), resp[index++]);
            int ch = BaseCode.toShort(resp[index++], resp[index++]);
            layer.crop = new Bound(cx, cy, cw, ch);
            // Cropping counts as on whenever the crop width or height is nonzero, since this reply
            // carries no separate flag.
            layer.isCrop = (layer.crop.w != 0 || layer.crop.h != 0);

            // layer对应的位置
            index += (7 - layer_size) * 8;
            int x = BaseCode.toShort(resp[index++], resp[index++]);
            int y = BaseCode.toShort(resp[index++], resp[index++]);
            int w = BaseCode.toShort(resp[index++], resp[index++]);
            int h = BaseCode.toShort(resp[index++], resp[index++]);
            layer.pos = new Bound(x, y, w, h);
        }

        screen.deviceNum = resp[index++] & 0xff;
        screen.effect = resp[index++] & 0xff;

        screen.time = resp[index++] & 0xff;
        screen.blackScreen = resp[index++] != 0;
        screen.modeEffect = resp[index++] & 0xff;
        screen.modeTime = resp[index++] & 0xff;

        // Brightness and contrast each span three bytes, but only the first byte of each is kept.
        screen.brightness = resp[index] & 0xff;
        index = index+3;
        screen.contrastness = resp[index] & 0xff;
        index = index+3;

        screen.backup = new int[6];
        for (int i = 0; i < screen.backup.length; i++) {
            screen.backup[i] = resp[index++] & 0xf;
        }

        // Read without advancing; hz sits two bytes further on, and ten more bytes are skipped
        // after it.
        screen.monitoringMode = resp[index];

        screen.hz = resp[index += 2] & 0xff;

        index += 10;

        int cnt = 8;
        List<Source> sources = new ArrayList<>(cnt);

        // 亮度数据位于尺寸数据之后 32 字节处
        int brightIndex = index + 32;

        for (int i = 0; i < cnt; i++) {
            Source source = new Source();
            source.groupId = 0;
            source.sourceId = i;
            sources.add(source);

            // type
            source.type = supportedTiming[i];

            // size
            source.width = BaseCode.toShort(resp[index++], resp[index++]);
            source.height = BaseCode.toShort(resp[index++], resp[index++]);

            byte[] bright = new byte[3];
            bright[0] = resp[brightIndex++];
            bright[1] = resp[brightIndex++];
            bright[2] = resp[brightIndex++];

            source.bright = bright;
        }

        KSData.get().sources = Collections.singletonList(sources);
        KSData.get().screens = Collections.<Screen>singletonList(screen);

        EventBus.getDefault().post(new KsDataEvent.SourceEvent(KSData.get().sources));
        EventBus.getDefault().post(new KsDataEvent.ScreenEvent(KSData.get().screens));

        TLog.e("process", brightIndex);
    }
}
