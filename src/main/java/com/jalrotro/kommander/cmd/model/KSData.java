/*
 * Holds the model of one connected device server together with the user's local names for its
 * sources and presets. Instances live in a static map keyed by server IP; switchTo picks or
 * creates the one for a server and makes it current, and get returns it, so get yields null until
 * switchTo has run. Name lookups fall through three levels: local overrides persisted in
 * SharedPreferences under the server's IP plus product name, then names from the device's
 * KsNameModel, then the caller's default. The override maps load lazily on first use, reset and
 * factoryReset clear them, and each setter saves at once.
 */
package com.jalrotro.kommander.cmd.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import com.fendatra.main.AppApplication;
import com.github.solon_foot.TLog;
import com.google.gson.reflect.TypeToken;
import com.jalrotro.kommander.KommanderMgr;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KsNameModel;
import com.jalrotro.kommander.model.Preset;
import com.jalrotro.kommander.utils.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KSData {

    private static final String KEY_SAVE_SOURCE = "source_save";
    private static final String KEY_SAVE_PRESET = "preset_save2";
    private static final String KEY_SAVE_PRESET_OLD = "preset_save";

    /**
     * One KSData per server IP, never removed, so switching back to a server restores the sources
     * and screens it had loaded.
     */
    private final static Map<String, KSData> ksDataMap = new HashMap<>();
    /**
     * Keyed by the IP of this instance's server at call time, or by null while server is unset;
     * HashMap accepts the null key, so a model stored before server is set is not found after.
     */
    private final Map<String, KsNameModel> ksNameModelMap = new HashMap<>();

    private static KSData current;

    KSData() {
    }

    public void ksNameModel(KsNameModel ksNameModel) {
        if (this.server == null) ksNameModelMap.put(null, ksNameModel);
        else ksNameModelMap.put(this.server.getIp(), ksNameModel);
    }

    public KsNameModel ksNameModel() {
        return ksNameModelMap.get(this.server == null ? null : this.server.getIp());
    }

    //服务器
    public KServer server;

    //预设列表
    public int activePresetId = -1;
    public List<Preset> presets;


    //每个输出通道宽高限制
    public int[] cardLimit;
    //输出幕
    public List<Screen> screens;
    //输出通道支持的源
    public boolean[][] output;

    // 源
    // sources[groupIndex][sourceIndex]
    public List<List<Source>> sources;

    private Source selectSource;

    //layers在完全包含在输出幕时输出的目标index
    public int index;
    //同上，多屏时
    public int outputNumber;
    public int monitorColNum = 8;
    public int monitorRowNum = 6;

    /**
     * A non-null sourceInfo means already loaded, so this reads storage once. The key comes from
     * KommanderMgr's current server rather than this.server. Missing or unparsable JSON leaves an
     * empty array, so callers can use sourceInfo without a null check.
     */
    private void initSourceInfo() {
        if (sourceInfo != null) return;
        final SharedPreferences sharedPreferences = AppApplication.Companion.getInstance().getSharedPreferences(KEY_SAVE_SOURCE, Context.MODE_PRIVATE);
        final KServer server = KommanderMgr.get().getServer();
        String json = sharedPreferences.getString(server.getIp() + server.getProductName(), null);
        if (json != null) {
            try {
                // The anonymous TypeToken subclass carries the full nested generic type through to
                // Gson.
                sourceInfo = GsonUtil.defaultGson().fromJson(json, new TypeToken<SparseArray<SparseArray<String>>>() {
                }.getType());
            } catch (Exception e) {
                // 解析失败时使用空的缓存
            } finally {
                if (sourceInfo == null) sourceInfo = new SparseArray<>();
            }
        } else {
            if (sourceInfo == null) sourceInfo = new SparseArray<>();
        }
    }

    public SparseArray<SparseArray<String>> sourceInfo = null;

    public SparseArray<String> userModeInfo = null;

    /**
     * Loads preset names once: from the JSON store when present, otherwise starts empty and
     * migrates any entry found in the older newline-separated store.
     */
    private void initPresetInfo() {
        if (userModeInfo != null) return;
        final Context context = AppApplication.Companion.getInstance();
        final SharedPreferences sharedPreferences = context.getSharedPreferences(KEY_SAVE_PRESET, Context.MODE_PRIVATE);
        final KServer server = KommanderMgr.get().getServer();
        final String key = server.getIp() + server.getProductName();
        String json = sharedPreferences.getString(key, null);
        if (json != null) {
            try {
                userModeInfo = GsonUtil.defaultGson().fromJson(json, new TypeToken<SparseArray<String>>() {
                }.getType());
            } catch (Exception e) {
                // 解析失败时使用空的缓存
            } finally {
                if (userModeInfo == null) userModeInfo = new SparseArray<>();
            }
        } else {
            //取不到新的信息 则清空成员属性
            userModeInfo = new SparseArray<>();
            //之前的代码是这样 为了兼容之前的写法 看一下之前有没有换过
            final SharedPreferences prefsPresetOld = context.getSharedPreferences(KEY_SAVE_PRESET_OLD, Context.MODE_PRIVATE);
            String presetList = prefsPresetOld.getString(key, null);
            if (presetList != null) {
                //如果有的话 转化一次 并且删除这个缓存
                String[] split = presetList.split("\n");
                for (int i = 0; i < split.length; i++) {
                    String presetLi = split[i];
                    String d = AppApplication.Companion.getInstance().getString(R.string.ks_user_mode_d, i + 1);
                    if (presetLi.length() == 0 || d.equals(presetLi)) continue;
                    this.userModeInfo.put(i + 1, presetLi);
                }
                // The old entry is deleted once copied and saveUserMode writes the new store, so
                // later loads read the JSON store instead.
                prefsPresetOld.edit().remove(key).apply();
                saveUserMode();
            }
        }
    }

    /**
     * Serializes the whole map and overwrites this server's entry; apply writes asynchronously,
     * and TLog.e logs the JSON on each save.
     */
    private void saveUserMode() {
        final SharedPreferences sharedPreferences = AppApplication.Companion.getInstance().getSharedPreferences(KEY_SAVE_PRESET, Context.MODE_PRIVATE);
        final KServer server = KommanderMgr.get().getServer();
        String json = GsonUtil.defaultGson().toJson(this.userModeInfo);
        TLog.e(json);
        sharedPreferences.edit().putString(server.getIp() + server.getProductName(), json).apply();
    }

    private void saveSourceInfo() {
        final SharedPreferences sharedPreferences = AppApplication.Companion.getInstance().getSharedPreferences(KEY_SAVE_SOURCE, Context.MODE_PRIVATE);
        final KServer server = KommanderMgr.get().getServer();
        String json = GsonUtil.defaultGson().toJson(sourceInfo);
        TLog.e(json);
        sharedPreferences.edit().putString(server.getIp() + server.getProductName(), json).apply();
    }

    /**
     * An empty or null name deletes the override so sourceName falls back to the device name or
     * the default; a group's inner array is created on first use and kept even when it becomes
     * empty.
     */
    public void setSourceName(Source source, String name) {
        initSourceInfo();
        SparseArray<String> array = sourceInfo.get(source.groupId);
        if (array == null) {
            array = new SparseArray<>();
            sourceInfo.put(source.groupId, array);
        }
        if (TextUtils.isEmpty(name)) array.remove(source.sourceId);
        else array.put(source.sourceId, name);
        saveSourceInfo();
    }

    public String sceneLoopInfo(int key, final String defaultStr) {
        if (ksNameModel() == null) return defaultStr;
        final String s = ksNameModel().sceneLoopInfo.get(key);
        return s != null ? s : defaultStr;
    }

    /**
     * The local override wins, then the device-supplied name for the same group and source, then
     * defaultStr.
     */
    public String sourceName(Source source, final String defaultStr) {
        initSourceInfo();
        SparseArray<String> sc = sourceInfo.get(source.groupId);
        if (sc != null) {
            final String s = sc.get(source.sourceId);
            if (s != null) return s;
        }
        if (ksNameModel() == null) return defaultStr;
        sc = ksNameModel().sourceInfo.get(source.groupId);
        if (sc != null) {
            final String s = sc.get(source.sourceId);
            if (s != null) return s;
        }
        return defaultStr;
    }

    public String groupName(int key, final String defaultStr) {
        if (ksNameModel() == null) return defaultStr;
        final String s = ksNameModel().srcGroupInfo.get(key);
        return s != null ? s : defaultStr;
    }

    /**
     * Looks up screenId, then winId, then the layer's flag; a missing name model or level throws
     * inside the chain and is caught, returning defaultStr.
     */
    public String winName(int screenId, int winId, Layer layer, final String defaultStr) {
        try {
            return ksNameModel().winInfo.get(screenId).get(winId).get(layer.flag);
        } catch (Exception e) {
            // 找不到名称时使用默认值
        }
        return defaultStr;
    }

    /**
     * Drops device-loaded data and the cached name maps so they are rebuilt; server, presets,
     * activePresetId, index and the monitor sizes stay as they were, and nothing persisted is
     * deleted.
     */
    public void reset() {
        this.sources = null;
        this.screens = null;
        this.output = null;
        this.selectSource = null;
        this.cardLimit = null;
        // Stores null under the current IP, so ksNameModel() returns null until a new model is
        // set.
        this.ksNameModel(null);
        this.sourceInfo = null;
        this.userModeInfo = null;
    }

    public Source getSelectSource() {
        if (selectSource == null) selectSource = new Source();
        return selectSource;
    }

    /**
     * Also assigns server on a reused instance, so a new KServer object with the same IP replaces
     * the old one.
     */
    public static void switchTo(KServer server) {
        current = ksDataMap.get(server.getIp());
        if (current == null) {
            current = new KSData();
            ksDataMap.put(server.getIp(), current);
        }
        TLog.e(ksDataMap.keySet(), current, server.getIp(), current.sources);
        current.server = server;
    }

    public static KSData get() {
        return current;
    }

    /**
     * index is zero-based while stored ids start at 1, so index 0 reads id 1; the local name wins
     * over the device's userModeInfo, then defaultStr.
     */
    public String presetName(int index, String defaultStr) {
        initPresetInfo();
        String name = this.userModeInfo.get(index + 1);
        if (name != null) return name;
        if (ksNameModel() == null) return defaultStr;
        name = ksNameModel().userModeInfo.get(index + 1);
        if (name != null) return name;
        return defaultStr;
    }

    /**
     * An empty name removes the local entry so the device or default name shows again; the map is
     * saved on every call.
     */
    public void setPresetName(int index, String presetName) {
        initPresetInfo();
        final int id = index + 1;
        if (TextUtils.isEmpty(presetName)) {
            this.userModeInfo.remove(id);
        } else {
            this.userModeInfo.put(id, presetName);
        }
        saveUserMode();
    }

    @Deprecated
    public void savePreset(Context context, int index, String presetName) {
        setPresetName(index, presetName);
    }

    /**
     * Reads only the older newline-separated store and pads to count with default labels: count 3
     * with stored text "X" gives [X, default 2, default 3]; an empty line also becomes its
     * default.
     */
    @Deprecated
    public static List<String> getPreset(Context context, KServer server, int count) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY_SAVE_PRESET_OLD, Context.MODE_PRIVATE);
        String presetList = sharedPreferences.getString(server.getIp() + server.getProductName(), "");
        String[] split = presetList.split("\n");
        List<String> presets = new ArrayList<>(count);
        int i = 0;
        for (i = 0; i < count && i < split.length; i++) {
            String s = split[i];
            if (s.length() == 0) {
                s = AppApplication.Companion.getInstance().getString(R.string.ks_user_mode_d, i + 1);
            }
            presets.add(s);
        }
        for (; i < count; i++) {
            presets.add(AppApplication.Companion.getInstance().getString(R.string.ks_user_mode_d, i + 1));
        }
        return presets;
    }

    @Deprecated
    public List<String> getPreset(Context context, int count) {
        List<String> presets = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            presets.add(presetName(i, AppApplication.Companion.getInstance().getString(R.string.ks_user_mode_d, i + 1)));
        }
        return presets;
    }

    /**
     * The count comes from the older store's "-count" key, 20 when it was never set.
     */
    @Deprecated
    public List<String> getPreset(Context context) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(KEY_SAVE_PRESET_OLD, Context.MODE_PRIVATE);
        final KServer server = KommanderMgr.get().getServer();
        return getPreset(context, sharedPreferences.getInt(server.getIp() + server.getProductName() + "-count", 20));
    }

    public void setPresetCount(Context context, int count) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY_SAVE_PRESET_OLD, Context.MODE_PRIVATE);
        final KServer server = KommanderMgr.get().getServer();
        // commit writes synchronously, unlike the apply used by the save methods.
        sharedPreferences.edit().putInt(server.getIp() + server.getProductName() + "-count", count).commit();
    }

    public int getPresetCount(Context context) {
        final KServer server = KommanderMgr.get().getServer();
        return context.getSharedPreferences(KEY_SAVE_PRESET_OLD, Context.MODE_PRIVATE)
                .getInt(server.getIp() + server.getProductName() + "-count", 20);
    }

    /**
     * Replacing both override maps with empty ones and persisting them erases every local source
     * and preset name for this server.
     */
    public void factoryReset(Context context) {
        this.userModeInfo = new SparseArray<>();
        this.sourceInfo = new SparseArray<>();
        saveSourceInfo();
        saveUserMode();
    }
}
