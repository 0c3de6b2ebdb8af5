package app.ads;

import android.util.Log;

/**
 * Debug log of the theme plug-in.
 */
public final class SkinLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable throwable) {
        Log.d(tag, msg, throwable);
    }
}
