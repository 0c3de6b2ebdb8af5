package app.ads;

import com.zenralix.ads.lib.formats.AbsNativeAd;

import java.util.List;

/**
 * Receives the outcome of one PageAdLoader load, on the main thread.
 */
public interface NativeAdListener {
    /**
     * The ads found for the page, already tagged with its page and policy ids.
     */
    void onAdsLoaded(List<AbsNativeAd> ads);

    /**
     * The load failed or found nothing; the reason is not passed on.
     */
    void onAdFailed();
}
