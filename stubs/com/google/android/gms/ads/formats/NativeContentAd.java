// Stands in for the Google Mobile Ads SDK's NativeContentAd
// (com.google.android.gms.ads.formats.NativeContentAd), which is not available to this build.
// Only tests make these, to hand one to AdLoader.deliverNext.
package com.google.android.gms.ads.formats;

import java.util.List;

public class NativeContentAd extends NativeAd {
    private final Image logo;

    public NativeContentAd(CharSequence headline, CharSequence body, CharSequence callToAction,
                           Image logo, List<Image> images) {
        super(headline, body, callToAction, images);
        this.logo = logo;
    }

    public Image getLogo() {
        return logo;
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
