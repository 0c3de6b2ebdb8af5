package app.ads;

import android.content.Context;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Adapter for the maker's own (in-house) ads, served in the PS offer shape from the
 * "inhouse_ads" api.
 */
public final class InhouseAdapter {
    /**
     * Filled on the first load and reused while non-empty.
     */
    static String serverUrl = "";

    /**
     * Starts count requests at once; each answer is one in-house item or an error. Items whose
     * package is installed, or that repeat a package already delivered, count as errors.
     */
    public static final class LoadTask extends AbsAdLoader<AdItemNativeAd>
            implements Response.Listener<JSONObject>, Response.ErrorListener {
        /**
         * Packages this task has already handed on. The set is per task, so two tasks can still
         * deliver the same package.
         */
        private final Set<String> deliveredPkgs = new HashSet<>();

        /**
         * Blocks while the api url is picked, so it must not run on the main thread. Throws
         * AdException when there is no url.
         */
        public LoadTask(Context context, int pageId, AdNetworkCallback<AdItemNativeAd> callback, int count) {
            super(pageId, null, callback, count, context);
            // The url is picked once and shared by all later tasks. An empty pick is not kept, so
            // the next task tries again.
            if (TextUtils.isEmpty(serverUrl)) {
                serverUrl = ApiClient.pickUrl(context, "inhouse_ads");
            }
            if (TextUtils.isEmpty(serverUrl)) {
                // Thrown before any request is queued, so this task sends nothing.
                throw new AdException("no inhouse ads url", 30000);
            }
            SeverAdRequest request = new SeverAdRequest();
            request.setClientInfo(DeviceInfoProvider.getClientInfo(context));
            request.setDeviceInfo(DeviceInfoProvider.getDeviceInfo(context));
            PsDevInfo psDevInfo = new PsDevInfo();
            psDevInfo.setVersionName(SdkContext.getInstance().versionName);
            request.setPsDevInfo(psDevInfo);
            request.setPageId(pageId);
            // One body, built once, serves all count requests.
            String body = request.toJson();
            for (int i = 0; i < count; i++) {
                // Not cached, so the requests are not merged into one answer and each may bring
                // another item.
                PsSeverRequest inhouseRequest = new PsSeverRequest(serverUrl, body, this, this, (byte) 0);
                // The timeout is 8 s with one retry and backoff multiplier 1. The retry also waits
                // 8 s, so one request can take about 16 s before onErrorResponse.
                inhouseRequest.setRetryPolicy(new DefaultRetryPolicy(8 * 1000, 1, 1));
                inhouseRequest.setShouldCache(false);
                // The tag is this task, so queue.cancelAll(this) drops all of its requests that
                // are still pending.
                inhouseRequest.setTag(this);
                VolleyHolder.getRequestQueue().add(inhouseRequest);
            }
        }

        @Override
        public void onResponse(JSONObject json) {
            PsSeverProducer.Offer offer = null;
            try {
                // Mapped through a string into PSAdRep. A parse failure leaves offer null, and the
                // answer then counts as an error.
                PsSeverProducer.PSAdRep rep = JSON.parseObject(json.toJSONString(), PsSeverProducer.PSAdRep.class);
                offer = rep != null ? rep.getOffer() : null;
            } catch (Exception e) {
                Log.d("ps-ad", "inhouse parse error " + e);
            }
            // The add into deliveredPkgs comes last, so a package is recorded only when the offer
            // passed every other check.
            if (offer == null || TextUtils.isEmpty(offer.getTitle()) || TextUtils.isEmpty(offer.getPkgName())
                    || NetworkUtils.getPackageInfo(context, offer.getPkgName()) != null
                    || !deliveredPkgs.add(offer.getPkgName())) {
                notifyError(new AdException("inhouse ad unusable", 30000));
                return;
            }
            Log.d("ps-ad", "inhouse ad : " + offer.getTitle() + " load time " + getLoadTime());
            List<AdItemNativeAd> ads = new ArrayList<>();
            ads.add(new AdItemNativeAd(offer, context, pageId));
            notifyLoaded(ads);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d("ps-ad", "inhouse onErrorResponse " + error + " load time " + getLoadTime());
            // error may be null or have no message; the fixed text then stands in.
            notifyError(new AdException(error != null && error.getMessage() != null
                    ? error.getMessage() : "inhouse ad request failed", 30000));
        }
    }
}
