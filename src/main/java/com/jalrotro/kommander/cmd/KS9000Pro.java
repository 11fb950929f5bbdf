/*
 * Parses binary replies from the device into the shared KSData singleton and announces each result
 * on the default EventBus. process15 decodes input sources, output status and optional per-port
 * card limits. process5 decodes screens with their timing, port channels, layers and brightness,
 * and processbe/processc0 turn a JSON reply into a KsNameModel. Every parser walks the reply with
 * one running index, so each field must be consumed in exact wire order, and a miscounted skip
 * shifts every later field. gen fills KSData with fixed sample sources and a 2x2 screen without
 * any reply.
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
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KsNameModel;
import com.jalrotro.kommander.utils.GsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class KS9000Pro {

    /**
     * Reads the screen count and two logic bytes, then per group a count byte followed by six
     * bytes per source, then an output matrix, then an optional card-limit block. Sources go into
     * KSData before outputs are parsed, but outputs are stored only after the card-limit block.
     */
    public static void process15(byte[] resp) {
        int index = 0;

        // 读源
        int screenCount = resp[index++] & 0xff;
        byte logicX = resp[index++];
        byte logicY = resp[index++];

        List<List<Source>> sources = new ArrayList<>(screenCount);

        int sorceCount = 0;

        for (int groupId = 0; groupId < screenCount; groupId++) {
            int sourceCount = resp[index++];

            // Running total of sources across all groups, used later to locate the second
            // card-limit marker.
            sorceCount += sourceCount;
            List<Source> group = new ArrayList<>(sourceCount);
            sources.add(group);

            // 每组的监视编号从 groupId * 6 + 1 开始
            int monitorBase = groupId * 6 + 1;
            for (int j = 0; j < sourceCount; j++) {
                // Each source takes six bytes: two unsigned single bytes followed by two 16-bit
                // values built with BaseCode.toShort.
                Source source = new Source(resp[index++] & 0xff
                                                , resp[index++] & 0xff
                                                , BaseCode.toShort(resp[index++], resp[index++])
                                                , BaseCode.toShort(resp[index++], resp[index++])
                );
                source.groupId = groupId;
                source.sourceId = j;
                // Monitor numbers run on within a group, and a source with more than one
                // resolution takes two of them; for example, group 1 starts at 7, a two-resolution
                // source gets [7, 8] and the next source starts at 9.
                source.monitor = new int[]{monitorBase, monitorBase + (source.getResCount() > 1 ? 2 : 1) - 1};
                monitorBase += (source.getResCount() > 1 ? 2 : 1);
                group.add(source);
            }
        }

        KSData.get().sources = sources;

        // 读输出
        int rowCount = resp[index++];
        int colCount = resp[index++];
        boolean[][] outputStatus = new boolean[rowCount][colCount];
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < colCount; j++) {
                outputStatus[i][j] = resp[index++] != 0x00;
            }

        }

        // 读端口卡数限制 (先跳过一字节)
        index++;
        // The block is read only when at least three bytes remain and an 0xFF 0x03 marker follows;
        // otherwise cardLimit keeps whatever value KSData already held.
        if (index+3 <= resp.length && (resp[index++]&0xff) == 0xff && resp[index++] == 3) {

            //读端口状态和卡数
            int markerOffset = sorceCount * 3 + 1;
            if ((resp[index+markerOffset] & 0xFF) == 0xFF && resp[index+markerOffset+1] == 4) {
                index += markerOffset+2;
                TLog.e("画面限制");
                // 获取输出端口数
                int fixSize = resp[index++] & 0xff;
                int[] cardLimit = new int[fixSize];
                // 取固定字节 表示输出端口数 卡数
                index ++;
                for (int i = 0; i < fixSize; i++) {
                    // 端口输出卡数
                    cardLimit[i] = resp[index++] & 0xff;
                }

                KSData.get().cardLimit = cardLimit;
                TLog.e(fixSize, screenCount, Arrays.copyOfRange(resp, index, resp.length));

            }
        }

        KSData.get().output = outputStatus;

        // Monitor grid size is set only for type 2 servers, and the row count also depends on the
        // product name and grows with the number of source groups; for example, 7 groups gives 10
        // rows.
        KServer server = KSData.get().server;
        if (server != null && server.getType() == 2) {
            KSData.get().monitorColNum = 6;
            if ("GW20A".equals(server.getProductName())) {
                if (sources.size() > 10) {
                    KSData.get().monitorRowNum = 15;
                } else if (sources.size() > 5) {
                    KSData.get().monitorRowNum = 10;
                } else {
                    KSData.get().monitorRowNum = 5;
                }
            }
        }

        EventBus.getDefault().post(new KsDataEvent.SourceEvent(sources));
    }

    public void process32(byte[] resp) {
        // Forwards the raw reply unparsed as a CommonEvent tagged 50.
        EventBus.getDefault().post(new KsDataEvent.CommonEvent(50, resp));
    }

    /**
     * Reads the reply in four passes: all screen headers, then every screen's port channels, then
     * the layers, then per-port brightness and contrast. The passes must keep this order because
     * the port counts from the first pass size the later ones.
     */
    public void process5(byte[] resp) {
        int index = 0;
        int screenNum = resp[index++];

        List<Screen> screens = new ArrayList<>(screenNum);

        for (int screen_ = 0; screen_ < screenNum; screen_++) {
            Screen screen = new Screen();
            // Screen index in reply order; layers later pick their screen by this same position.
            screen.flag = screen_;
            screens.add(screen);

            // 行数和列数
            int rowNum = resp[index++];
            int colNum = resp[index++];
            int portNum = rowNum * colNum;
            screen.ports = new int[portNum];
            screen.bright = new byte[portNum][3];
            screen.constract = new byte[portNum][3];

            index += 2;

            // 读分辨率
            {
                int rate = resp[index++] & 0xff;
                int timingMode = resp[index++] & 0xff;
                int timingId = resp[index++] & 0xff;
                screen.usermode = resp[index++] & 0xff;

                index += 2;

                int hFrontProch = BaseCode.toShort(resp[index++], resp[index++]);
                int hSyncTime = BaseCode.toShort(resp[index++], resp[index++]);
                int hBackProch = BaseCode.toShort(resp[index++], resp[index++]);
                int hTotal = BaseCode.toShort(resp[index++], resp[index++]);
                int vFrontProch = BaseCode.toShort(resp[index++], resp[index++]);
                int vSyncTime = BaseCode.toShort(resp[index++], resp[index++]);
                int vBackProch = BaseCode.toShort(resp[index++], resp[index++]);
                int vTotal = BaseCode.toShort(resp[index++], resp[index++]);

                index += 2;

                // Only the low nibble of the first byte is kept, so the clock is at most a 28-bit
                // value.
                int clock = (resp[index++] & 0xf) << 24
                            | (resp[index++] & 0xff) << 16
                            | (resp[index++] & 0xff) << 8
                            | (resp[index++] & 0xff);

                Constants.ResolutionX resolution = new Constants.ResolutionX(hTotal, vTotal, timingMode);
                resolution.hFrontProch = hFrontProch;
                resolution.hSyncTime = hSyncTime;
                resolution.hBackProch = hBackProch;
                resolution.vFrontProch = vFrontProch;
                resolution.vSyncTime = vSyncTime;
                resolution.vBackProch = vBackProch;
                resolution.rate = rate;
                resolution.clock = clock;

                screen.setResolution(resolution);

                screen.timmingMode = timingId;
            }

            // 横向宽
            screen.colWidth = new int[colNum];
            for (int i = 0; i < colNum; i++) {
                // 水平横排的屏幕的宽
                screen.colWidth[i] = BaseCode.toShort(resp[index++], resp[index++]);
            }

            // 纵向高
            screen.rowHeight = new int[rowNum];
            for (int i = 0; i < rowNum; i++) {
                // 垂直纵列的屏幕的高
                screen.rowHeight[i] = BaseCode.toShort(resp[index++], resp[index++]);
            }

        }

        // 读所有输出卡
        for (Screen screen : screens) {
            // One unsigned channel byte per port, with screens in the same order as the header
            // pass.
            for (int i = 0; i < screen.ports.length; i++) {
                // 端口对应的通道
                int channel = resp[index++] & 0xff;
                screen.ports[i] = channel;

            }
        }

        // 读所有layer
        int sorceCount = BaseCode.toShort(resp[index++], resp[index++]);
        for (int i = 0; i < sorceCount; i++) {
            Layer layer = new Layer();

            // layer对应的窗口号
            int layer_num = resp[index++] & 0x0F;
            screens.get(layer.winId = layer_num).layers.add(layer);

            // layer对应的源
            layer.groupId = resp[index++] & 0xff;
            layer.sourceId = resp[index++] & 0xff;

            // mon device rotSet
            layer.flag = BaseCode.toShort(resp[index++], resp[index++]);

            // zodr
            layer.order = BaseCode.toShort(resp[index++], resp[index++]);

            // layer对应的裁剪
            layer.isCrop = ((resp[index++] & 0x0F) != 0x00);
            int cx = BaseCode.toShort(resp[index++], resp[index++]);
            // Keeps only 12 bits, the high byte's low nibble and the whole low byte; for example,
            // 0x1F 0x40 gives 0xF40 = 3904.
            int cy = (resp[index++] & 0xf) << 8 | (resp[index++] & 0xff);
            int cw = (resp[index++] & 0xf) << 8 | (resp[index++] & 0xff);
            int ch = BaseCode.toShort(resp[index++], resp[index++]);
            layer.crop = new Bound(cx, cy, cw, ch);

            // layer对应的位置
            int x = BaseCode.toInt(resp[index++], resp[index++], resp[index++]);
            int y = BaseCode.toInt(resp[index++], resp[index++], resp[index++]);
            int w = BaseCode.toInt(resp[index++], resp[index++], resp[index++]);
            int h = BaseCode.toInt(resp[index++], resp[index++], resp[index++]);
            layer.pos = new Bound(x, y, w, h);
        }

        index += 5;

        // 读亮度对比度(分割)
        for (Screen screen : screens) {
            byte[][] bright = screen.bright;
            byte[][] constract = screen.constract;

            for (int i = 0; i < screen.ports.length; i++) {
                // The arrays were freshly allocated as zeros, so += simply stores the reply byte;
                // each port has three brightness bytes followed by three contrast bytes.
                bright[i][0] += resp[index++];
                bright[i][1] += resp[index++];
                bright[i][2] += resp[index++];

                constract[i][0] += resp[index++];
                constract[i][1] += resp[index++];
                constract[i][2] += resp[index++];
            }
        }

        // 图层排序
        for (Screen screen : screens) {
            // Orders each screen's layers by ascending order value.
            Collections.sort(screen.layers, (o1, o2) -> o1.order - o2.order);
        }

        KSData.get().screens = screens;
        EventBus.getDefault().post(new KsDataEvent.ScreenEvent(screens));
    }

    /**
     * Walks an audio reply with a 16-bit source count and a group count, then 12 bytes per group:
     * group and source-count bytes, four 16-bit values, then mute and one more byte.
     */
    public static void process16(byte[] resp) {
        int index = 0;
        // 获取音频源数量
        int audioSourceCnt = BaseCode.toShort(resp[index++], resp[index++]);
        int groupCount = resp[index++] & 0xff;

        for (int g_index = 0; g_index < groupCount; g_index++) {
            // 分组序号
            int group_num = resp[index++];

            int audio_source_num = resp[index++];

            int channel_num = BaseCode.toShort(resp[index++], resp[index++]);
            int max_voicesum = BaseCode.toShort(resp[index++], resp[index++]);
            int min_voicesum = BaseCode.toShort(resp[index++], resp[index++]);
            int audio_voicesum = BaseCode.toShort(resp[index++], resp[index++]);

            int mute = resp[index++];
            int other = resp[index++];
        }
    }

    public static void processc0(byte[] resp) {
        // Replies to this command share processbe's JSON handling.
        processbe(resp);
    }

    public static void processbe(byte[] resp) {
        // Decodes the reply with the platform default charset as JSON into a KsNameModel and posts
        // it only when parsing yields an object; a parse failure is logged and swallowed, so
        // nothing is posted.
        TLog.e(new String(resp));
        try {
            KsNameModel model = GsonUtil.defaultGson().fromJson(new String(resp), KsNameModel.class);
            if (model != null) {
                EventBus.getDefault().post(model);
            }
        } catch (Exception e) {
            TLog.e(e);
        }
    }

    /**
     * Builds sample data without a device: two groups of two 1920x1080 sources, a 15x6 output grid
     * whose first two rows are on, and one 2x2 screen carrying layerCnt layers, then posts both
     * events as the parsers do.
     */
    public static void gen(int layerCnt) {
        List<List<Source>> sources = new ArrayList<>();
        Constants.ResolutionX resolution = Constants.ResolutionX.generate(1920, 1080, 16, 60);

        for (int screenId = 0; screenId < 2; screenId++) {
            List<Source> group = new ArrayList<>();
            sources.add(group);

            for (int i = 0; i < 2; i++) {
                Source source = new Source(16, 17, 1920, 1080);
                group.add(source);
                source.groupId = screenId;
                source.sourceId = i;
            }
        }

        KSData.get().sources = sources;

        boolean[][] output = new boolean[15][6];
        for (int i = 0; i < 15; i++) {
            for (int j = 0; j < 6; j++) {
                output[i][j] = i < 2;
            }
        }
        KSData.get().output = output;
        EventBus.getDefault().post(new KsDataEvent.SourceEvent(sources));






        List<Screen> screens = new ArrayList<>();

        Screen screen = new Screen();
        screens.add(screen);
        screen.flag = 0;

        screen.ports = new int[4];
        screen.bright = new byte[screen.ports.length][3];
        screen.constract = new byte[screen.ports.length][3];
        // Follows layerCnt; for example, 4 layers gives usermode 3.
        screen.usermode = layerCnt-1;
        screen.setResolution(resolution);
        screen.colWidth = new int[2];
        for (int i = 0; i < 2; i++) {
            screen.colWidth[i] = 1920;
        }

        screen.rowHeight = new int[2];
        for (int i = 0; i < 2; i++) {
            screen.rowHeight[i] = 1080;
        }

        int[] ports = screen.ports;
        for (int i = 0; i < ports.length; i++) {
            ports[i] = i;
        }

        for (int i = 0; i < layerCnt; i++) {
            Layer layer = new Layer();
            layer.winId = i;
            screen.layers.add(layer);
            layer.groupId = 0;
            layer.sourceId = i % 2;
            layer.flag = i;
            layer.order = i;
            layer.isCrop = false;
            layer.crop = new Bound(0, 0, 0, 0);
            // Layers tile the 2x2 wall, with the column from i % 2 and the row from i / 2, so
            // layer 3 sits at (1920, 1080).
            layer.pos = new Bound(layer.sourceId * 1920, i / 2 * 1080, 1920, 1080);
        }

        for (Screen screen_ : screens) {
            byte[][] bright = screen_.bright;
            byte[][] constract = screen_.constract;

            for (int i = 0; i < screen_.ports.length; i++) {
                // Compound assignment narrows to byte, so each zeroed channel becomes (byte)0x80,
                // that is -128.
                bright[i][0] += 0x80;
                bright[i][1] += 0x80;
                bright[i][2] += 0x80;

                constract[i][0] += 0x80;
                constract[i][1] += 0x80;
                constract[i][2] += 0x80;
            }
        }


        // 图层排序
        for (Screen screen_ : screens) {
            Collections.sort(screen_.layers, (o1, o2) -> o1.order - o2.order);
        }

        KSData.get().screens = screens;
        EventBus.getDefault().post(new KsDataEvent.ScreenEvent(screens));
    }
}
