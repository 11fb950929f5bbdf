/*
 * Parses reply payloads for one device type into the shared KSData model and announces the results
 * on the default EventBus. process5 reads a single screen in this order: header, column widths,
 * row heights, one block per layer, picture settings, then 24 sources in 8 groups of 3. It then
 * replaces KSData's sources and screens and posts a source event followed by a screen event.
 * process31 forwards a length-prefixed payload as a common event tagged 49. The class holds no
 * state, so each call depends only on its argument.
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
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class KS5000E {
    /**
     * 解析机柜信息，默认1个机柜，默认12路输出
     */
    public void process5(byte[] dataArray) {
        TLog.e(dataArray);
        // The fixed header is 10 bytes; with fewer, nothing is parsed or posted.
        if (dataArray.length < 10) {
            return;
        }
        int inRowNum = dataArray[0] & 0xff;
        int inColNum = dataArray[1] & 0xff;
        Screen mScreen = new Screen();
        mScreen.rowHeight = new int[inRowNum];
        mScreen.colWidth = new int[inColNum];
        byte flag = dataArray[2];
        mScreen.setResolution(new Constants.Resolution(BaseCode.toShort(dataArray[3], dataArray[4]), BaseCode.toShort(dataArray[5], dataArray[6])));
        int randomInfoNum = BaseCode.toShort(dataArray[7], dataArray[8]);
        byte mainInByte = dataArray[9];
        int index = 10;
        // The minimum size is computed in long so large counts cannot overflow int: 10 header
        // bytes, 2 per column and row, 209 per layer (9 + 24×8 crop + 8 position) and 126 for the
        // settings and the source table. For example, 4 columns, 2 rows and 1 layer need 357
        // bytes.
        long required = (long) index + 2L * (inColNum + inRowNum) + 209L * randomInfoNum + 126L;
        if (dataArray.length < required) {
            return;
        }
        for (int i = 0; i < inColNum; i++) {
            mScreen.colWidth[i] = BaseCode.toShort(dataArray[index++], dataArray[index++]);
        }
        for (int i = 0; i < inRowNum; i++) {
            mScreen.rowHeight[i] = BaseCode.toShort(dataArray[index++], dataArray[index++]);
        }
        List<Layer> layers = new ArrayList<>(randomInfoNum);
        mScreen.layers = layers;
        for (int i = 0; i < randomInfoNum; i++) {
            Layer info = new Layer();
            info.deviceType = 5;
            layers.add(info);
            // Skips the first byte of each layer record.
            index++;
            info.sourceId = dataArray[index++] & 0xff;
            // Three sources per group, so source 7 falls in group 2.
            info.groupId = info.sourceId / 3;
            // The flag byte is stored one-based and kept zero-based.
            info.flag = (dataArray[index++] & 0xff) - 1;
            index += 6;
            // sourceId is a full byte while the block has 24 crop slots; if the chosen slot would
            // run past the array, the method returns without updating KSData or posting events.
            if (index + info.sourceId * 8 + 8 > dataArray.length) {
                return;
            }
            // 跳到该源对应的裁剪区域
            index += info.sourceId * 8;
            // The second and third values keep only the low 4 bits of their high byte, so they
            // stay within 0–4095.
            info.crop = new Bound(BaseCode.toShort(dataArray[index++], dataArray[index++]),
                    BaseCode.toShort((byte) (dataArray[index++] & 0x0f), dataArray[index++]),
                    BaseCode.toShort((byte) (dataArray[index++] & 0x0f), dataArray[index++]),
                    BaseCode.toShort(dataArray[index++], dataArray[index++]));
            // A crop counts as set when either its width or its height is nonzero.
            info.isCrop = info.crop.w != 0 || info.crop.h != 0;
            // Skips the crop entries after this one so that 24 entries are consumed in total
            // before the position bound.
            index += (23 - info.sourceId) * 8;
            info.pos = new Bound(BaseCode.toShort(dataArray[index++], dataArray[index++]),
                    BaseCode.toShort(dataArray[index++], dataArray[index++]),
                    BaseCode.toShort(dataArray[index++], dataArray[index++]),
                    BaseCode.toShort(dataArray[index++], dataArray[index++]));
        }
        // Screen-wide settings follow the layers, one byte each, with the skipped bytes in between
        // counted in the 126-byte tail.
        mScreen.deviceNum = dataArray[index++] & 0xff;
        mScreen.effect = dataArray[index++] & 0xff;
        mScreen.time = dataArray[index++] & 0xff;
        mScreen.blackScreen = dataArray[index++] != 0;
        mScreen.modeEffect = dataArray[index++] & 0xff;
        mScreen.modeTime = dataArray[index++] & 0xff;
        mScreen.brightness = dataArray[index++] & 0xff;
        index += 2;
        mScreen.contrastness = dataArray[index++] & 0xff;
        index += 8;
        mScreen.monitoringMode = dataArray[index++];
        index++;
        mScreen.hz = dataArray[index++] & 0xff;
        index += 9;

        // Within each group the three sources get types 2, 3 and 1, in that order.
        int[] infoType = new int[]{2, 3, 1};
        List<Source> listSource = new ArrayList<>(8);
        for (int groupId = 0; groupId < 8; groupId++) {
            List<Source> group = new ArrayList<>(3);
            for (int randomId = 0; randomId < 3; randomId++) {
                Source info = new Source();
                info.groupId = groupId;
                info.sourceId = groupId * 3 + randomId;
                info.type = infoType[randomId];
                // Each source takes 4 bytes (width, then height), so the 24 sources take 96 bytes.
                info.width = BaseCode.toShort(dataArray[index++], dataArray[index++]);
                info.height = BaseCode.toShort(dataArray[index++], dataArray[index++]);
                group.add(info);
            }
            // 默认显示第一个图层所用的源
            Source defaultShow = group.get(0);
            // The labeled break stops at the first layer in list order whose source belongs to
            // this group; if no layer matches, the group's first source stays the default.
            search:
            for (Layer randomInfo : layers) {
                for (Source info : group) {
                    if (info.sourceId == randomInfo.sourceId) {
                        defaultShow = info;
                        break search;
                    }
                }

            }
            listSource.add(new Source(group, defaultShow));
        }
        // Replaces the model with single-element lists (one device) and a fixed count of 12
        // outputs.
        KSData.get().sources = Collections.singletonList(listSource);
        KSData.get().screens = Collections.singletonList(mScreen);
        KSData.get().outputNumber = 12;
        // Sources are posted before screens.
        EventBus.getDefault().post(new KsDataEvent.SourceEvent(KSData.get().sources));
        EventBus.getDefault().post(new KsDataEvent.ScreenEvent(KSData.get().screens));
    }

    /**
     * 自定义指令返回值转成common event回调
     */
    public void process31(byte[] dataArray) {
        if (dataArray.length == 0) {
            return;
        }
        // Byte 0 gives the payload length, capped by the bytes actually present; for example, [5,
        // a, b] gives length 2 and forwards a and b.
        int len = Math.min(dataArray[0] & 0xff, dataArray.length - 1);
        EventBus.getDefault().post(new KsDataEvent.CommonEvent(49, Arrays.copyOfRange(dataArray, 1, 1 + len)));
    }
}
