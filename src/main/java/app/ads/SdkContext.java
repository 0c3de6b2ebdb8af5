package app.ads;

import android.content.Context;

import com.zenralix.ads.lib.formats.AbsNativeAd;

/**
 * Process-wide settings of the ads SDK, filled in by the application at start.
 */
public final class SdkContext {
    private static final SdkContext instance = new SdkContext();

    /**
     * The application context.
     */
    public Context context;
    /**
     * The distribution channel added to every report.
     */
    public String channel;
    public String versionName;
    /**
     * The one sink every SDK report goes through.
     */
    public EventSink logger;
    /**
     * Told about ads opened from the SDK's screens; null when nobody listens.
     */
    public AbsNativeAd.AdEventListener adListener;

    private SdkContext() {
    }

    public static SdkContext getInstance() {
        return instance;
    }
}
