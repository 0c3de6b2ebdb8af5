package com.zenralix.ads.lib.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenralix.ads.lib.model.PsDevInfo;
import com.zenralix.ads.lib.model.PsSeverProducer;
import com.zenralix.ads.lib.model.SeverAdRequest;
import com.zenralix.ads.lib.utils.AdException;

import java.util.ArrayList;
import java.util.List;

import app.ads.AbsAdLoader;
import app.ads.AdLoadTask;
import app.ads.AdNetworkCallback;
import app.ads.ApiClient;
import app.ads.DeviceInfoProvider;
import app.ads.NetworkUtils;
import app.ads.OfferNativeAd;
import app.ads.PsSeverRequest;
import app.ads.SdkContext;
import app.ads.VolleyHolder;

/**
 * Adapter for the PS server offers, requested over Volley instead of a third-party SDK.
 */
public final class PsSeverAdapter {
    /**
     * 异常类
     */
    public static class PsSeverNativeAdException extends AdException {
        public PsSeverNativeAdException() {
        }

        public PsSeverNativeAdException(String msg) {
            super(msg, 30000);
        }
    }
    /**
     * Shared across instances; once filled from config it is reused and never re-read while
     * non-empty.
     */
    public static String serverUrl = "";

    public final AdLoadTask<OfferNativeAd> loadAds(Context context, Bundle extras, AdNetworkCallback<OfferNativeAd> callback) {
        PsSeverAdLoader psadloader = null;
        int pageId = extras.getInt("key_page_id", 0);
        int expectCount = extras.getInt("key_expected_count", 1);
        // Falls back to the stored config value only while the URL is still empty.
        if (TextUtils.isEmpty(serverUrl)) {
            serverUrl = ApiClient.pickUrl(context, "ps_offer");
        }
        // With no URL no loader is created and loadAds returns null, so callers must handle a null
        // task.
        if (TextUtils.isEmpty(serverUrl)) {
            // 没有server地址时不创建请求，返回null
        } else {
            psadloader = new PsSeverAdLoader(pageId, callback, expectCount, context);
            //构建广告请求
            SeverAdRequest request = new SeverAdRequest();
            //设置广告请求基本信息
            request.setClientInfo(DeviceInfoProvider.getClientInfo(context));
            //设置手机信息
            request.setDeviceInfo(DeviceInfoProvider.getDeviceInfo(context));
            //PS SDK版本设置
            PsDevInfo psDevInfo = new PsDevInfo();
            psDevInfo.setVersionName(SdkContext.getInstance().versionName);
            request.setPsDevInfo(psDevInfo);
            //设置广告位
            request.setPageId(pageId);
            // PS服务请求接口
            for (int i = 0; i < expectCount; i++) {
                // Each request posts the same JSON body built once above; the loader is both
                // success and error listener.
                PsSeverRequest psSeverRequest = new PsSeverRequest(serverUrl, request.toJson(), psadloader, psadloader, (byte) 0);
                // 8-second timeout, one retry, backoff multiplier 1, so a failing request can take
                // roughly 16 seconds in total.
                psSeverRequest.setRetryPolicy(new DefaultRetryPolicy(8 * 1000, 1, 1));
                psSeverRequest.setShouldCache(true);
                // Tagged with this adapter so all requests from it can be cancelled together
                // through Volley.
                psSeverRequest.setTag(this);
                VolleyHolder.getRequestQueue().add(psSeverRequest);
            }
        }
        return psadloader;
    }

    public static final class PsSeverAdLoader extends AbsAdLoader<OfferNativeAd> implements Response.Listener, Response.ErrorListener {
        /**
         * Duplicates the pageId passed to the superclass so the offer ad can be created with it.
         */
        private int pageId;
        private Context context;

        public PsSeverAdLoader(int pageId, AdNetworkCallback<OfferNativeAd> callback, int expectCount, Context context) {
            // Passes null as placementId, since server offers have no network placement.
            super(pageId, null, callback, expectCount, context);
            this.context = context;
            this.pageId = pageId;
        }

        @Override
        public void onResponse(Object response) {
            JSONObject json = (JSONObject) response;
            try {
                PsSeverProducer.PSAdRep serverRes = JSON.parseObject(json.toJSONString(), PsSeverProducer.PSAdRep.class);
                if (serverRes != null && serverRes.getOffer() != null) {
                    List<OfferNativeAd> ads = new ArrayList<>();
                    Log.d("ps-ad", "Ps Sever : " + serverRes.getOffer().getTitle());
                    // Offers without a title or package name are rejected, and so are offers whose
                    // package is already installed.
                    if (TextUtils.isEmpty(serverRes.getOffer().getTitle()) || TextUtils.isEmpty(serverRes.getOffer().getPkgName()) ||
                            NetworkUtils.getPackageInfo(context, serverRes.getOffer().getPkgName()) != null) {
                        notifyError(new PsSeverNativeAdException("ps ad error unknown reasion"));
                    } else {
                        ads.add(new OfferNativeAd(serverRes.getOffer(), this.context, pageId));
                        notifyLoaded(ads);
                    }
                } else {
                    notifyError(new PsSeverNativeAdException("ps ad error unknown reasion"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                notifyError(new PsSeverNativeAdException(e.getMessage()));
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d("ps-ad", "onErrorResponse " + error + " load time " + getLoadTime());
            if (error != null) {
                notifyError(new PsSeverNativeAdException(error.getMessage()));
            } else {
                notifyError(new PsSeverNativeAdException("ps ad error unknown reasion"));
            }
        }
    }
}
