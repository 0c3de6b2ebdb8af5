/*
 * Static front end that turns app actions into named events with string properties and hands them
 * to one shared ListenerDispatcher. init must run first: it sets type 4, matching the only bit
 * ReporterSelector tests, and a selector holding the analytics reporter, then reports the build
 * configuration. Most methods add the channel property and call dispatchWith. Ad events skip the
 * dispatcher and go straight to the reporter. Attribution data also updates the stored channel,
 * campaign and ad group preferences.
 */
package app.ads;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.zenralix.ads.lib.formats.AbsNativeAd;
import com.zenralix.theme.APP;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class EventTracker {

    /**
     * One dispatcher shared by every method; init fills in its fields.
     */
    private static final ListenerDispatcher tracker = new ListenerDispatcher();

    /**
     * Uses the same class lock as init, so readers see the fields init set.
     */
    private static ListenerDispatcher getTracker() {
        synchronized (ListenerDispatcher.class) {
            return tracker;
        }
    }

    public static void init(final Context context) {
        synchronized (ListenerDispatcher.class) {
            tracker.type = 4;
            tracker.context = context;
            tracker.registry = new ReporterSelector();
            tracker.registry.reporter = AmplitudeReporter.getInstance(context);
        }
        // The build-config event sits between the same flush and drain calls that startSession and
        // endSession make.
        getTracker().flush();
        Map<String, String> map = new BoundedMap<>(5);
        map.put("channel", "B1");
        map.put("flavor", "B1");
        map.put("version_code", "17");
        map.put("version_name", "1.0.3372");
        map.put("user_dimen", String.valueOf(AppInfoUtils.getUserDimen(context)));
        getTracker().dispatchWith("report_build_config", map);
        getTracker().drain();
    }

    public static void startSession() {
        getTracker().flush();
    }

    public static void endSession() {
        getTracker().drain();
    }

    public static void trackClickActive(String checkResult) {
        Map<String, String> props = new HashMap<>();
        putChannel(props);
        props.put("checkResult", checkResult);
        trackEvent("event_click_active", props);
    }

    public static void trackPackageEvent(String eventName, String packageName) {
        Map<String, String> props = new HashMap<>();
        putChannel(props);
        props.put("packageName", packageName);
        trackEvent(eventName, props);
    }

    public static void trackEventType(String eventName) {
        // Logs under tag "test", then dispatches with no properties, not even channel.
        Log.d("test", "eventType : " + eventName);
        getTracker().dispatch(eventName);
    }

    public static void trackPageEvent(String eventName, String pageName) {
        Map<String, String> props = new HashMap<>();
        putChannel(props);
        props.put("pageName", pageName);
        // Stored as "true" or "false".
        props.put("parallelInstalled", String.valueOf(PackageUtils.isPackageInstalled(APP.getInstance(),
                "com.zenralix.parallel.intl")));
        trackEvent(eventName, props);
    }

    public static void trackAppsFlyerAttribution(Map<String, String> map) {
        Map<String, String> props = null;
        if (map != null && map.size() > 0) {
            props = new HashMap<>();
            for (String key : map.keySet()) {
                String value = map.get(key);
                if (!TextUtils.isEmpty(value) && !"null".equalsIgnoreCase(value)) {
                    props.put(prefixAfKey(key), value);
                }
            }
            String media_source = map.get("media_source");
            String af_status = map.get("af_status");
            if (isNullOrEmpty(media_source) && "Organic".equalsIgnoreCase(af_status)) {
                props.put(prefixAfKey("media_source"), "Organic");
            }
            // One-time step: the flag is stored before dispatching, so the event and preference
            // updates happen only on the first call with a non-empty map.
            if (!PreferenceManager.getInstance().getBoolean("has_log_apps_flyer_attribution")) {
                PreferenceManager.getInstance().putBoolean("has_log_apps_flyer_attribution", true);
                getTracker().dispatchWith("event_apps_flyer_attribution", props);
                if (map != null && map.size() > 0) {
                    String channel = map.get("network");
                    // The channel comes from network; if that is empty, it is "Organic" for an
                    // organic install with no media source, and media_source otherwise.
                    if (isNullOrEmpty(channel)) {
                        channel = (isNullOrEmpty(media_source) && "Organic".equalsIgnoreCase(af_status)) ? "Organic" : media_source;
                    }
                    if (!isNullOrEmpty(channel)) {
                        String storedChannel = PreferenceManager.getInstance().getString("ad_channel_net_work");
                        // An empty stored value is always written. "Organic" is replaced by any
                        // non-organic channel. A different non-organic channel replaces the stored
                        // one. So "Organic" never overwrites a stored non-organic channel: stored
                        // "X" plus new "Organic" stays "X". Writing this key is what
                        // AmplitudeReporter.onPrefChanged reacts to.
                        if (isNullOrEmpty(storedChannel)) {
                            PreferenceManager.getInstance().putString("ad_channel_net_work", channel);
                        } else if ("Organic".equalsIgnoreCase(storedChannel)
                                && !"Organic".equalsIgnoreCase(channel)) {
                            PreferenceManager.getInstance().putString("ad_channel_net_work", channel);
                        } else if (!"Organic".equalsIgnoreCase(channel)
                                && !channel.equalsIgnoreCase(storedChannel)) {
                            PreferenceManager.getInstance().putString("ad_channel_net_work", channel);
                        }
                    }
                    String campaign = map.get("campaign");
                    if (!isNullOrEmpty(campaign)) {
                        PreferenceManager.getInstance().putString("ad_channel_campaign", campaign);
                    }
                    String adgroup = map.get("adgroup");
                    if (!isNullOrEmpty(adgroup)) {
                        PreferenceManager.getInstance().putString("ad_channel_ad_group", adgroup);
                    }
                }
            }
        }
        // Runs on every call, with null props when map is null or empty.
        getTracker().dispatchParams(props);
    }

    /**
     * Counts null, "" and "null" in any letter case as empty.
     */
    private static boolean isNullOrEmpty(String s) {
        if (!TextUtils.isEmpty(s) && !"null".equalsIgnoreCase(s)) {
            return false;
        }
        return true;
    }

    /**
     * "campaign" becomes "af_campaign", "af_status" stays as is, and null or empty keys are
     * returned unchanged.
     */
    private static String prefixAfKey(String key) {
        if (TextUtils.isEmpty(key) || key.startsWith("af_")) {
            return key;
        }
        return "af_" + key;
    }


    private static void putChannel(Map<String, String> props) {
        props.put("channel", "B1");
    }

    public static void trackDeviceInfo(String eventName) {
        Map<String, String> props = new BoundedMap<>(10);
        putChannel(props);
        props.put("device_language", Locale.getDefault().getLanguage());
        props.put("device_country", Locale.getDefault().getCountry());
        props.put("deviceBrand", Build.BRAND);
        props.put("deviceModel", Build.MODEL);
        props.put("deviceFingerprint", Build.FINGERPRINT);
        props.put("deviceVersion", Build.VERSION.RELEASE);
        props.put("deviceAPILevel", String.valueOf(Build.VERSION.SDK_INT));
        getTracker().dispatchWith(eventName, props);
    }

    /**
     * props must be non-null and mutable. The channel is always set to the fixed value,
     * overwriting any caller value.
     */
    public static void trackEvent(String event, Map<String, String> props) {
        putChannel(props);
        getTracker().dispatchWith(event, props);
    }

    /**
     * Sends straight to the reporter, skipping the dispatcher. Null or empty maps are dropped.
     */
    public static void trackAdEvent(Map<String, String> params) {
        if (params != null && params.size() > 0) {
            AmplitudeReporter.getInstance(APP.getInstance()).sendAdEvent(params);
        }
    }

    /**
     * adType is sent as the AdType code, the AdTypeCodes value.
     */
    public static void trackInsetAdClick(String click_source, AbsNativeAd ad) {
        Map<String, String> props = new HashMap<>();
        putChannel(props);
        props.put("click_source", click_source);
        props.put("packageName", ad.getPkgName());
        props.put("adType", String.valueOf(ad.getAdType().code));
        getTracker().dispatchWith("event_click_inset_ad", props);
    }

    /**
     * Same properties as trackDeviceInfo.
     */
    public static void trackDeviceSnapshot(String eventType) {
        Map<String, String> props = new BoundedMap<>(10);
        putChannel(props);
        props.put("device_language", Locale.getDefault().getLanguage());
        props.put("device_country", Locale.getDefault().getCountry());
        props.put("deviceBrand", Build.BRAND);
        props.put("deviceModel", Build.MODEL);
        props.put("deviceFingerprint", Build.FINGERPRINT);
        props.put("deviceVersion", Build.VERSION.RELEASE);
        props.put("deviceAPILevel", String.valueOf(Build.VERSION.SDK_INT));
        getTracker().dispatchWith(eventType, props);
    }

    public static void trackParallelDialog(boolean result) {
        Map<String, String> props = new HashMap<>();
        // Unlike most events here, no channel property is added.
        props.put("result", String.valueOf(result));
        getTracker().dispatchWith("event_dialog_ask_install_parallel", props);
    }

    public static void trackParallelInstalled(String eventName, boolean installed) {
        Map<String, String> props = new HashMap<>();
        props.put("parallelinstalled", String.valueOf(installed));
        trackEvent(eventName, props);
    }

    public static void trackThemeApplyResult(int resultCode) {
        Map<String, String> props = new HashMap<>();
        // "true" only for result code 1; every other code gives "false".
        props.put("result", String.valueOf(resultCode == 1));
        trackEvent("event_theme_apply_result", props);
    }
}
