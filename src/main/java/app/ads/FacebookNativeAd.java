package app.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.zenralix.ads.lib.formats.AbsNativeAd;

/**
 * A loaded Audience Network native ad. Clicks arrive through the ad's own listener once its view
 * is registered.
 */
public final class FacebookNativeAd extends AbsNativeAd {
    /**
     * This wrapper releases the network ad in destroy.
     */
    private final NativeAd nativeAd;

    public FacebookNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        createTime = System.currentTimeMillis();
        extras.putLong("createTime", createTime);
        extras.putString("fbPlacementId", nativeAd.getPlacementId());
        // Replaces the loader's listener: loading is over, so from here on the listener is told
        // about clicks on the registered view.
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // After load, errors are only logged; isValid still follows isAdLoaded.
                Log.d("ps-ad", "fb ad error after load " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("ps-ad", "fb ad loaded again " + ad);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Clicks reach the listeners only this way, since registerView sets no click
                // listener of its own.
                DefaultAdEventListener.notifyClicked(FacebookNativeAd.this);
            }
        });
    }

    @Override
    public String getTitle() {
        return nativeAd.getAdTitle();
    }

    @Override
    public String getBody() {
        return nativeAd.getAdBody();
    }

    @Override
    public String getCallToAction() {
        return nativeAd.getAdCallToAction();
    }

    /**
     * Audience Network names neither an app id nor a package for its ads, so both are null.
     */
    @Override
    public String getAppId() {
        return null;
    }

    @Override
    public String getPkgName() {
        return null;
    }

    /**
     * Audience Network native ads carry no type; they are counted as app ads.
     */
    @Override
    public AdType getAdType() {
        return AdType.APP;
    }

    @Override
    public ImageInfo getCover() {
        return imageInfo(nativeAd.getAdCoverImage());
    }

    @Override
    public ImageInfo getIcon() {
        return imageInfo(nativeAd.getAdIcon());
    }

    @Override
    public Dimensions getImageSize() {
        ImageInfo cover = getCover();
        // Sizes come from Audience Network; no cover gives 0 by 0.
        return cover == null ? new Dimensions(0, 0) : new Dimensions(cover.width, cover.height);
    }

    @Override
    public boolean isValid() {
        // Both must hold: the wrapper is not destroyed and Audience Network still holds the ad as
        // loaded.
        return !destroyed && nativeAd.isAdLoaded();
    }

    @Override
    public int getAdSource() {
        return 3;
    }

    @Override
    public View renderAdView(Context context, View viewContainer) {
        return OfferNativeAd.render(this, context, viewContainer);
    }

    @Override
    public View bindAdViews(Context context, View container, NativeViews adViews) {
        return OfferNativeAd.bind(this, container, adViews);
    }

    /**
     * Counts the ad as shown and hands the view to Audience Network, which reports its clicks.
     */
    @Override
    public void registerView(View view) {
        // Counted as shown on every call, before the view is handed over.
        DefaultAdEventListener.notifyShown(this);
        nativeAd.registerViewForInteraction(view);
    }

    /**
     * Also releases the Audience Network ad, which is then no longer loaded.
     */
    @Override
    public void destroy() {
        super.destroy();
        // Once released, isAdLoaded is false, so isValid stays false.
        nativeAd.destroy();
    }

    private static ImageInfo imageInfo(NativeAd.Image image) {
        // A null image gives null; otherwise the URL and the sizes Audience Network reports.
        return image == null ? null : new ImageInfo(image.getUrl(), image.getWidth(), image.getHeight());
    }
}
