/*
 * Decodes two binary messages into the shared KSData singleton and posts each result on the
 * default EventBus. process5 reads a grid size and resolution, then column widths and row heights,
 * then fixed-size layer records with crop and position bounds, then per-cell brightness and
 * contrast triples; it sorts the layers before publishing one screen. process15 reads groups of
 * five-byte source records. Both methods return without posting when the buffer is too short.
 */
package com.jalrotro.kommander.cmd;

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

public class KS9000 {

    public static void process5(final byte[] bytes) {
        if (bytes == null || bytes.length < 10) {
            return;
        }
        // r and c are read unsigned, so the cell count n can be anywhere from 0 to 65025.
        int r = bytes[0] & 0xff;
        int c = bytes[1] & 0xff;
        // res keeps its sign here but is masked with 0xff when passed to Resolution.
        int res = bytes[2];
        int n = r * c;
        int i = 0, k;

        Screen screen = new Screen();
        screen.flag = 0;
        screen.ports = new int[n];
        screen.bright = new byte[n][3];
        screen.constract = new byte[n][3];
        screen.setResolution(new Constants.Resolution(BaseCode.toShort(bytes[3], bytes[4]), BaseCode.toShort(bytes[5], bytes[6]), res & 0xff));
        int winNum = BaseCode.toShort(bytes[7], bytes[8]);
        // For example, r=2, c=3 and winNum=1 need 10+10+28+5+36 = 89 bytes; a negative winNum
        // counts as zero, and the layer loop then runs zero times.
        long required = 10L + 2L * (c + r) + 28L * Math.max(winNum, 0) + 5L + 6L * n;
        if (bytes.length < required) {
            return;
        }
        screen.colWidth = new int[c];
        k = 10;
        while (k < 10 + 2 * c) {
            screen.colWidth[i++] = BaseCode.toShort(bytes[k++], bytes[k++]);
        }
        i = 0;
        screen.rowHeight = new int[r];
        k = 10 + 2 * c;
        while (k < 10 + 2 * (c + r)) {
            screen.rowHeight[i++] = BaseCode.toShort(bytes[k++], bytes[k++]);
        }

        k = 10 + 2 * (c + r);
        // Each layer uses exactly 28 bytes: 8 bytes of ids, flag, order and crop switch, 8 bytes
        // of crop bounds and 12 bytes of three-byte position values.
        for (int t = 0; t < winNum; t++) {
            Layer layer = new Layer();
            layer.winId = bytes[k++] & 0x0f;
            screen.layers.add(layer);
            layer.groupId = bytes[k++] & 0xff;
            layer.sourceId = bytes[k++] & 0xff;
            layer.flag = BaseCode.toShort(bytes[k++], bytes[k++]);
            layer.order = BaseCode.toShort(bytes[k++], bytes[k++]);
            layer.isCrop = (bytes[k++] & 0x0f) != 0;

            int left = BaseCode.toShort(bytes[k++], bytes[k++]);
            // top and right keep only 12 bits: the low nibble of the first byte and all of the
            // second byte.
            int top = ((bytes[k++] & 0x0f) << 8) | (bytes[k++] & 0xff);
            int right = ((bytes[k++] & 0x0f) << 8) | (bytes[k++] & 0xff);
            int bottom = BaseCode.toShort(bytes[k++], bytes[k++]);
            layer.crop = new Bound(left, top, right, bottom);

            left = BaseCode.toInt(bytes[k++], bytes[k++], bytes[k++]);
            top = BaseCode.toInt(bytes[k++], bytes[k++], bytes[k++]);
            right = BaseCode.toInt(bytes[k++], bytes[k++], bytes[k++]);
            bottom = BaseCode.toInt(bytes[k++], bytes[k++], bytes[k++]);
            layer.pos = new Bound(left, top, right, bottom);
        }
        // Together with the next line this skips 5 bytes, which matches the 5-byte term in the
        // length check.
        k++;   // skip 1 unused byte
        k += 4; // skip 4 unused bytes
        for (i = 0; i < screen.ports.length; i++) {
            // The arrays start at zero, so each += stores the raw signed byte.
            screen.bright[i][0] += bytes[k++];
            screen.bright[i][1] += bytes[k++];
            screen.bright[i][2] += bytes[k++];
            screen.constract[i][0] += bytes[k++];
            screen.constract[i][1] += bytes[k++];
            screen.constract[i][2] += bytes[k++];
        }

        // Sorts layers by ascending order value.
        Collections.sort(screen.layers, (o1, o2) -> o1.order - o2.order);

        // Replaces any earlier screens with a one-element list.
        KSData.get().screens = Collections.singletonList(screen);
        EventBus.getDefault().post(new KsDataEvent.ScreenEvent(KSData.get().screens));
    }

    public static void process15(byte[] bytes) {
        if (bytes == null || bytes.length < 3) {
            return;
        }
        int gNum = bytes[0] & 0xff;
        int sNum = bytes[1] & 0xff;
        // outputNumber is set before any group is checked, so it stays updated even when a later
        // check returns early.
        KSData.get().outputNumber = sNum;
        List<List<Source>> source = new ArrayList<>(gNum);
        // byte 2 is not used
        int k = 3;
        for (int i = 0; i < gNum; i++) {
            if (k >= bytes.length) {
                return;
            }
            // Each group is one count byte followed by 5 bytes per source: a one-byte value and
            // two shorts.
            int num = bytes[k++] & 0xff;
            if (bytes.length - k < 5 * num) {
                return;
            }
            List<Source> list = new ArrayList<>(num);
            source.add(list);
            for (int n = 0; n < num; n++) {
                Source s = new Source(
                        bytes[k++] & 0xff,
                        0,
                        BaseCode.toShort(bytes[k++], bytes[k++]),
                        BaseCode.toShort(bytes[k++], bytes[k++])
                );
                // groupId and sourceId come from the loop positions, not from the bytes.
                s.groupId = i;
                s.sourceId = n;
                list.add(s);
            }
        }
        KSData.get().sources = source;
        EventBus.getDefault().post(new KsDataEvent.SourceEvent(source));
    }
}
