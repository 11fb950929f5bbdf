/*
 * Decodes one status reply from the device into a Screen with its grid, layers and settings, plus
 * a list of six Sources. It then stores both in the KSData singleton and posts a source event and
 * a screen event on the default EventBus. All fields are read in byte order through one cursor, so
 * each field's position depends on every field before it. Parsing ends early on input shorter than
 * the computed minimum, on a negative layer count, or on a layer naming a source id of six or
 * more; in each of these cases KSData is left untouched and no event is posted.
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

public class KSv8p {

    private static final int SOURCE_COUNT = 6;

    public void process5(byte[] data) {
        TLog.e(new Object[]{data});
        if (data == null || data.length < 10) {
            return;
        }
        int index = 0;
        // Default source types for ids 0 to 5; entries 6 and 7 are filled from the extra-types
        // byte below.
        int[] types = new int[]{2, 2, 2, 2, 16, 4, 0, 0};
        int row_count = data[index++] & 255;
        int col_count = data[index++] & 255;
        Screen screen = new Screen();
        screen.rowHeight = new int[row_count];
        screen.colWidth = new int[col_count];
        int resolutionType = data[index++];
        Constants.Resolution resolution = new Constants.Resolution(BaseCode.toShort(data[index++], data[index++]), BaseCode.toShort(data[index++], data[index++]), resolutionType & 15);
        screen.setResolution(resolution);
        int layer_count = BaseCode.toShort(data[index++], data[index++]);
        // The minimum adds the ten header bytes, two bytes per row and per column, 65 bytes per
        // layer and a fixed 73-byte trailer; for example, 2 rows, 3 columns and 1 layer need 10 +
        // 10 + 65 + 73 = 158 bytes. Working in long keeps a large layer count from overflowing the
        // sum.
        if (layer_count < 0 || (long) data.length < 10L + (row_count + col_count) * 2L
                + layer_count * 65L + 31L + SOURCE_COUNT * 7L) {
            TLog.e("process", data.length);
            return;
        }
        int extraTypes = data[index++];
        // The low nibble goes to entry 6 and the high nibble to entry 7, so a byte of 0x3A gives
        // 10 and 3.
        types[6] = extraTypes & 15;
        types[7] = (extraTypes & 240) >> 4;
        int i;
        for (i = 0; i < col_count; i++) {
            screen.colWidth[i] = BaseCode.toShort(data[index++], data[index++]);
        }
        for (i = 0; i < row_count; i++) {
            screen.rowHeight[i] = BaseCode.toShort(data[index++], data[index++]);
        }
        List<Layer> layers = screen.layers = new ArrayList<>(layer_count);
        // Each layer record is 65 bytes: a skipped byte, the source id, the flag, six skipped
        // bytes, then six 8-byte crop slots of which only the slot for this layer's source is
        // read, then an 8-byte position.
        for (int l_pos = 0; l_pos < layer_count; l_pos++) {
            Layer layer = new Layer();
            layers.add(layer);
            index++;
            layer.sourceId = data[index++] & 255;
            // Besides rejecting unknown sources, this check keeps the slot skips below from going
            // negative.
            if (layer.sourceId >= SOURCE_COUNT) {
                TLog.e("process", layer.sourceId);
                return;
            }
            layer.groupId = 0;
            // Stored minus one, so a raw 0 becomes -1; Layer9sCmd sends flag + 1 to restore the
            // byte.
            layer.flag = (data[index++] & 255) - 1;
            // 每个源占8字节，跳到当前源的裁剪数据
            index += 6 + layer.sourceId * 8;
            // The first byte of the second and third values is cut to its low four bits before the
            // two bytes are combined.
            Bound crop = new Bound(BaseCode.toShort(data[index++], data[index++]),
                    BaseCode.toShort((byte) (data[index++] & 15), data[index++]),
                    BaseCode.toShort((byte) (data[index++] & 15), data[index++]),
                    BaseCode.toShort(data[index++], data[index++]));
            layer.crop = crop;
            // A crop counts as active when either its width or its height is non-zero, so a
            // zero-size crop is treated as no crop.
            layer.isCrop = crop.w != 0 || crop.h != 0;
            // 跳过的字节
            index += (6 - 1 - layer.sourceId) * 8;
            Bound pos = new Bound(BaseCode.toShort(data[index++], data[index++]),
                    BaseCode.toShort(data[index++], data[index++]),
                    BaseCode.toShort(data[index++], data[index++]),
                    BaseCode.toShort(data[index++], data[index++]));
            layer.pos = pos;
        }
        screen.deviceNum = data[index++] & 255;
        screen.effect = data[index++] & 255;
        screen.time = data[index++] & 255;
        screen.blackScreen = data[index++] != 0;
        screen.modeEffect = data[index++] & 255;
        screen.modeTime = data[index++] & 255;
        screen.brightness = data[index++] & 255;
        index += 2;
        screen.contrastness = data[index++] & 255;
        index += 2;
        screen.backup = new int[6];
        for (i = 0; i < 6; i++) {
            // Only the low four bits of each backup byte are kept.
            screen.backup[i] = (data[index++] & 15);
        }
        screen.monitoringMode = data[index++];
        index++;
        screen.hz = data[index++] & 255;
        index += 9;

        List<Source> sources = new ArrayList<>(6);
        // 亮度数据位于全部源的宽高之后
        int brightIndex = index + 6 * 4;
        for (i = 0; i < SOURCE_COUNT; i++) {
            Source source = new Source();
            source.groupId = 0;
            source.sourceId = i;
            source.type = types[i];
            source.width = BaseCode.toShort(data[index++], data[index++]);
            source.height = BaseCode.toShort(data[index++], data[index++]);
            source.bright = new byte[]{data[brightIndex++], data[brightIndex++], data[brightIndex++]};
            sources.add(source);
        }

        // Both lists are replaced with one-element immutable lists before the events are posted,
        // so subscribers that read KSData see the new data.
        KSData.get().sources = Collections.singletonList(sources);
        KSData.get().screens = Collections.singletonList(screen);

        EventBus.getDefault().post(new KsDataEvent.SourceEvent(KSData.get().sources));
        EventBus.getDefault().post(new KsDataEvent.ScreenEvent(KSData.get().screens));
        TLog.e("process", brightIndex);
    }
}
