/*
 * Builds string maps that describe ad load outcomes and resolve results, and tags them with the
 * SDK channel. The ad-load maps go to a shared event sink. A single lazily created instance takes
 * that sink from SdkContext when it is first requested. Each report method fills a fresh HashMap,
 * calls addChannel, and logs the map under a fixed event name. The two static add*Info helpers
 * build maps from a ResolveState and copy the caller's entries in last.
 */
package app.ads;

import com.facebook.ads.AdError;

import java.util.HashMap;
import java.util.Map;

public class AdReporter {

    private static volatile AdReporter instance;
    /**
     * Taken from SdkContext once, when the single instance is built, so later changes to
     * SdkContext's logger are not picked up by this instance.
     */
    public EventSink logger;

    private AdReporter() {
        if (logger == null) {
            logger = SdkContext.getInstance().logger;
            NetworkUtils.checkNotNull(logger, "Logger");
        }
    }

    /**
     * Double-checked locking on a volatile field.
     */
    public static AdReporter getInstance() {
        if (instance == null) {
            synchronized (AdReporter.class) {
                if (instance == null) {
                    instance = new AdReporter();
                }
            }
        }

        return instance;
    }

    /**
     * On success the map carries adType; on failure it carries errorCode instead. Both carry
     * pageId, loadTime and result. For example, success=false with errorCode=3 gives errorCode
     * "3", result "false", pageId, loadTime and channel.
     */
    public final void reportAdmobLoaded(String adType, int pageId, long elapse, boolean success, int errorCode) {
        Map<String, String> map = new HashMap<>();

        if (success) {
            map.put("adType", adType);
        } else {
            map.put("errorCode", String.valueOf(errorCode));
        }
        map.put("pageId", String.valueOf(pageId));
        map.put("loadTime", String.valueOf(elapse));
        map.put("result", String.valueOf(success));
        addChannel(map);
        this.logger.logAdmobEvent("event_admob_ad_loaded", map);
    }

    /**
     * adError is read only when success is false, so a null adError is accepted on success.
     */
    public final void reportFacebookLoaded(AdError adError, int pageId, long elapse, boolean success) {
        Map<String, String> map = new HashMap<>();

        if (!success) {
            map.put("errorCode", String.valueOf(adError.getErrorCode()));
            map.put("errorMessage", adError.getErrorMessage());
        }
        map.put("pageId", String.valueOf(pageId));
        map.put("loadTime", String.valueOf(elapse));
        map.put("result", String.valueOf(success));
        addChannel(map);
        this.logger.logFacebookEvent("event_facebook_ad_loaded", map);
    }

    // The assembled map is not dispatched anywhere.
    public static void addResultInfo(Map<String, String> map, ResolveState resolveState) {
        Map<String, String> info = new HashMap<>();
        info.put("referrer", resolveState.referrer);
        info.put("result", Boolean.toString(resolveState.success));
        info.put("isPackageMatched", Boolean.toString(resolveState.packageMatched));
        info.put("resolvePackage", resolveState.resolvePackage);
        info.put("adChannel", resolveState.adChannel);
        info.putAll(map);
        SdkContext.getInstance();
    }

    // The assembled map is not dispatched anywhere.
    public static void addErrorInfo(Map<String, String> map, ResolveState resolveState) {
        // Only negative codes are kept: -2 becomes "-2", while 0 or 5 become null.
        String errorCode = resolveState.errorCode < 0 ? String.valueOf(resolveState.errorCode) : null;
        Map<String, String> info = new BoundedMap<>();
        info.put("result", String.valueOf(resolveState.success));
        info.put("referrer", String.valueOf(resolveState.referrer));
        info.put("errorCode", errorCode);
        info.put("errorMsg", resolveState.errorMsg);
        info.put("isPackageMatched", String.valueOf(resolveState.packageMatched));
        info.put("resolvePackage", resolveState.resolvePackage);
        info.put("adChannel", resolveState.adChannel);
        // Copied last, so a caller entry replaces any key with the same name set above.
        info.putAll(map);
        SdkContext.getInstance();
    }

    /**
     * Overwrites any "channel" entry already in the given map.
     */
    public static void addChannel(Map<String, String> map) {
        map.put("channel", SdkContext.getInstance().channel);
    }
}
