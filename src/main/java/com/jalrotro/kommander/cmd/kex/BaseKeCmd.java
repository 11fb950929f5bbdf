/*
 * Builds the JSON command strings sent to the device: each public static method fills one org.json
 * JSONObject with a "cmd" verb, an "object" target and its arguments, wraps it as the only element
 * of a JSONArray and returns the array's text. Layer and Screen indices are zero-based in the
 * model and are shifted by one here, so screenId, windowId, slot and channel are one-based in the
 * command, while preset ids and crop values pass through unchanged. A JSONException from put is
 * rethrown unchecked, so callers only ever get a string back. No state is kept between calls;
 * screenBlack and screenFreeze share the private screenAction builder.
 */
package com.jalrotro.kommander.cmd.kex;

import com.jalrotro.kommander.cmd.model.Layer;
import com.jalrotro.kommander.cmd.model.Screen;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseKeCmd {
    public String cmd;
    public String object;

    /**
     * Returned as a fixed literal rather than built, so it carries slot 0 as written, with none of
     * the plus-one shifting the other builders apply.
     */
    public static String sourceList() {
        return "[{\"cmd\":\"get\",\"object\":\"input\",\"slot\":0}]";
    }


    /**
     * 修改layer位置
     */
    public static String changeLayerMove(Layer layer) {
        JSONObject cmd = new JSONObject();
        try {
            cmd.put("cmd", "move");
            cmd.put("object", "window");
            // winId is sent as the screen and flag as the window, each plus one: a layer with
            // winId 0 and flag 2 goes out as screenId 1, windowId 3.
            cmd.put("screenId", layer.winId + 1);
            cmd.put("windowId", layer.flag + 1);
            JSONObject win = new JSONObject();
            // The nested object is attached before its fields are set; JSONObject keeps the
            // reference and serializes only at toString, so the x, y, w and h put below still
            // appear in the output.
            cmd.put("position", win);
            win.put("x", layer.pos.x);
            win.put("y", layer.pos.y);
            win.put("w", layer.pos.w);
            win.put("h", layer.pos.h);
        } catch (JSONException e) {
            // The checked JSONException from put is rethrown unchecked, which keeps the signature
            // free of a throws clause; every builder below does the same.
            throw new RuntimeException(e);
        }

        // Even a single command goes out as a one-element array, the same shape as the literal
        // strings in sourceList and connect.
        JSONArray cmdList = new JSONArray();
        cmdList.put(cmd);

        return cmdList.toString();
    }

    /**
     * 修改layer源
     */
    public static String changeLayerSource(Layer layer) {
        // Resends the layer's own current group, source and crop-source values; the four-argument
        // form switches to another source without first changing the layer.
        return changeLayerSource(layer, layer.groupId, layer.sourceId, layer.cropSource);
    }

    /**
     * 修改layer源
     */
    public static String changeLayerSource(Layer layer, int group, int source, int cropSource) {
        JSONObject cmd = new JSONObject();
        try {
            cmd.put("cmd", "swsrc");
            cmd.put("object", "window");
            cmd.put("screenId", layer.winId + 1);
            cmd.put("windowId", layer.flag + 1);
            JSONObject win = new JSONObject();
            cmd.put("source", win);
            // group and source are zero-based and become slot and channel plus one, e.g. group 0,
            // source 3 gives slot 1, channel 4; cropSource is sent as given, with 0 matching a
            // Layer that has no preset crop selected.
            win.put("slot", group + 1);
            win.put("channel", source + 1);
            win.put("crop", cropSource);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        JSONArray cmdList = new JSONArray();
        cmdList.put(cmd);

        return cmdList.toString();
    }

    /**
     * 创建layer
     */
    public static String createLayer(Layer layer) {
        JSONObject cmd = new JSONObject();
        try {
            // Opening a window sends only the screen and no windowId; the layer's flag is not read
            // here.
            cmd.put("cmd", "open");
            cmd.put("object", "window");
            cmd.put("screenId", layer.winId + 1);
            JSONObject win = new JSONObject();
            cmd.put("source", win);
            win.put("slot", layer.groupId + 1);
            win.put("channel", layer.sourceId + 1);

            // crop is fixed at 0 here whatever layer.cropSource holds; changeLayerSource can send
            // another value afterwards.
            win.put("crop", 0);

            // win is pointed at a second object; the source object already attached above stays in
            // cmd unchanged.
            win = new JSONObject();
            cmd.put("position", win);
            win.put("x", layer.pos.x);
            win.put("y", layer.pos.y);
            win.put("w", layer.pos.w);
            win.put("h", layer.pos.h);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        JSONArray cmdList = new JSONArray();
        cmdList.put(cmd);

        return cmdList.toString();
    }

    /**
     * layer移动到最底层
     */
    public static String layerBottom(Layer layer) {
        JSONObject cmd = new JSONObject();
        try {
            cmd.put("cmd", "layer");
            cmd.put("object", "window");
            cmd.put("screenId", layer.winId + 1);
            cmd.put("windowId", layer.flag + 1);
            // action 2 is the only difference from layerTop, which sends 1.
            cmd.put("action", 2);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        JSONArray cmdList = new JSONArray();
        cmdList.put(cmd);
        return cmdList.toString();
    }

    /**
     * layer移动到顶层
     */
    public static String layerTop(Layer layer) {
        JSONObject cmd = new JSONObject();
        try {
            cmd.put("cmd", "layer");
            cmd.put("object", "window");
            cmd.put("screenId", layer.winId + 1);
            cmd.put("windowId", layer.flag + 1);
            cmd.put("action", 1);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        JSONArray cmdList = new JSONArray();
        cmdList.put(cmd);
        return cmdList.toString();
    }

    /**
     * 关闭layer
     */
    public static String layerClose(Layer layer) {
        JSONObject cmd = new JSONObject();
        try {
            cmd.put("cmd", "close");
            cmd.put("object", "window");
            cmd.put("screenId", layer.winId + 1);
            cmd.put("windowId", layer.flag + 1);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        JSONArray cmdList = new JSONArray();
        cmdList.put(cmd);
        return cmdList.toString();
    }

    /**
     * 清空所有layer
     */
    public static String layerCloseAll(Screen screen) {
        JSONObject cmd = new JSONObject();
        try {
            cmd.put("cmd", "close");
            cmd.put("object", "window");
            // Uses the Screen's flag plus one as screenId and windowId 0 instead of a specific
            // window, which is what separates this close from layerClose.
            cmd.put("screenId", screen.flag + 1);
            cmd.put("windowId", 0);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        JSONArray cmdList = new JSONArray();
        cmdList.put(cmd);
        return cmdList.toString();
    }

    /**
     * 查询所有预设
     */
    public static String presetList() {
        JSONObject cmd = new JSONObject();
        try {
            cmd.put("cmd", "get");
            cmd.put("object", "preset");
            // presetId 0 goes with the get verb; the other preset builders pass their id through
            // without the plus-one shift.
            cmd.put("presetId", 0);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        JSONArray cmdList = new JSONArray();
        cmdList.put(cmd);
        return cmdList.toString();
    }

    /**
     * 应用预设
     */
    public static String presetApply(int id) {
        JSONObject cmd = new JSONObject();
        try {
            cmd.put("cmd", "load");
            cmd.put("object", "preset");
            cmd.put("presetId", id);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        JSONArray cmdList = new JSONArray();
        cmdList.put(cmd);
        return cmdList.toString();
    }

    /**
     * 保存预设
     */
    public static String presetCreate(int id, String name) {
        JSONObject cmd = new JSONObject();
        try {
            cmd.put("cmd", "save");
            cmd.put("object", "preset");
            cmd.put("presetId", id);
            cmd.put("presetName", name);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        JSONArray cmdList = new JSONArray();
        cmdList.put(cmd);
        return cmdList.toString();
    }

    /**
     * 重命名预设
     */
    public static String presetRename(int id, String name) {
        JSONObject cmd = new JSONObject();
        try {
            cmd.put("cmd", "rename");
            cmd.put("object", "preset");
            cmd.put("presetId", id);
            cmd.put("presetName", name);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        JSONArray cmdList = new JSONArray();
        cmdList.put(cmd);
        return cmdList.toString();
    }

    /**
     * 清除预设
     */
    public static String presetDel(int id) {
        JSONObject cmd = new JSONObject();
        try {
            cmd.put("cmd", "delete");
            cmd.put("object", "preset");
            cmd.put("presetId", id);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        JSONArray cmdList = new JSONArray();
        cmdList.put(cmd);
        return cmdList.toString();
    }

    /**
     * 连接
     */
    public static String connect() {
        return "[{\"cmd\":\"connect\",\"object\":\"device\"}]";
    }

    /**
     * 恢复默认
     */
    public static String factoryReset() {
        JSONObject cmd = new JSONObject();
        try {
            cmd.put("cmd", "factory");
            cmd.put("object", "device");
            cmd.put("action", 2);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        JSONArray cmdList = new JSONArray();
        cmdList.put(cmd);
        return cmdList.toString();
    }

    public static String layerBright(int alpha) {
        return null;
    }


    /**
     * screenID arrives already one-based from the callers; action selects the operation and
     * actionFlag carries its 0 or 1 value.
     */
    private static String screenAction(int screenID, int action, int actionFlag) {
        JSONObject cmd = new JSONObject();
        try {
            cmd.put("cmd", "common");
            cmd.put("object", "screen");
            cmd.put("screenId", screenID);
            cmd.put("action", action);
            cmd.put("value", actionFlag);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        JSONArray cmdList = new JSONArray();
        cmdList.put(cmd);
        return cmdList.toString();
    }

    /**
     * 屏幕黑屏
     */
    public static String screenBlack(Screen screen, boolean black) {
        // A screen with flag 0 and black true yields screenId 1, action 3, value 1; black false
        // sends value 0.
        return screenAction(screen.flag + 1, 3, black ? 1 : 0);
    }

    /**
     * 屏幕冻结
     */
    public static String screenFreeze(Screen screen, boolean freeze) {
        // Same shape as screenBlack but with action 4, so the two commands differ only in that
        // number.
        return screenAction(screen.flag + 1, 4, freeze ? 1 : 0);
    }
}
