// Stands in for the Google Mobile Ads SDK's NativeAppInstallAd
// (com.google.android.gms.ads.formats.NativeAppInstallAd), which is not available to this build.
// Only tests make these, to hand one to AdLoader.deliverNext.
package com.google.android.gms.ads.formats;

import java.util.List;

public class NativeAppInstallAd extends NativeAd {
    private final Image icon;

    public NativeAppInstallAd(CharSequence headline, CharSequence body, CharSequence callToAction,
                              Image icon, List<Image> images) {
        super(headline, body, callToAction, images);
        this.icon = icon;
    }

    public Image getIcon() {
        return icon;
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
