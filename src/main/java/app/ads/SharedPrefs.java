/*
 * Stores strings and longs in a private SharedPreferences file named by prefsName, through one
 * lazily created instance.
 */
package app.ads;

import android.content.Context;

public final class SharedPrefs {
    /**
     * Public and mutable, and read on every call, so changing it moves later reads and writes to
     * another file.
     */
    public static String prefsName = "ad_sdk";
    private static SharedPrefs instance;
    public        Context      context;

    private SharedPrefs(Context context) {
        this.context = context;
    }

    /**
     * Only the first context passed is kept; later calls return the same instance whatever context
     * they pass.
     */
    public static synchronized SharedPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPrefs(context);
        }
        return instance;
    }

    public final void putString(String key, String value) {
        if (context != null) {
            // apply writes to disk in the background, while the new value is visible to reads
            // right away.
            context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
        }
    }

    public final String getString(String key, String defaultValue) {
        if (context != null) {
            return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, defaultValue);
        }
        // With a null context, reads return the default and writes are skipped.
        return defaultValue;
    }

    public final void putLong(String key, long value) {
        if (context != null) {
            context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
        }
    }

    public final long getLong(String key) {
        if (context != null) {
            // A missing key reads as 0, the same result as a null context.
            return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getLong(key, 0);
        }
        return 0;
    }
}
