package com.zenralix.theme;

import android.app.Application;
import android.content.pm.PackageInfo;

import app.ads.EventTracker;
import app.ads.NetworkUtils;
import app.ads.PluginClient;
import app.ads.PluginMonitor;
import app.ads.PluginProvider;
import app.ads.PreferenceManager;
import app.ads.SdkContext;
import app.ads.SharedPrefs;
import app.ads.TrackerEventSink;
import app.ads.VolleyHolder;

/**
 * The application: sets up the shared state every screen and the ads SDK rely on, in the order
 * they depend on each other. EventTracker comes last, since its first report reads the
 * preferences, the SDK context and the Volley queue.
 */
public class APP extends Application {
    /**
     * The channel reported everywhere, the same value the trackers put into their events.
     */
    public static final String CHANNEL = "B1";

    private static APP instance;

    /**
     * Null until onCreate has run.
     */
    public static APP getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        PreferenceManager.init(this);
        SharedPrefs.getInstance(this);
        // A queue left by an earlier Application (tests make one each) may hold requests whose
        // answers were never delivered, which would stall every later request for the same url.
        if (VolleyHolder.requestQueue != null) {
            VolleyHolder.requestQueue.stop();
            VolleyHolder.requestQueue = null;
        }
        VolleyHolder.init(this);

        SdkContext sdkContext = SdkContext.getInstance();
        sdkContext.context = this;
        sdkContext.channel = CHANNEL;
        PackageInfo info = NetworkUtils.getPackageInfo(this, getPackageName());
        sdkContext.versionName = info != null ? info.versionName : null;
        sdkContext.logger = new TrackerEventSink();

        PluginMonitor.provider = new PluginProvider(this);
        PluginMonitor.client = new PluginClient(this);
        EventTracker.init(this);
    }
}
