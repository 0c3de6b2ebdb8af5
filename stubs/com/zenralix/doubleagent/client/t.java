// Stands in for the host app's client library (com.zenralix.parallel.intl): the process-wide
// store of the resource mappings a theme plug-in gives the host.
package com.zenralix.doubleagent.client;

import android.util.SparseIntArray;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps what the plug-in registers: the theme resource cookie, target id to plug-in id mappings,
 * target colour value to plug-in colour value mappings and target file to plug-in file mappings.
 * A later mapping for the same key replaces the earlier one.
 */
public final class t {
    private static t instance;

    public int themeResourceCookie;
    public final SparseIntArray idMapping = new SparseIntArray();
    public final SparseIntArray colorMapping = new SparseIntArray();
    public final Map<String, String> fileMapping = new HashMap<String, String>();

    public static synchronized t a() {
        if (instance == null) {
            instance = new t();
        }
        return instance;
    }

    public synchronized void a(int cookie) {
        themeResourceCookie = cookie;
    }

    public synchronized void a(SparseIntArray mapping) {
        putAll(idMapping, mapping);
    }

    public synchronized void a(int targetId, int pluginId) {
        idMapping.put(targetId, pluginId);
    }

    public synchronized void a(String targetFile, String pluginFile) {
        fileMapping.put(targetFile, pluginFile);
    }

    public synchronized void b(SparseIntArray mapping) {
        putAll(colorMapping, mapping);
    }

    private static void putAll(SparseIntArray to, SparseIntArray from) {
        for (int i = 0; i < from.size(); i++) {
            to.put(from.keyAt(i), from.valueAt(i));
        }
    }
}
