/*
 * Keeps Closeable values by key together with a per-key use count. put and a successful get each
 * add one to the count, and release(id) subtracts one. The no-argument release sweep closes and
 * drops every value whose count is exactly zero. remove closes and forgets an entry at once,
 * whatever its count. IOExceptions from close are printed, not rethrown.
 */
package com.jalrotro.kommander.utils;

import com.github.solon_foot.TLog;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AutoReleaseMap<K, V extends Closeable> {

    Map<K, V> map = new HashMap<>();
    Map<K, Integer> counter = new HashMap<>();

    public V get(K k) {

        V v = map.get(k);
        if (v != null) {
            // A miss leaves the counter untouched, so only returned values need a matching
            // release.
            assign(k);
        }
        return v;
    }

    public void put(K k, V v) {

        // The count goes up even when the key already exists, so each put needs its own release.
        assign(k);
        map.put(k, v);
    }

    public void remove(K k) {

        V v = map.remove(k);
        if (v != null) {
            try {
                v.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        counter.remove(k);
    }

    public void assign(K id) {

        Integer integer = counter.get(id);
        if (integer == null) {
            integer = 0;
        }
        counter.put(id, integer + 1);
    }

    public void release(K id) {

        Integer integer = counter.get(id);
        // An unknown key is only logged, and no counter entry is created for it.
        if (integer == null || integer < 0) {
            TLog.e("计数出错");
        } else {
            counter.put(id, integer - 1);
        }
    }

    public void release() {

        Set<Map.Entry<K, Integer>> entries = counter.entrySet();
        for (Map.Entry<K, Integer> entry : entries) {
            // After the value is closed, the zero count stays in counter, so later sweeps find no
            // value for that key and do nothing.
            if (entry.getValue() == 0) {
                V v = map.remove(entry.getKey());
                if (v != null) {
                    try {
                        v.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
