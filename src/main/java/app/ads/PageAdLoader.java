/*
 * Loads native ads for one page and decides whether that page may show one. loadAds queues work on
 * the policy manager's shared executor, refreshes the page's policy, then calls loadByAdInfo for
 * each AdInfo of the page's placement. loadByAdInfo takes ads from AdCache or starts one
 * AdLoadTask per ad source, waits on the sources in order and then polls collectDone until ads
 * arrive or time runs out. Found ads are tagged with the page and policy ids, their images may be
 * preloaded, and the request callback runs on the main thread through mainHandler. canShowAd
 * compares last-show times stored in SharedPrefs.
 */
package app.ads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.zenralix.ads.lib.adapter.AdmobAdapter;
import com.zenralix.ads.lib.adapter.FacebookAdapter;
import com.zenralix.ads.lib.adapter.PsSeverAdapter;
import com.zenralix.ads.lib.formats.AbsNativeAd;
import com.zenralix.ads.lib.model.AdInfo;
import com.zenralix.ads.lib.model.AdPolicy;
import com.zenralix.ads.lib.model.PlacementPolicy;
import com.zenralix.ads.lib.utils.AdException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 单个页面的广告加载器
 */
@SuppressWarnings("all")
public final class PageAdLoader {
    /**
     * Used for SharedPrefs, connectivity checks, the adapters and the image loader, including from
     * executor threads.
     */
    public Context context;
    /**
     * Selects the placement policy, must equal an AdCache entry's position for that entry to be
     * reused, and is stamped onto every delivered ad.
     */
    int pageId;

    /**
     * Starts as the manager's policy at construction; loadAds may replace it when it is null or
     * expired.
     */
    AdPolicy policy;

    /**
     * Bound to the main looper, so load callbacks and image requests posted through it run on the
     * main thread.
     */
    Handler mainHandler;

    /**
     * Copied into each delivered ad's hidden flag.
     */
    public boolean debugEnabled = false;

    /**
     * canShowAd reads its policy and pageId; loadAds copies a refreshed policy into it once the
     * placement check passes.
     */
    public ShowFrequencyGate showGate;

    public PageAdLoader(Context context, int pageId) {
        this.context = context;
        this.pageId = pageId;
        // When no policy is held in memory yet, getPolicy reads stored JSON or the bundled default
        // asset on the calling thread.
        policy = PlacementPolicyManager.getInstance(context).getPolicy();
        mainHandler = new Handler(context.getMainLooper());
        showGate = new ShowFrequencyGate(policy, pageId);
    }

    /**
     * 检查当前页面是否满足广告展示频率限制
     */
    public final boolean canShowAd() {
        // Showing is refused only when a live policy has a placement for this page that is
        // disabled; a missing or expired policy, or a missing placement, falls through to the page
        // rules.
        if (showGate != null) {
            ShowFrequencyGate gate = showGate;
            // 策略有效且展示位被禁用时不可展示
            if (gate.policy == null || gate.policy.isExpired() || gate.getPlacementPolicy() == null
                    || gate.getPlacementPolicy().isEnable()) {
                // 这两个页面需同时满足自身展示间隔和与其他广告的展示间隔
                switch (gate.pageId) {
                    // Page 14 needs the own interval since the interstitial show time and the
                    // other interval since both the unlock and application show times; with a
                    // 30000 ms own interval and an interstitial shown 20 s ago, it returns false.
                    // Math.abs also counts a stored time in the future as elapsed distance.
                    case 14:
                        return gate.getPlacementPolicy() != null
                                && Math.abs(System.currentTimeMillis()
                                - SharedPrefs.getInstance(context).getLong("interstitial_ad_last_show_time")) > gate.getMinShowInterval()
                                && Math.abs(System.currentTimeMillis()
                                - SharedPrefs.getInstance(context).getLong("unlock_ad_last_show_time")) > gate.getMinOtherShowInterval()
                                && Math.abs(System.currentTimeMillis()
                                - SharedPrefs.getInstance(context).getLong("application_ad_last_show_time")) > gate.getMinOtherShowInterval();
                    // Same test as page 14 with the roles swapped: the application show time is
                    // held to the own interval, and the unlock and interstitial times to the other
                    // interval.
                    case 20:
                        return gate.getPlacementPolicy() != null
                                && Math.abs(System.currentTimeMillis()
                                - SharedPrefs.getInstance(context).getLong("application_ad_last_show_time")) > gate.getMinShowInterval()
                                && Math.abs(System.currentTimeMillis()
                                - SharedPrefs.getInstance(context).getLong("unlock_ad_last_show_time")) > gate.getMinOtherShowInterval()
                                && Math.abs(System.currentTimeMillis()
                                - SharedPrefs.getInstance(context).getLong("interstitial_ad_last_show_time")) > gate.getMinOtherShowInterval();
                    // Any other page is allowed once the policy check passes, even without a
                    // placement policy.
                    default:
                        return true;
                }
            }
        }
        // Reached only when showGate is null or the live placement is disabled.
        return false;
    }

