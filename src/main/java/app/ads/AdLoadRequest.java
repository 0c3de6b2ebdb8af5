package app.ads;

import android.util.SparseArray;

/**
 * What PageAdLoader.loadAds is asked for: how many ads, whether their images are preloaded, who
 * hears the result, and optional per-network callbacks keyed by ad source id.
 */
public final class AdLoadRequest {
    public int count;
    public boolean preload;
    /**
     * Hears the combined result; the callbacks entries hear each network's own answers.
     */
    public NativeAdListener callback;
    /**
     * Ad source id (2 in-house, 3 Facebook, 4 AdMob, 7 PS server) to the callback its loader
     * tells; a source without an entry loads with no callback.
     */
    public final SparseArray<AdNetworkCallback> callbacks = new SparseArray<>();

    /**
     * callbacks starts empty; add an entry after construction for each source that should be told.
     */
    public AdLoadRequest(int count, boolean preload, NativeAdListener callback) {
        this.count = count;
        this.preload = preload;
        this.callback = callback;
    }

    /**
     * Marks a place on a screen that shows the ads of one request; it carries no data of its own.
     */
    public static final class Slot {
    }
}
