/*
 * Loads home screen data and feeds it to a HomeView. HomeCallback creates a HomeDataTask for the
 * TaskLoaderManager. The task sends a JSON request with client, device and installed-package info,
 * blocks for the reply, and parses it into a HomeResponse. onLoadFinished then turns that response
 * into page and theme lists on the view. Two PageAdLoaders, for page ids 101 and 103, have
 * listeners that collect delivered ads into the homeAds and bannerAds sets.
 */
package app.ads;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.RequestFuture;
import com.zenralix.ads.lib.formats.AbsNativeAd;
import com.zenralix.theme.model.HomeRequest;
import com.zenralix.theme.model.HomeResponse;
import com.zenralix.theme.model.PageItem;
import com.zenralix.theme.model.ThemeItem;
import com.strek.wp.theme.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public final class HomePresenter {
    /**
     * Shared by all tasks: resolved from ApiClient on first use and reused by later loads; it
     * stays unset while pickUrl returns empty.
     */
    static String homePageUrl;
    public Context context;
    public HomeContracts.HomeView callback;
    public TaskLoaderManager loader;
    public final PageAdLoader themeAdLoader;
    public PageAdLoader homeAdLoader;
    public NativeAdListener themeAdListener = new NativeAdListener() {
        @Override
        public final void onAdsLoaded(List<AbsNativeAd> list) {
            if (list != null && list.size() > 0) {
                // Ads from this listener go into homeAds; an ad equal to one already held is not
                // added again.
                homeAds.addAll(list);
            }
        }

        @Override
        public final void onAdFailed() {
        }
    };
    public NativeAdListener homeAdListener = new NativeAdListener() {
        @Override
        public final void onAdsLoaded(List<AbsNativeAd> list) {
            if (list != null && list.size() > 0) {
                // Ads from this listener go into bannerAds; an ad equal to one already held is not
                // added again.
                bannerAds.addAll(list);
            }
        }

        @Override
        public final void onAdFailed() {
        }
    };
    public Set<AbsNativeAd> homeAds;
    public Set<AbsNativeAd> bannerAds;
    public AdLoadRequest.Slot homeAdSlot;
    public AdLoadRequest.Slot themeAdSlot;

    public HomePresenter(Context context, HomeContracts.HomeView callback, TaskLoaderManager loaderManager) {
        this.callback = callback;
        this.context = context;
        this.loader = loaderManager;
        this.homeAdLoader = new PageAdLoader(this.context.getApplicationContext(), 101);
        this.themeAdLoader = new PageAdLoader(this.context.getApplicationContext(), 103);
        this.homeAds = new HashSet<>();
        this.bannerAds = new HashSet<>();
        this.homeAdLoader.debugEnabled = true;
    }

    /**
     * All three checks must hold. Evaluation stops at the first false one, so the later checks are
     * skipped when the preference is off.
     */
    public final boolean canShowHomeAd() {
        return PreferenceManager.getInstance().getBoolean("show_home_page_ad") && this.homeAdLoader.canShowAd() && PackageUtils.isParallelReady(this.context);
    }

    public final class HomeCallback implements TaskLoaderManager.Callbacks {
        private Context context;

        public HomeCallback(Context context) {
            this.context = context;
        }

        @Override
        public final BaseLoader createLoader() {
            return new HomeDataTask(this.context);
        }

        @Override
        public final void onLoadFinished(Object data) {
            HomeResponse homeResponse = (HomeResponse) data;
            HomePresenter.this.callback.setRefreshing(false);
            // A null result, which the fetch returns on any failure, or a non-zero status shows
            // four placeholder themes and leaves the page list alone.
            if (homeResponse == null || homeResponse.status != 0) {
                HomePresenter.this.callback.showThemes(placeholderThemes());
                return;
            }
            // An update dialog is shown when latestVersionCode is greater than 17; the rest of the
            // response is still applied.
            if (17 < homeResponse.latestVersionCode) {
                HomePresenter.this.callback.showUpdateDialog();
            }
            if (!(homeResponse.pages == null || homeResponse.pages.pageUrls == null || homeResponse.pages.pageUrls.size() <= 0)) {
                List<PageItem> list = new ArrayList<>();
                // The default page comes first, so the count is the URL count plus one; three URLs
                // give a page count of 4.
                list.add(new PageItem(R.drawable.default_page));
                for (String pageUrl : homeResponse.pages.pageUrls) {
                    list.add(new PageItem(pageUrl));
                }
                HomePresenter.this.callback.showPages(list);
                HomePresenter.this.callback.setPageCount(list.size());
            }
            // Missing or empty themes fall back to the same placeholders used on failure.
            if (homeResponse.themes == null || homeResponse.themes.size() <= 0) {
                HomePresenter.this.callback.showThemes(placeholderThemes());
            } else {
                HomePresenter.this.callback.showThemes(homeResponse.themes);
            }
        }

        /**
         * Builds four items titled with the come_in_soon string, each with onGp set to false.
         */
        private List<ThemeItem> placeholderThemes() {
            List<ThemeItem> themes = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                ThemeItem themeItem = new ThemeItem(this.context.getResources().getString(R.string.come_in_soon));
                themeItem.onGp = false;
                themes.add(themeItem);
            }
            return themes;
        }
    }

    static final class HomeDataTask extends ContextLoader {

        public HomeDataTask(Context context) {
            super(context);
        }

        @Override
        public final Object loadInBackground() {
            return fetchHomeResponse();
        }

        private HomeResponse fetchHomeResponse() {
            // Resolved on first use. An empty result is tried again on the next call, because the
            // field stays empty.
            if (TextUtils.isEmpty(homePageUrl)) {
                homePageUrl = ApiClient.pickUrl(this.context, "home_page");
            }
            // With no URL, no request is sent and null is returned as a failure.
            if (TextUtils.isEmpty(homePageUrl)) {
                return null;
            }
            HomeResponse homeResponse;
            try {
                RequestFuture<JSONObject> future = RequestFuture.newFuture();
                Context context = this.context;
                HomeRequest homeRequest = new HomeRequest();
                homeRequest.clientInfo = DeviceInfoProvider.getClientInfo(context);
                homeRequest.deviceInfo = DeviceInfoProvider.getDeviceInfo(context);
                homeRequest.osPkgs = PackageUtils.getNonSystemPackages(context);
                EncryptedJsonRequest encryptedJsonRequest = new CachedJsonRequest(homePageUrl, homeRequest.toJson(), future, future);
                // Tying the future to the request lets a cancel on the future cancel the request
                // too.
                future.setRequest(encryptedJsonRequest);
                // Each attempt times out after 8000 ms, with one retry and a backoff multiplier of
                // 1.0.
                encryptedJsonRequest.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1.0f));
                encryptedJsonRequest.setShouldCache(true);
                encryptedJsonRequest.setTag(this);
                VolleyHolder.getRequestQueue().add(encryptedJsonRequest);
                // Blocks the calling thread for up to 8000 ms; a timeout throws and lands in the
                // catch below.
                JSONObject json = future.get(8000, TimeUnit.MILLISECONDS);
                if (json != null) {
                    homeResponse = JSON.parseObject(json.toString(), HomeResponse.class);
                } else {
                    homeResponse = null;
                }
                return homeResponse;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
