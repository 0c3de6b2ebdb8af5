/*
 * Stores a non-empty loaded ad list in AdCache under the "home_banner_ad" key. Empty results and
 * failures leave the cache untouched.
 */
package app.ads;

import com.zenralix.ads.lib.formats.AbsNativeAd;

import java.util.List;

public final class HomeBannerListener implements NativeAdListener {
    final BannerAdLoader loader;

    public HomeBannerListener(BannerAdLoader bannerAdLoader) {
        this.loader = bannerAdLoader;
    }

    @Override
    public final void onAdsLoaded(List<AbsNativeAd> list) {
        if (list != null && list.size() > 0) {
            AdCache.Holder.INSTANCE.put("home_banner_ad", list);
        }
    }

    @Override
    public final void onAdFailed() {
    }
}
