package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.zenralix.ads.lib.formats.AbsNativeAd;
import com.zenralix.ads.lib.model.AdInfo;
import com.zenralix.ads.lib.model.AdPolicy;
import com.zenralix.ads.lib.model.PsSeverProducer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import standin.StandInServer;

/**
 * Page ad loading over the real adapters against the stand-in server, and the show-frequency gate.
 */
@RunWith(RobolectricTestRunner.class)
public class PageAdLoaderTest {
    /**
     * Synchronized because the logger may be called from the load executor's threads as well as
     * the test thread.
     */
    private final List<Map<String, String>> loadReports = Collections.synchronizedList(new ArrayList<>());
    private Context context;
    private EventSink sink;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        context = RuntimeEnvironment.getApplication();
        // The cached policy is static and the stored JSON outlives a test, so both are cleared.
        // Otherwise one test's policy, or a fetched id 7, would leak into the next.
        PlacementPolicyManager.cachedPolicy = null;
        SharedPrefs.getInstance(context).putString("ad_policy_json", "");
        // Ads cached by an earlier test would be served without loading, as
        // cachedAdsAreServedWithoutLoading shows.
        for (AbsNativeAd ad : AdCache.getInstance().getAds()) {
            AdCache.getInstance().remove(ad);
        }
        // The real logger is kept so that tearDown can put it back and the proxy can forward every
        // call to it.
        sink = AdReporter.getInstance().logger;
        AdReporter.getInstance().logger = (EventSink) Proxy.newProxyInstance(EventSink.class.getClassLoader(),
                new Class<?>[]{EventSink.class}, (proxy, method, args) -> {
                    // args[0] is the event name and args[1] its parameter map. Only load events
                    // are recorded, but every call still reaches the real sink.
                    if ("event_ad_info_load".equals(args[0])) {
                        loadReports.add((Map<String, String>) args[1]);
                    }
                    return method.invoke(sink, args);
                });
    }

    @After
    public void tearDown() {
        // Puts back the statics this class changes; refusedLoadsOnlyFailOnce points serverUrl at a
        // failing path.
        AdReporter.getInstance().logger = sink;
        PlacementPolicyManager.cachedPolicy = null;
        PlacementPolicyManager.serverUrl = "";
    }

    /**
     * A page's policy that never expires, with one ad group of the given sources.
     */
    private static void usePolicy(int pageId, String adSources) {
        // With expireTime Long.MAX_VALUE the policy never counts as expired, so no server fetch
        // replaces it mid-test. adSources is pasted into a JSON array: "3,4,2" becomes [3,4,2].
        PlacementPolicyManager.cachedPolicy = JSON.parseObject("{\"policyId\":5,\"expireTime\":" + Long.MAX_VALUE
                + ",\"policy\":[{\"pageId\":" + pageId + ",\"enable\":true,\"ads\":[{\"adSources\":[" + adSources
                + "],\"serverWaitTime\":[1000,1000,1000],\"adMobUnitId\":\"u\",\"fbPlacementId\":\"p\"}]}]}", AdPolicy.class);
    }

    /**
     * Loads one ad as the home screen does, through BannerAdLoader; waits 15 s at most.
     */
    private AbsNativeAd load(PageAdLoader loader) throws InterruptedException {
        // Single-element arrays let the anonymous listener hand values back to this method.
        final AbsNativeAd[] answer = new AbsNativeAd[1];
        final boolean[] done = new boolean[1];
        // onAdEmpty leaves done false, so an empty answer ends only when idleUntil's 15 s run out,
        // and null is returned.
        BannerAdLoader banner = new BannerAdLoader(context, new BannerAdContracts.BannerAdListener() {
            @Override
            public void onAdEmpty() {
            }

            @Override
            public void onAdReady(AbsNativeAd ad, PageAdLoader pageAdLoader) {
                answer[0] = ad;
                done[0] = true;
            }
        });
        // The banner gets the loader under test in place of its own.
        banner.adLoader = loader;
        loader.loadAds(new AdLoadRequest(1, true, banner));
        PlacementPolicyManagerTest.idleUntil(() -> done[0]);
        return answer[0];
    }

    /**
     * Loads count ads straight through loadAds and gives back every answer the listener heard (a
     * list of ads, or "failed") once the load's worker is done.
     */
    private List<Object> answers(PageAdLoader loader, int count) throws InterruptedException {
        final List<Object> answers = Collections.synchronizedList(new ArrayList<>());
        loader.loadAds(new AdLoadRequest(count, false, new NativeAdListener() {
            @Override
            public void onAdsLoaded(List<AbsNativeAd> ads) {
                answers.add(ads);
            }

            @Override
            public void onAdFailed() {
                answers.add("failed");
            }
        }));
        // The 100 ms sleep lets the load reach the executor first. Before that, an idle executor
        // with an empty queue would end the wait at once. Idling the main looper afterwards
        // delivers listener calls posted there.
        final ThreadPoolExecutor executor = (ThreadPoolExecutor) PlacementPolicyManager.getInstance(context).getExecutor();
        Thread.sleep(100);
        PlacementPolicyManagerTest.idleUntil(() -> executor.getActiveCount() == 0 && executor.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        return answers;
    }

    @Test
    public void homePageGetsTheServerOfferWithItsImages() throws Exception {
        PageAdLoader loader = new PageAdLoader(context, 101);
        AbsNativeAd ad = load(loader);
        assertTrue(ad instanceof OfferNativeAd);
        assertEquals("Puzzle Garden", ad.getTitle());
        assertEquals(101, ad.getPosition());
        assertEquals(loader.getPolicyId(), ad.getExtras().getInt("policyId"));
        assertTrue(VolleyHolder.getImageLoader().isCached(ad.getIcon().url, 0, 0));
        // The first load report must name source 7, the server offer, and succeed.
        assertEquals("7", loadReports.get(0).get("adSource"));
        assertEquals("true", loadReports.get(0).get("result"));
        // The bundled policy it started with is expired, so the server's is fetched meanwhile.
        PlacementPolicyManagerTest.idleUntil(() -> PlacementPolicyManager.cachedPolicy.getPolicyId() == 7);
        assertEquals(7, PlacementPolicyManager.cachedPolicy.getPolicyId());
    }

    @Test
    public void sourcesAreTakenInPriorityOrder() throws Exception {
        usePolicy(20, "3,4,2");
        // Source 3 comes first in priority but gives nothing here. The answer must come from
        // source 4 with the queued AdMob ad.
        AdLoader.deliverNext(new NativeAppInstallAd("Admob title", "body", "Install", null, null));
        AbsNativeAd ad = load(new PageAdLoader(context, 20));
        assertEquals(4, ad.getAdSource());
        assertEquals("Admob title", ad.getTitle());
        assertEquals("20", loadReports.get(0).get("pageId"));
    }

    @Test
    public void cachedAdsAreServedWithoutLoading() throws Exception {
        usePolicy(101, "7");
        PsSeverProducer.Offer offer = JSON.parseObject("{\"title\":\"Cached\",\"pkgName\":\"a.b\",\"iconUrl\":\"" + StandInServer.BASE_URL
                + "/icons/000000.png\",\"banner\":\"" + StandInServer.BASE_URL + "/pages/000000.png\"}", PsSeverProducer.Offer.class);
        OfferNativeAd cached = new OfferNativeAd(offer, context, 101);
        cached.setPosition(101);
        // Fills the ad cache the way a finished home banner load does. The loader must then return
        // this very object.
        new HomeBannerListener(null).onAdsLoaded(Collections.<AbsNativeAd>singletonList(cached));
        assertSame(cached, load(new PageAdLoader(context, 101)));
    }

    @Test
    public void adsPastTheCountEndTheGroupsWithTheAdsFound() throws Exception {
        usePolicy(101, "7");
        // With three identical groups and a count of 1, the cached ad must end the load: one
        // answer holding only that ad, not one per group.
        List<AdInfo> groups = PlacementPolicyManager.cachedPolicy.getPlacementPolicy(101).getAds();
        groups.add(groups.get(0));
        groups.add(groups.get(0));
        PsSeverProducer.Offer offer = JSON.parseObject("{\"title\":\"Cached\",\"pkgName\":\"a.b\"}", PsSeverProducer.Offer.class);
        OfferNativeAd cached = new OfferNativeAd(offer, context, 101);
        cached.setPosition(101);
        new HomeBannerListener(null).onAdsLoaded(Collections.<AbsNativeAd>singletonList(cached));
        List<Object> answers = answers(new PageAdLoader(context, 101), 1);
        assertEquals(Collections.singletonList(Collections.singletonList(cached)), answers);
    }

    @Test
    public void refusedLoadsOnlyFailOnce() throws Exception {
        // Three refusals follow: a disabled page, no policy with a failing fetch, and no network.
        // Each must call onAdFailed exactly once.
        usePolicy(30, "2");
        PlacementPolicyManager.cachedPolicy.getPlacementPolicy(30).setEnable(false);
        assertEquals(Collections.singletonList("failed"), answers(new PageAdLoader(context, 30), 1));

        // A loader with no policy whose fetch fails.
        PlacementPolicyManager.serverUrl = StandInServer.BASE_URL + "/missing";
        PageAdLoader loader = new PageAdLoader(context, 30);
        // With no policy the loader must fetch one, and the fetch at /missing fails.
        loader.policy = null;
        assertEquals(Collections.singletonList("failed"), answers(loader, 1));

        usePolicy(30, "2");
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(Collections.singletonList("failed"), answers(new PageAdLoader(context, 30), 1));
    }

    @Test
    public void unknownSourceIsPassedOver() throws Exception {
        // Source 9 is not known and is skipped, so source 2's AdItemNativeAd answers.
        usePolicy(30, "9,2");
        assertTrue(load(new PageAdLoader(context, 30)) instanceof AdItemNativeAd);
    }

    @Test
    public void allSourcesFailingEndsInOnAdFailed() throws Exception {
        usePolicy(31, "4,3");
        // Neither source 4 nor 3 gives an ad, and the first load report records result "false".
        assertNull(load(new PageAdLoader(context, 31)));
        assertEquals("false", loadReports.get(0).get("result"));
    }

    @Test
    public void showGateKeepsEachPagesIntervals() {
        // Page 14 is held back with the interstitial shown 200 s ago. Page 20 follows the unlock
        // time: 0 lets it show, 60 s ago holds it back. Page 101 shows with an application time of
        // 0 unless its policy is disabled.
        long now = System.currentTimeMillis();
        SharedPrefs prefs = SharedPrefs.getInstance(context);
        prefs.putLong("interstitial_ad_last_show_time", now - 200000);
        prefs.putLong("unlock_ad_last_show_time", 0);
        prefs.putLong("application_ad_last_show_time", 0);
        assertFalse(new PageAdLoader(context, 14).canShowAd());
        assertTrue(new PageAdLoader(context, 20).canShowAd());
        prefs.putLong("unlock_ad_last_show_time", now - 60000);
        assertFalse(new PageAdLoader(context, 20).canShowAd());
        assertTrue(new PageAdLoader(context, 101).canShowAd());
        usePolicy(101, "7");
        PlacementPolicyManager.cachedPolicy.getPlacementPolicy(101).setEnable(false);
        assertFalse(new PageAdLoader(context, 101).canShowAd());
    }
}
