/*
 * Adapts native ad load results to a BannerAdListener, passing on only the first loaded ad along
 * with the adLoader field.
 */
package app.ads;

import android.content.Context;

import com.zenralix.ads.lib.formats.AbsNativeAd;

import java.util.List;

public final class BannerAdLoader implements NativeAdListener {
    /**
     * Set by the caller; if it was never assigned, null is passed along with the ad.
     */
    public PageAdLoader adLoader;
    public Context context;
    public BannerAdContracts.BannerAdListener listener;

    public BannerAdLoader(Context context, BannerAdContracts.BannerAdListener bannerAdListener) {
        this.context = context;
        this.listener = bannerAdListener;
    }

    @Override
    public final void onAdsLoaded(List<AbsNativeAd> list) {
        // A null or empty list is reported as onAdReady(null, null), the same as a failure;
        // onAdEmpty is not called here.
        if (list == null || list.size() <= 0) {
            this.listener.onAdReady(null, null);
        } else {
            this.listener.onAdReady(list.get(0), this.adLoader);
        }
    }

    @Override
    public final void onAdFailed() {
        this.listener.onAdReady(null, null);
    }
}
