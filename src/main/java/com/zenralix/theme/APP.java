package com.zenralix.theme;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;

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
 * preferences, the SDK context and the Volley queue. The analytics session is open while any
 * activity of the app is in front.
 */
public class APP extends Application implements Application.ActivityLifecycleCallbacks {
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
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        EventTracker.startSession();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        EventTracker.endSession();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
