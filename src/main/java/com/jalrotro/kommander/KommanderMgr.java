/*
 * Holds the app's connection state in one eagerly created singleton: the current server, a device
 * id, JSON files in the app's private json_data directory, and a kommander_config preferences
 * file. updateServer sets the current server and keeps the saved server list ordered most recent
 * first, and the getServer lookups read that list back. The zk_ tab, device and name/logo files
 * are named after the current server's IP, so updateServer must run before any of them. Missing
 * files are read as empty lists or null values, not thrown.
 */
package com.jalrotro.kommander;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.fendatra.main.AppApplication;
import com.google.gson.reflect.TypeToken;
import com.jalrotro.kommander.model.FunctionTab;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KapolloDevice;
import com.jalrotro.kommander.utils.GsonUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class KommanderMgr {
    private String deviceId;
    /**
     * Built during class initialization, so init's file reads run on first access to KommanderMgr
     * and need AppApplication's instance to exist by then.
     */
    private static final KommanderMgr _instance = new KommanderMgr();

    private KommanderMgr() {
        init();
    }

    public static KommanderMgr get() {
        return _instance;
    }

    /**
     * Set only by updateServer and null until then; the per-server file methods dereference it.
     */
    private KServer mServer;

    public KServer getServer() {
        return mServer;
    }

    public KServer getServer(String ip, String account, int type) {
        List<KServer> list;
        try {
            // ip must be non-null; the first entry matching IP, username and type wins.
            list = GsonUtil.parseFromFile(generateFile("kommander_server_list"), new TypeToken<List<KServer>>() {
            }.getType());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            list = null;
        }
        KServer server = null;
        if (list != null) {
            for (KServer next : list) {
                if (ip.equals(next.getIp()) && next.getUsername().equals(account) && type == next.getType()) {
                    server = next;
                    break;
                }
            }
        }
        if (server != null) {
            // The default play URL is set on the parsed object only and is not written back to the
            // file.
            if (TextUtils.isEmpty(server.getPlayUrl())) {
                server.setPlayUrl(Constants.AUX_ADDRESS);
            }
            return server;
        }
        return null;
    }

    /**
     * Matches on IP alone, so with several accounts on one IP it returns the first in file order,
     * which updateServer keeps most recent first.
     */
    public KServer getServer(String ip) {
        List<KServer> list;
        try {
            list = GsonUtil.parseFromFile(generateFile("kommander_server_list"), new TypeToken<List<KServer>>() {
            }.getType());
        } catch (FileNotFoundException e) {
            list = null;
        }
        KServer server = null;
        if (list != null) {
            for (KServer next : list) {
                if (ip.equals(next.getIp())) {
                    server = next;
                    break;
                }
            }
        }
        if (server != null) {
            if (TextUtils.isEmpty(server.getPlayUrl())) {
                server.setPlayUrl(Constants.AUX_ADDRESS);
            }
            return server;
        }
        return null;
    }


    /**
     * Never returns null: a missing file and a null parse result both give an empty list.
     */
    public List<KServer> getServerList() {
        try {
            List<KServer> list = GsonUtil.parseFromFile(generateFile("kommander_server_list"), new TypeToken<List<KServer>>() {
            }.getType());
            if (list != null) {
                return list;
            } else {
                return new ArrayList<>();
            }
        } catch (FileNotFoundException e) {
        }
        return new ArrayList<>();
    }

    public List<FunctionTab> getZkTabs() {
        try {
            // Returns null, not an empty list, when this server has no file yet.
            List<FunctionTab> list = GsonUtil.parseFromFile(generateFile("zk_tabs" + mServer.getIp()), new TypeToken<List<FunctionTab>>() {
            }.getType());
            return list;
        } catch (FileNotFoundException e) {
        }
        return null;
    }

    public void setZkTabs(List<FunctionTab> tabs) {
        try {
            GsonUtil.saveToFile(tabs, generateFile("zk_tabs" + mServer.getIp()));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setDevices(List<KapolloDevice> devices) {
        try {
            GsonUtil.saveToFile(devices, generateFile("zk_devices" + mServer.getIp()));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public List<KapolloDevice> getDevices() {
        try {
            List<KapolloDevice> list = GsonUtil.parseFromFile(generateFile("zk_devices" + mServer.getIp()), new TypeToken<List<KapolloDevice>>() {
            }.getType());
            return list;
        } catch (FileNotFoundException e) {
        }
        return null;
    }

    public void setNameAndLogo(String name, String logo) {
        try {
            // Stored as a two-element array: index 0 is the name, index 1 the logo.
            GsonUtil.saveToFile(new String[]{name, logo}, generateFile("zk_name_logo" + mServer.getIp()));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String[] getNameAndLogo() {
        try {
            return GsonUtil.parseFromFile(generateFile("zk_name_logo" + mServer.getIp()), String[].class);
        } catch (FileNotFoundException e) {
        }
        // With no file, name and logo both come back null.
        return new String[2];
    }

    public void saveServerList(List<KServer> list) {
        try {
            GsonUtil.saveToFile(list, generateFile("kommander_server_list"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @NonNull
    private static File generateFile(String name) {
        // getDir creates json_data in the app's private storage if it is absent, so every file
        // here lives in that folder.
        return new File(AppApplication.Companion.getInstance().getDir("json_data", Context.MODE_PRIVATE), name);
    }

    public void updateServer(KServer server) {
        updateServer(server, true);
    }

    /**
     * With loginSucc false the current server changes without a new login time.
     */
    public void updateServer(KServer server, boolean loginSucc) {
        if (loginSucc) {
            server.setLastLoginTime(new Date());
        }
        mServer = server;
        if (server.getIp() == null || "0.0.0.0".equals(server.getIp())) {
            return;
        }
        List<KServer> list = getServerList();
        // Replaces the first entry isSimilar to server and moves it to the front, so [A, B, C]
        // with server similar to B becomes [server, A, C]; with no match server is prepended.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isSimilar(server)) {
                list.remove(i);
                list.add(0, server);
                saveServerList(list);
                return;
            }
        }
        list.add(0, server);
        saveServerList(list);
    }

    private void init() {
        try {
            deviceId = GsonUtil.parseFromFile(generateFile("deviceId"), String.class);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
        if (deviceId == null) {
            // Default id from device brand and model, saved so later runs read it back.
            deviceId = Build.BRAND + " " + Build.MODEL;
            try {
                GsonUtil.saveToFile(deviceId, generateFile("deviceId"));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String uniqueIdentifier) {
        // Memory is updated first, so getDeviceId returns the new id even if writing the file
        // fails.
        this.deviceId = uniqueIdentifier;
        try {
            GsonUtil.saveToFile(deviceId, generateFile("deviceId"));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    private static SharedPreferences sp() {
        // The setters below use commit, which writes synchronously and blocks the caller until the
        // preferences file is written.
        return AppApplication.Companion.getInstance().getSharedPreferences("kommander_config", Context.MODE_PRIVATE);
    }

    public int listModeType() {
        return sp().getInt("list_mode_type", 0);
    }

    public void setListModeType(int type) {
        sp().edit().putInt("list_mode_type", type).commit();
    }

    public int zkListModeType() {
        return sp().getInt("zk_list_mode_type", 0);
    }

    public void setZkListModeType(int type) {
        sp().edit().putInt("zk_list_mode_type", type).commit();
    }

    public void setCommandRequestProcess(Boolean process) {
        sp().edit().putBoolean("zk_command_process", process).commit();
    }

    public Boolean getCommandRequestProcess() {
        // Both command flags default to true when never set.
        return sp().getBoolean("zk_command_process", true);
    }

    public void setCommandRequestResult(Boolean result) {
        sp().edit().putBoolean("zk_command_result", result).commit();
    }

    public Boolean getCommandRequestResult() {
        return sp().getBoolean("zk_command_result", true);
    }
}
