// Stands in for the Google Mobile Ads SDK's AdLoader (com.google.android.gms.ads.AdLoader), which
// is not available to this build. There is no ad service behind it: a load answers "no fill"
// unless a test has queued an ad with deliverNext.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.LinkedList;

public class AdLoader {
    private static final LinkedList<NativeAd> pending = new LinkedList<>();

    private final AdListener adListener;
    private final NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
    private final NativeContentAd.OnContentAdLoadedListener contentListener;

    private AdLoader(Builder builder) {
        adListener = builder.adListener;
        appInstallListener = builder.appInstallListener;
        contentListener = builder.contentListener;
    }

    /**
     * For tests: the next load, by any AdLoader, delivers this ad instead of failing.
     */
    public static void deliverNext(NativeAd ad) {
        synchronized (pending) {
            pending.add(ad);
        }
    }

    /**
     * Answers on the main looper, after this call returns: the queued ad goes to the listener for
     * its format; with no queued ad (or no listener for its format) the ad listener hears
     * onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL).
     */
    public void loadAd(AdRequest request) {
        final NativeAd ad;
        synchronized (pending) {
            ad = pending.poll();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ad instanceof NativeAppInstallAd && appInstallListener != null) {
                    appInstallListener.onAppInstallAdLoaded((NativeAppInstallAd) ad);
                } else if (ad instanceof NativeContentAd && contentListener != null) {
                    contentListener.onContentAdLoaded((NativeContentAd) ad);
                } else if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public static class Builder {
        private AdListener adListener;
        private NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
        private NativeContentAd.OnContentAdLoadedListener contentListener;

        /**
         * The context and ad unit id would address the ad service; there is none here.
         */
        public Builder(Context context, String adUnitId) {
            if (context == null || adUnitId == null) {
                throw new IllegalArgumentException("context and ad unit id are required");
            }
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            appInstallListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            contentListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
