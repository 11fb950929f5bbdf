/*
 * Caches base64-encoded module icons and map images at two levels: an in-memory LruCache for
 * icons, and a DiskLruCache under the app cache directory for both kinds. Icon reads check memory,
 * then disk, and copy disk hits into memory. Icon updates write both levels, while map images go
 * to disk only. Disk entries hold two strings under keys built by parseId, and results are decoded
 * into Bitmaps or selected/normal StateListDrawables.
 */
package com.jalrotro.kommander.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.LruCache;

import com.fendatra.main.AppApplication;
import com.github.solon_foot.TLog;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class MyCatchUtil {

    /**
     * Built when the class initializes, so AppApplication's instance must already exist by then.
     */
    private static final MyCatchUtil _instance = new MyCatchUtil();
    /**
     * Default sizing counts entries, so at most 40 icon pairs stay in memory, keyed by the raw
     * devID.
     */
    LruCache<String, String[]> lruCache = new LruCache<>(40);
    DiskLruCache diskLruCache;

    public MyCatchUtil() {
        try {
            // App version 1, two values per entry and a 10 MiB limit; if opening throws, the field
            // stays null.
            diskLruCache = DiskLruCache.open(new File(AppApplication.Companion.getInstance().getCacheDir(), "images"), 1, 2, 10 * 1024 * 1024);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static MyCatchUtil get() {
        return _instance;
    }

    static final int[] STATE_SELECT = {android.R.attr.state_selected};
    /**
     * A negated attribute matches when the view is not selected.
     */
    static final int[] STATE_NORMAL = {-android.R.attr.state_selected};

    private static Drawable createDrawable(String... base64) {
        Drawable normal = base64ToDrawable(base64[0]);
        Drawable select = base64ToDrawable(base64[1]);
        StateListDrawable stateListDrawable = new StateListDrawable();
        // Null only when both images fail to decode; if one fails, its state gets a null drawable.
        if (normal == null && select == null) return null;
        stateListDrawable.addState(STATE_NORMAL, normal);
        stateListDrawable.addState(STATE_SELECT, select);
        return stateListDrawable;
    }

    public static Bitmap base64ToBitmap(String base64Data) {
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        // decodeByteArray gives null for bytes that are not an image, and callers pass that on as
        // a miss.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static Drawable base64ToDrawable(String base64) {
        Bitmap bitmap = base64ToBitmap(base64);
        if (bitmap == null) return null;
        BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
        bitmapDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return bitmapDrawable;
    }

    public Drawable getModuleIcon(String devID) {
        String filed = "KapolloMsg_GetModuleIcon";
        String[] base64Icon = lruCache.get(devID);
        if (base64Icon == null) {
            try {
                // On a memory miss, disk is read, and a hit is copied into memory so the next call
                // skips disk.
                DiskLruCache.Snapshot snapshot = diskLruCache.get(parseId(filed, devID));
                if (snapshot != null) {
                    base64Icon = new String[]{snapshot.getString(0), snapshot.getString(1)};
                    lruCache.put(devID, base64Icon);
                    return createDrawable(base64Icon);
                }
            } catch (Exception e) {
                TLog.e(e);
            }
        } else {
            return createDrawable(base64Icon);
        }
        return null;
    }

    public Drawable updateModuleIcon(String devID, JSONObject jsonObject) {
        String filed = "KapolloMsg_GetModuleIcon";
        String normalBase64Icon = jsonObject.optString("normalNormalImage");
        String selectedBase64Icon = jsonObject.optString("selectNormalImage");
        String[] base64Icon = {normalBase64Icon, selectedBase64Icon};
        lruCache.put(devID, base64Icon);
        try {
            // Memory is updated before disk, so the new icon is served even if the disk write
            // fails.
            DiskLruCache.Editor edit = diskLruCache.edit(parseId(filed, devID));
            edit.set(0, normalBase64Icon);
            edit.set(1, selectedBase64Icon);
            edit.commit();
        } catch (IOException e) {
            TLog.e(e);
        }
        return createDrawable(base64Icon);
    }

    public Bitmap updateMapImage(String mapID, String imgBase64) {
        String filed = "KapolloMsg_GetVenueMapImage";
        try {
            DiskLruCache.Editor edit = diskLruCache.edit(parseId(filed, mapID));
            edit.set(0, imgBase64);
            // A new DiskLruCache entry needs every value index written before commit, so slot 1
            // gets an empty string.
            edit.set(1, "");
            edit.commit();
            return base64ToBitmap(imgBase64);
        } catch (IOException e) {
            TLog.e(e);
            return base64ToBitmap(imgBase64);
        }
    }

    public Bitmap getMapImage(String mapID) {
        String filed = "KapolloMsg_GetVenueMapImage";
        try {
            // Map images are read from disk only. Any failure is logged and gives null.
            DiskLruCache.Snapshot snapshot = diskLruCache.get(parseId(filed, mapID));
            if (snapshot != null) {
                String base64Icon = snapshot.getString(0);
                snapshot.getString(1);
                snapshot.close();
                return base64ToBitmap(base64Icon);
            }
        } catch (Exception e) {
            TLog.e(e);
        }
        return null;
    }

    private static String parseId(String filed, String id) {
        // Drops the id's first and last characters before appending. For example, prefix "Ab" and
        // id "x12y" give "ab12". An empty or null id gives only the lowercased prefix, and a
        // one-character id makes substring throw.
        if (TextUtils.isEmpty(id))
            return filed.toLowerCase();
        else
            return (filed + id.substring(1, id.length() - 1)).toLowerCase();
    }
}
