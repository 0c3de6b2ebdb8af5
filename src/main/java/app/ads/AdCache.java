package app.ads;

import com.zenralix.ads.lib.formats.AbsNativeAd;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide store of loaded ads under a name (e.g. "home_banner_ad"), which PageAdLoader looks
 * through before asking a network. A destroyed ad removes itself.
 */
public final class AdCache {
    /**
     * Keeps keys in first-put order, which getAds follows; putting a key again keeps its place.
     */
    private final Map<String, List<AbsNativeAd>> entries = new LinkedHashMap<>();

    private AdCache() {
    }

    public static AdCache getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Replaces what was stored under the key with a copy of the list.
     */
    public synchronized void put(String key, List<AbsNativeAd> list) {
        // The copy keeps the caller's later changes out of the cache, and remove touches only the
        // cache's own lists.
        entries.put(key, new ArrayList<>(list));
    }

    /**
     * Every stored ad, in the order the keys were first put.
     */
    public synchronized List<AbsNativeAd> getAds() {
        List<AbsNativeAd> all = new ArrayList<>();
        for (List<AbsNativeAd> list : entries.values()) {
            all.addAll(list);
        }
        return all;
    }

    /**
     * Drops the ad from every key.
     */
    public synchronized void remove(AbsNativeAd ad) {
        for (List<AbsNativeAd> list : entries.values()) {
            // Removes only the first equal element under each key.
            list.remove(ad);
        }
    }

    /**
     * INSTANCE is created when the holder class is first used.
     */
    public static final class Holder {
        public static final AdCache INSTANCE = new AdCache();
    }
}
