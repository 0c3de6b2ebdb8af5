/*
 * Declares the callback through which a banner ad, together with the loader that produced it, is
 * handed to the caller.
 */
package app.ads;

import com.zenralix.ads.lib.formats.AbsNativeAd;

public final class BannerAdContracts {
    public interface BannerAdListener {
        void onAdEmpty();

        void onAdReady(AbsNativeAd absNativeAd, PageAdLoader pageAdLoader);
    }
}