    /**
     * Returns 0 when no policy is loaded; the id goes into the load reports and each ad's extras.
     */
    final int getPolicyId() {
        int policyId = 0;
        AdPolicy appPolicy = policy;
        if (appPolicy != null) {
            policyId = appPolicy.getPolicyId();
        }
        return policyId;
    }

    final PlacementPolicy getPlacementPolicy() {
        // Null when no policy is loaded, which loadAds treats as a failed load.
        return policy != null ? policy.getPlacementPolicy(pageId) : null;
    }

    /**
     * 加载缓存中的广告
     */
    private List<AbsNativeAd> loadCachedAds(int adSource, int expectedCount) {
        List<AbsNativeAd> cachedAds = new ArrayList<>();

        // Walks AdCache in its own order and keeps entries of this source and page until
        // expectedCount is used up; with expectedCount 2 and three matches, two are returned.
        // Because the count is checked after each entry, a count of 0 or less still returns at
        // most one ad.
        List<AbsNativeAd> ads = AdCache.getInstance().getAds();

        for (AbsNativeAd ad : ads) {
            if (ad.getAdSource() == adSource && ad.getPosition() == this.pageId) {
                cachedAds.add(ad);
                expectedCount--;
            }
            if (expectedCount <= 0) {
                break;
            }
        }

        return cachedAds;
    }

