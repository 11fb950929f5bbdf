/*
 * Static, app-wide holder with two parts: a single-use slot for one Closeable object, and a map of
 * KapolloDevice entries keyed by GUID. get hands out the slot's object and clears the slot in the
 * same call, so each set is read by at most one get. The device methods add, remove and look up
 * entries in the shared map.
 */
package com.jalrotro.kommander.utils;

import com.jalrotro.kommander.model.KapolloDevice;

import java.io.Closeable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataHelper {

    private static Object obj;
    private static final Map<String, KapolloDevice> devicesMap = new HashMap<>();

    public static <T extends Closeable> void set(T obj) {
        DataHelper.obj = obj;
    }

    @SuppressWarnings("unchecked")
    public static <T> T get() {
        T r;
        try {
            // The cast is unchecked, so a wrong T fails only where the caller uses the result.
            r = (T) obj;
        } finally {
            obj = null;
        }
        return r;
    }

    public static void setDevices(List<KapolloDevice> devices) {
        // Replaces the whole map, and a null list just leaves it empty.
        devicesMap.clear();
        if (devices != null)
            for (KapolloDevice device : devices) {
                addDevice(device);
            }
    }

    public static void addDevice(KapolloDevice device){
        // Devices of type 2 are forced to connection type 1 and port 5000 before they are stored.
        // A device with an existing GUID replaces the earlier entry.
        if (device.getDevType() == 2) {
            device.setConnectionType(1);
            device.setNetPort(5000);
        }
        devicesMap.put(device.getGuid(), device);
    }

    public static void delDevice(String guid){
        devicesMap.remove(guid);
    }

    public static KapolloDevice getDevice(String guid) {
        return devicesMap.get(guid);
    }

    /**
     * Returns the live map, so callers' changes affect every later lookup.
     */
    public static Map<String, KapolloDevice> getDevices() {
        return devicesMap;
    }
}
