package com.zenralix.ads.lib.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.zenralix.ads.lib.utils.AdException;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ads.AbsAdLoader;
import app.ads.AdNetworkCallback;
import app.ads.AdReporter;
import app.ads.ErrorHolder;
import app.ads.FacebookNativeAd;

/**
 * Adapter for Facebook Audience Network native ads, mirroring the AdMob adapter: one NativeAd load
 * per expected ad, all reporting to one loader.
 */
public final class FacebookAdapter {
    /**
     * 异常类
     */
    public static class FbAdException extends AdException {
        /**
         * Declared but never assigned here; the error details are folded into the message instead.
         */
        private AdError adError;

        public FbAdException(String message) {
            super(message, 30000);
        }
    }

    /**
     * facebook条目请求回调
     */
    public static final class FacebookAdLoader extends AbsAdLoader<FacebookNativeAd>
            implements AdListener {
        public FacebookAdLoader(int pageId, String placementId, AdNetworkCallback<FacebookNativeAd> callback, int expectCount, Context context) {
            super(pageId, placementId, callback, expectCount, context);

        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // adError is dereferenced here before the null check below, so the else branch is
            // reached only if this log line does not throw.
            Log.d("ps-ad", "onError " + adError.getErrorMessage() + "load time " + getLoadTime());
            if (adError != null) {
                AdReporter.getInstance().reportFacebookLoaded(adError, pageId, getLoadTime(), false);
                AdReporter reporter = AdReporter.getInstance();
                Map<String, String> record = new HashMap<>();
                // Event type "51" with the placement id marks a Facebook load failure record.
                record.put("eventType", "51");
                record.put("pageId", String.valueOf(pageId));
                record.put("fbErrCode", String.valueOf(adError.getErrorCode()));
                record.put("fbPlacementId", placementId);
                record.put("category", "fbRecords");
                reporter.logger.recordFacebookEvent(record);
                notifyError(new FbAdException("fb ad error  fb errorcode : " + adError.getErrorCode() + " fb errorMessage" + adError.getErrorMessage()));
            } else {
                notifyError(new FbAdException("fb ad error unknown reasion"));
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            Log.d("ps-ad", "onAdLoaded " + ad + " load time " + getLoadTime());
            // Only NativeAd instances are wrapped; any other Ad type counts as an error.
            if (ad != null && ad instanceof NativeAd) {
                AdReporter.getInstance().reportFacebookLoaded(null, pageId, getLoadTime(), true);
                List<FacebookNativeAd> ads = new ArrayList<>();
                ads.add(new FacebookNativeAd((NativeAd) ad));
                notifyLoaded(ads);
            } else {
                notifyError(new FbAdException("fb ad error unknown reasion"));
            }
        }

        /**
         * Intentionally empty; clicks are tracked through AbsNativeAd listeners rather than here.
         */
        @Override
        public void onAdClicked(Ad ad) {

        }
    }

    /**
     * 请求分发
     */
    public final AbsAdLoader<FacebookNativeAd> loadAds(final Context context, Bundle extras, AdNetworkCallback<FacebookNativeAd> callback) {
        final String placementId = extras.getString("key_facebook_placement_id");
        if (TextUtils.isEmpty(placementId)) {
            throw new AdException("no fb placement id", 30000);
        }
        int pageId = extras.getInt("key_page_id", 0);
        // Defaults to 1; zero or negative queues no loads.
        final int expectCount = extras.getInt("key_expected_count", 1);
        Handler handler = new Handler(context.getMainLooper());
        final ErrorHolder<AdException> errorHolder = new ErrorHolder<>();
        final FacebookAdLoader fbAdLoader = new FacebookAdLoader(pageId, placementId, callback,
                expectCount, context);
        for (int i = 0; i < expectCount; i++) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A new NativeAd is created per posted task so each of the expectCount
                        // requests is independent; ICON and IMAGE are cached before onAdLoaded
                        // fires.
                        NativeAd fbad = new NativeAd(context.getApplicationContext(), placementId);
                        fbad.setAdListener(fbAdLoader);
                        fbad.loadAd(EnumSet.of(NativeAd.MediaCacheFlag.ICON, NativeAd.MediaCacheFlag.IMAGE));
                        Log.d("ps-ad", "try to load one FbNativeAd");
                    } catch (Exception e) {
                        errorHolder.error = new AdException(e);
                        fbAdLoader.notifyError(errorHolder.error);
                    }
                }
            });
        }
        // Checked before the posted tasks run, so load exceptions thrown later on the main thread
        // are not rethrown here; they reach the caller through the loader.
        if (errorHolder.error != null) {
            throw errorHolder.error;
        }
        return fbAdLoader;
    }
}