    /**
     * 加载广告数据，直接与网络层交互
     */
    final List<AbsNativeAd> loadByAdInfo(final AdInfo adInfo, AdLoadRequest loadRequest, int expectedCount) {

        Log.d("ps-ad", "loadByAdInfo ==================== pageId : "+pageId);

        // loadAds catches this per AdInfo and goes on to the next AdInfo.
        if (adInfo == null)
            throw new AdException("AdInfo can not be null", 20000);

        List<AbsNativeAd> result = new ArrayList<>(expectedCount);
        // One entry per ad source in the AdInfo's order; each holds cached ads, a started task, or
        // neither when starting failed.
        final List<SourceResult> futures = new ArrayList<>();

        // Only the last error is kept, and it is thrown only when no ads were found.
        ErrorHolder<AdException> errorHolder = new ErrorHolder<>();

        long startTime = SystemClock.elapsedRealtime();

        // Every source is started before any is waited on, so the network loads overlap while the
        // check below still follows source order.
        for (int adSource : adInfo.getAdSources()) {
            SourceResult sourceResult = new SourceResult();
            sourceResult.adSource = adSource;

            try {
                // Cached ads for a source take the place of a network load for it.
                final List<AbsNativeAd> ads = loadCachedAds(adSource, expectedCount);

                if (ads.size() > 0) {
                    Log.d("ps-ad", "ad network " + adSource + " has cache");
                    sourceResult.ads.addAll(ads);
                } else {

                    Log.d("ps-ad", "ad network " + adSource + " no cache, load fresh ads");

                    final AdNetworkCallback adCallback = loadRequest.callbacks.get(adSource);

                    Bundle config = new Bundle();
                    config.putInt("key_expected_count", expectedCount);
                    config.putInt("key_page_id", pageId);

                    AdLoadTask adLoadTask = null;
                    // Source codes 2, 3, 4 and 7 each build their own adapter task; any other code
                    // throws, which is recorded while the loop moves on to the next source.
                    switch (adSource) {
                        case 2:
                            adLoadTask = new InhouseAdapter.LoadTask(context, config.getInt("key_page_id", 0),
                                    adCallback, config.getInt("key_expected_count", 1));
                            break;
                        case 3:
                            config.putString("key_facebook_placement_id", adInfo.getFbPlacementId());
                            adLoadTask = new FacebookAdapter().loadAds(context, config, adCallback);
                            break;
                        case 4:
                            config.putString("key_admob_unit", adInfo.getAdMobUnitId());
                            adLoadTask = new AdmobAdapter().loadAds(context, config, adCallback);
                            break;
                        case 7:
                            adLoadTask = new PsSeverAdapter().loadAds(context, config, adCallback);
                            break;
                        default:
                            throw new AdException("unknown ad network", 20000);
                    }

                    sourceResult.future = adLoadTask;

                }

            } catch (AdException e) {
                errorHolder.error = e;
            }

            futures.add(sourceResult);
        }

        if (futures.size() > 0) {
            // The clock restarts here, so per-source wait deadlines and the 10 s polling limit
            // count from after all tasks were started.
            startTime = SystemClock.elapsedRealtime();

            // Tasks already waited on, whether finished or timed out; collectDone rescans all of
            // them so a slow earlier source can still supply the ads later.
            List<AdLoadTask<? extends AbsNativeAd>> checkedTasks = new ArrayList<>();

            // 逐个按照顺序检查广告数据加载状态
            boolean adsLoadSuccess = false;
            // A cached source ends the scan only after every earlier source has been waited on, so
            // an earlier source that returns ads wins over it.
            for (int i = 0; i < futures.size(); i++) {
                SourceResult sourceResult = futures.get(i);

                if (sourceResult.ads.size() > 0) {
                    Log.d("ps-ad", "cache got with network " + sourceResult.adSource);
                    adsLoadSuccess = true;
                    result.addAll(sourceResult.ads);
                    break;
                }

                // Sources whose task could not be created are skipped.
                if (sourceResult.future == null)
                    continue;

                AdLoadTask<? extends AbsNativeAd> adLoadTask = sourceResult.future;

                try {
                    long timeoutMs;
                    // getServerWaitTime(i) acts as a deadline from startTime: with 3000 and 1200
                    // ms already gone the wait is 1800 ms; once the deadline has passed the wait
                    // becomes 6000 ms.
                    timeoutMs = adInfo.getServerWaitTime(i) + startTime - SystemClock.elapsedRealtime();
                    if (timeoutMs <= 0) {
                        timeoutMs = 6000;
                    }
                    Log.d("ps-ad", "network " + sourceResult.adSource + " future wait " + timeoutMs);
                    adLoadTask.waitFor(timeoutMs, TimeUnit.MILLISECONDS);
                    checkedTasks.add(adLoadTask);
                } catch (InterruptedException | ExecutionException e) {
                    errorHolder.error = new AdException(e.getMessage());
                } catch (TimeoutException e) {
                    // A timed-out task is kept so that a later completion can still be collected
                    // while polling.
                    checkedTasks.add(adLoadTask);
                    errorHolder.error = new AdException(e.getMessage());
                } catch (AdException e) {
                    errorHolder.error = e;
                }

                // Any checked task that is done with data can supply the result, not only the one
                // just waited on.
                adsLoadSuccess = collectDone(checkedTasks, result, errorHolder);

                if (adsLoadSuccess) {
                    // 加载成功
                    break;
                }
            }

            // 如果没有可用的广告，继续轮询已检查的广告网络，直到超时
            if (!adsLoadSuccess) {
                // Polls every 300 ms; the 10 s limit includes the waits above, so at least one
                // poll runs even when they already used it up.
                long checkPassedTime = 0;
                while (!adsLoadSuccess) {
                    SystemClock.sleep(300);
                    adsLoadSuccess = collectDone(checkedTasks, result, errorHolder);
                    checkPassedTime = SystemClock.elapsedRealtime() - startTime;

                    if (checkPassedTime >= 10 * 1000)
                        break;
                }
            }
        }

        // Measured from the restarted clock, so it leaves out the time spent starting the tasks.
        long loadPassedTime = SystemClock.elapsedRealtime() - startTime;

        // Only a recorded error triggers the failure report and throw; an empty result with no
        // error, such as tasks that finished with no ads, is returned as an empty list without a
        // report.
        if (result.size() <= 0 && errorHolder.error != null) {
            Log.d("ps-ad", "load exception " + errorHolder.error.getMessage());
            AdReporter reporter = AdReporter.getInstance();
            int policyId = getPolicyId();
            Map<String, String> params = new HashMap<>();
            if (errorHolder.error.getMessage() != null) {
                params.put("exception", errorHolder.error.getMessage());
            }
            params.put("loadTime", String.valueOf(loadPassedTime));
            params.put("pageId", String.valueOf(pageId));
            params.put("policyId", String.valueOf(policyId));
            params.put("result", "false");
            AdReporter.addChannel(params);
            reporter.logger.logEvent("event_ad_info_load", params);
            throw errorHolder.error;
        }

        // One success event is logged for each returned ad.
        for (AbsNativeAd ad : result) {
            AdReporter reporter = AdReporter.getInstance();
            int policyId = getPolicyId();
            Map<String, String> params = new HashMap<>();
            params.put("loadTime", String.valueOf(loadPassedTime));
            params.put("pageId", String.valueOf(pageId));
            params.put("policyId", String.valueOf(policyId));
            params.put("adType", String.valueOf(ad.getAdType().code));
            params.put("adSource", String.valueOf(ad.getAdSource()));
            params.put("adTitle", String.valueOf(ad.getTitle()));
            params.put("result", "true");
            AdReporter.addChannel(params);
            reporter.logger.logEvent("event_ad_info_load", params);
            Log.d("ps-ad", "loadByAdInfo return loadTime " + loadPassedTime + " " + ad.toString() + " title " + ad.getTitle());
        }
        Log.d("ps-ad", "loadByAdInfo return loadTime " + loadPassedTime);

        return result;
    }

