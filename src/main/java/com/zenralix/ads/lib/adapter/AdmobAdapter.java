package com.zenralix.ads.lib.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.zenralix.ads.lib.utils.AdException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ads.AbsAdLoader;
import app.ads.AdmobNativeAd;
import app.ads.AdNetworkCallback;
import app.ads.AdReporter;
import app.ads.ErrorHolder;

/**
 * Adapter for AdMob native ads: loadAds reads the unit id and counts from extras and starts one
 * AdMob request per expected ad.
 */
public final class AdmobAdapter {

    /**
     * 异常类
     */
    public static class AmAdException extends AdException {
        /**
         * Kept as a field only; the constructor passes just the message to AdException, so this
         * value does not reach the superclass.
         */
        private int failCode = 30000;

        public AmAdException(String message) {
            super(message);
        }
    }

    /**
     * admob条目请求回调
     */
    public static final class AdmobAdLoader extends AbsAdLoader<AdmobNativeAd>
            implements NativeAppInstallAd.OnAppInstallAdLoadedListener,
            NativeContentAd.OnContentAdLoadedListener {
        /**
         * One loader receives the callbacks of every AdLoader built in loadAds, so a single
         * instance collects up to expectCount results.
         */
        public AdmobAdLoader(int pageId, String placementId, AdNetworkCallback<AdmobNativeAd> callback, int expectCount, Context context) {
            super(pageId, placementId, callback, expectCount, context);
        }

        @Override
        public void onContentAdLoaded(NativeContentAd nativeContentAd) {
            Log.d("ps-ad", "onContentAdLoaded " + nativeContentAd + " load time " + getLoadTime());
            if (nativeContentAd != null) {
                AdReporter.getInstance().reportAdmobLoaded("content", pageId, getLoadTime(), true, 0);
                List<AdmobNativeAd> ads = new ArrayList<>();
                AdmobNativeAd ad = new AdmobNativeAd(nativeContentAd);
                // A content ad with an empty title is reported as an error rather than delivered,
                // so callers never get an untitled content ad.
                if (TextUtils.isEmpty(ad.getTitle())) {
                    notifyError(new AmAdException("admob ad error unknown reasion"));
                } else {
                    ads.add(ad);
                    notifyLoaded(ads);
                }
            } else {
                notifyError(new AmAdException("admob ad error unknown reasion"));
            }
        }

        /**
         * Unlike content ads, app-install ads are delivered without a title check.
         */
        @Override
        public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
            Log.d("ps-ad", "onAppInstallAdLoaded " + nativeAppInstallAd + " load time " + getLoadTime());
            if (nativeAppInstallAd != null) {
                AdReporter.getInstance().reportAdmobLoaded("app", pageId, getLoadTime(), true, 0);
                List<AdmobNativeAd> ads = new ArrayList<>();
                ads.add(new AdmobNativeAd(nativeAppInstallAd));
                notifyLoaded(ads);
            } else {
                notifyError(new AmAdException("admob ad error unknown reasion"));
            }
        }

        /**
         * Shared by all AdLoader builders in loadAds, so each failed request reports once and
         * calls notifyError once.
         */
        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("ps-ad", "onAdFailedToLoad " + errorCode + " load time " + getLoadTime());
                // The ad type is unknown on failure, so an empty string is passed where the loaded
                // paths pass "content" or "app".
                AdReporter.getInstance().reportAdmobLoaded("", pageId, getLoadTime(), false, errorCode);
                AdReporter reporter = AdReporter.getInstance();
                Map<String, String> record = new HashMap<>();
                record.put("eventType", "61");
                record.put("pageId", String.valueOf(pageId));
                record.put("amErrCode", String.valueOf(errorCode));
                record.put("adMobUnitId", placementId);
                record.put("category", "amRecords");
                // Event type "61" plus the unit id marks this record as an AdMob load failure; the
                // Facebook adapter uses "51" for its failures.
                reporter.logger.recordAdmobEvent(record);
                notifyError(new AmAdException("admob ad error  errorCode : " + errorCode));
            }
        };
    }

    /**
     * 请求分发
     */
    public final AbsAdLoader<AdmobNativeAd> loadAds(final Context context, Bundle extras, AdNetworkCallback<AdmobNativeAd> callback) {
        // An empty or absent unit id fails fast with code 30000 before any handler work is queued.
        final String placementId = extras.getString("key_admob_unit");
        if (TextUtils.isEmpty(placementId)) {
            throw new AdException("no admob placement id", 30000);
        }
        int pageId = extras.getInt("key_page_id", 0);
        // Defaults to 1; a value of zero or less queues no request and returns a loader that never
        // hears from AdMob.
        final int expectCount = extras.getInt("key_expected_count", 1);
        // Builds and loads run on the main looper; here they are posted rather than run inline.
        Handler handler = new Handler(context.getMainLooper());
        final ErrorHolder<AdException> errorHolder = new ErrorHolder<>();
        final AdmobAdLoader adLoader = new AdmobAdLoader(pageId, placementId, callback, expectCount, context);
        for (int i = 0; i < expectCount; i++) {
            // The application context is used so the builder holds no reference to an Activity
            // passed in as context.
            final AdLoader.Builder builder = new AdLoader.Builder(context.getApplicationContext(), placementId);
            builder.withAdListener(adLoader.adListener);
            builder.forAppInstallAd(adLoader);
            builder.forContentAd(adLoader);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        builder.build().loadAd(new AdRequest.Builder().build());
                        Log.d("ps-ad", "try to load one AmNativeAd");
                    } catch (Exception e) {
                        errorHolder.error = new AdException(e);
                        adLoader.notifyError(errorHolder.error);
                    }
                }
            });
        }
        // The posted runnables usually have not run yet when this check runs, so it only sees
        // errors set synchronously; later load exceptions reach the caller through the loader.
        if (errorHolder.error != null) {
            throw errorHolder.error;
        }
        return adLoader;
    }
}