    /**
     * Scans in list order, skips unfinished tasks and appends the ads of the first finished task
     * that has any; errors are recorded and the scan continues. Tasks stay in the list, so a
     * finished empty task is read again on each poll.
     */
    private static boolean collectDone(List<AdLoadTask<? extends AbsNativeAd>> tasks, List<AbsNativeAd> ads, ErrorHolder<AdException> errorHolder) {
        boolean adsLoadSuccess = false;

        // 把第一个已完成且有数据的结果添加进广告列表中
        for (AdLoadTask<? extends AbsNativeAd> task : tasks) {
            if (!task.isDone())
                continue;

            try {
                List<? extends AbsNativeAd> adResult = task.getAds();
                if (adResult.size() > 0) {
                    adsLoadSuccess = true;
                    ads.addAll(adResult);
                    break;
                }
            } catch (InterruptedException | ExecutionException e) {
                errorHolder.error = new AdException(e.getMessage());
            } catch (AdException e) {
                errorHolder.error = e;
            }
        }

        return adsLoadSuccess;
    }

    /**
     * 加载广告，进行策略校验等预处理，过程在异步线程执行
     */
    public final void loadAds(final AdLoadRequest loadRequest) {
        // Returns at once; the work runs on the manager's shared executor, and every outcome
        // reaches the caller only through request.callback on the main thread.
        PlacementPolicyManager.getInstance(context).getExecutor().execute(new Runnable() {

            public void run() {
                try {
                    // Locks on the class object, so loads from all PageAdLoader instances run one
                    // at a time while other queued loads hold their executor threads waiting.
                    synchronized (PageAdLoader.this.getClass()) {

                        PageAdLoader pageAdLoader = PageAdLoader.this;
                        final AdLoadRequest request = loadRequest;

                        if (request == null) {
                            // The outer catch handles this, and its notifyLoadError does nothing
                            // for a null request.
                            throw new IllegalArgumentException("load parameter can not be null");
                        }

                        // Being offline posts an error and ends the load.
                        if (!NetworkUtils.isConnected(pageAdLoader.context)) {
                            pageAdLoader.notifyLoadError(request, new AdException("network err", 10000));
                            return;
                        }

                        if (pageAdLoader.policy == null) {
                            // With no policy at all, this blocks on a server fetch. A failure
                            // throws AdException, which the outer catch reports as a failed load.
                            pageAdLoader.policy = PlacementPolicyManager.getInstance(pageAdLoader.context).loadServerPolicySync();
                        } else if (pageAdLoader.policy.isExpired()) {
                            // When the manager's policy is also expired, a refresh is queued and
                            // this load goes on with the expired policy; otherwise the manager's
                            // newer policy is adopted.
                            AdPolicy storedPolicy = PlacementPolicyManager.getInstance(pageAdLoader.context).getPolicy();

                            // 如果已缓存的策略也过期了，则异步刷新
                            if (storedPolicy.isExpired()) {
                                final PlacementPolicyManager manager = PlacementPolicyManager.getInstance(pageAdLoader.context);
                                manager.getExecutor().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            manager.loadServerPolicySync();
                                        } catch (Exception ignored) {
                                        }
                                    }
                                });
                            } else {
                                pageAdLoader.policy = PlacementPolicyManager.getInstance(pageAdLoader.context).getPolicy();
                            }
                        }

                        PlacementPolicy placementPolicy = pageAdLoader.getPlacementPolicy();

                        // A missing placement, a null ad list or a disabled placement ends the
                        // load with AdException code 20000.
                        if (placementPolicy == null || placementPolicy.getAds() == null) {
                            pageAdLoader.notifyLoadError(request, new AdException("placement policy null", 20000));
                            return;
                        } else if (!placementPolicy.isEnable()) {
                            pageAdLoader.notifyLoadError(request, new AdException("placement policy disable", 20000));
                            return;
                        } else {
                            if (pageAdLoader.showGate != null) {
                                // Keeps canShowAd in step with the policy this load used.
                                pageAdLoader.showGate.policy = pageAdLoader.policy;
                            }
                        }

                        // 按顺序遍历所有广告配置进行查询
                        List<AbsNativeAd> ads = new ArrayList<>();
                        // Reported when no AdInfo returns ads and none throws.
                        AdException exception = new AdException("unknown");
                        // Each AdInfo is asked only for what earlier ones did not supply. For
                        // example, with count 3 and 2 returned, the next one is asked for 1;
                        // once the count is met, the remaining AdInfos are not asked.
                        int expectedCount = request.count;
                        for (AdInfo adInfo : pageAdLoader.getPlacementPolicy().getAds()) {
                            try {
                                List<AbsNativeAd> tempAds = pageAdLoader.loadByAdInfo(adInfo, request, expectedCount);
                                if (tempAds.size() > 0) {
                                    ads.addAll(tempAds);
                                    expectedCount -= tempAds.size();
                                    if (expectedCount <= 0) {
                                        break;
                                    }
                                }
                            } catch (AdException e) {
                                // A failing AdInfo does not stop the loop; its error replaces the
                                // previous one and the next AdInfo is tried.
                                exception = e;
                            }
                        }

                        if (ads.size() > 0) {

                            // 预加载
                            try {
                                List<AbsNativeAd.ImageInfo> imageInfos = new ArrayList<>();
                                for (AbsNativeAd ad : ads) {
                                    // Each delivered ad is reset and tagged so later reports can
                                    // tell its page and policy.
                                    ad.setHidden(pageAdLoader.debugEnabled);
                                    ad.resetClickTime();
                                    ad.setPosition(pageAdLoader.pageId);
                                    ad.getExtras().putInt("policyId", pageAdLoader.getPolicyId());
                                    ad.getExtras().putInt("pageId", pageAdLoader.pageId);
                                    // Only these two ad classes have their icon and cover queued
                                    // for preloading.
                                    if (ad instanceof AdItemNativeAd || ad instanceof OfferNativeAd) {
                                        imageInfos.add(ad.getIcon());
                                        imageInfos.add(ad.getCover());
                                    }
                                }

                                // Preloading blocks this thread for up to one second before the
                                // callback is posted.
                                if (imageInfos.size() > 0 && request.preload) {
                                    pageAdLoader.preloadImages(imageInfos);
                                }

                            } catch (Exception ignored) {
                            }

                            // 加载成功
                            pageAdLoader.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on the main thread; without a callback the loaded ads
                                    // are dropped.
                                    if (request != null && request.callback != null) {
                                        request.callback.onAdsLoaded(ads);
                                    }
                                }
                            });
                        } else {
                            // Carries the last AdInfo error, or the "unknown" one when none was
                            // thrown.
                            pageAdLoader.notifyLoadError(request, exception);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any other exception, including a failed policy fetch, ends as a failed load.
                    notifyLoadError(loadRequest, new AdException(e));
                }
            }
        });
    }

    final void notifyLoadError(final AdLoadRequest request, AdException error) {
        // The callback learns only that loading failed; nothing runs when the request or its
        // callback is null.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (request != null && request.callback != null) {
                    request.callback.onAdFailed();
                }
            }
        });
    }

    /**
     * 预加载图片到缓存中
     *
     * @param imageInfos 图片信息列表
     */
    final void preloadImages(List<AbsNativeAd.ImageInfo> imageInfos) {
        if (imageInfos.size() == 0)
            return;

        // One count per image; each counts down on an error or on the response that carries a
        // bitmap.
        final CountDownLatch latch = new CountDownLatch(imageInfos.size());
        for (final AbsNativeAd.ImageInfo info : imageInfos) {
            // Posted to the main thread because Volley's ImageLoader.get must be called there.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    VolleyHolder.init(context);
                    VolleyHolder.getImageLoader().get(info.url, new ImageLoader.ImageListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            latch.countDown();
                        }

                        @Override
                        public void onResponse(ImageLoader.ImageContainer container,
                                               boolean isFromMemCache) {
                            if (container != null && !TextUtils.isEmpty(container.getRequestUrl())
                                    && container.getBitmap() != null) {
                                if (VolleyHolder.imageCache == null) {
                                    throw new IllegalStateException("ImageLoader not initialized");
                                }
                                // Stores the bitmap in the shared image cache under its request
                                // URL so later loads can find it.
                                VolleyHolder.imageCache.cacheBitmap(container.getRequestUrl(), container.getBitmap());
                                // ImageLoader answers at once without a bitmap while the image is
                                // still loading; only the answer that carries it counts.
                                latch.countDown();
                            }
                        }
                    }, info.width, info.height);
                }
            });
        }

        try {
            // Waits at most one second and then returns whether or not every image arrived; since
            // it blocks, it has to run off the main thread, as it does from loadAds.
            latch.await(1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Per-source slot used only inside loadByAdInfo.
     */
    private static final class SourceResult {
        int adSource;
        AdLoadTask<? extends AbsNativeAd> future;
        List<AbsNativeAd> ads = new ArrayList<>();
    }
}
