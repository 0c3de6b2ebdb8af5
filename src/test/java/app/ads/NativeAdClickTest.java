package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.strek.wp.theme.R;
import com.zenralix.ads.lib.formats.AbsNativeAd;
import com.zenralix.ads.lib.model.PsSeverProducer;
import com.zenralix.ads.lib.ui.GPForwardActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Collections;

import standin.StandInServer;

/**
 * A click on a native ad reaches the store through GPForwardActivity and the resolver.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdClickTest {
    private Application context;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        context = RuntimeEnvironment.getApplication();
        PackageInfo store = new PackageInfo();
        // The store app has to appear installed for the resolved link to target it by package.
        store.packageName = "com.android.vending";
        shadowOf(context.getPackageManager()).installPackage(store);
    }

    private static String clickUrl(String pkg) {
        // The sub=home query should come back as the referrer of the resolved link.
        return StandInServer.BASE_URL + "/click/" + pkg + "?sub=home";
    }

    /**
     * Opens GPForwardActivity as a click would and waits for what it starts next.
     */
    private Intent forward(String pkg, String clickUrl) throws InterruptedException {
        // This starts GPForwardActivity as a click would; the intent it starts is built into the
        // activity below.
        GPForwardActivity.startForward(context, "Weather", null, clickUrl, 1, pkg, AbsNativeAd.toRecordInfo(null));
        GPForwardActivity activity = Robolectric.buildActivity(GPForwardActivity.class,
                shadowOf(context).getNextStartedActivity()).setup().get();
        final Intent[] started = new Intent[1];
        // Resolving runs on the network, so the looper is idled until the next activity starts.
        PlacementPolicyManagerTest.idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void clickOpensTheStoreWithTheResolvedLink() throws Exception {
        PsSeverProducer.Offer offer = JSON.parseObject("{\"title\":\"Weather Now\",\"pkgName\":\"com.standin.offer.weather\","
                + "\"offerResolveTimeout\":10000,\"clickUrls\":[{\"clickUrl\":\"" + clickUrl("com.standin.offer.weather")
                + "\"}]}", PsSeverProducer.Offer.class);
        OfferNativeAd ad = new AdItemNativeAd(offer, context, 101);
        FrameLayout container = new FrameLayout(context);
        ViewGroup view = (ViewGroup) ad.renderAdView(context, container);
        // Child 1 of the rendered ad view holds the title.
        assertEquals("Weather Now", ((TextView) view.getChildAt(1)).getText().toString());
        // Rendering counts as the impression.
        assertTrue(ad.impressionTime > 0);

        view.performClick();
        assertTrue(ad.clickTime > 0);
        Intent forward = shadowOf(context).getNextStartedActivity();
        assertEquals(Collections.singletonList(clickUrl("com.standin.offer.weather")),
                forward.getStringArrayListExtra("extra_click_url"));
        GPForwardActivity activity = Robolectric.buildActivity(GPForwardActivity.class, forward).setup().get();
        final Intent[] started = new Intent[1];
        PlacementPolicyManagerTest.idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // The referrer is URL-encoded: sub=home becomes sub%3Dhome.
        assertEquals(Uri.parse("market://details?id=com.standin.offer.weather&referrer=sub%3Dhome"), started[0].getData());
        assertEquals("com.android.vending", started[0].getPackage());
    }

    @Test
    public void linkForAnotherPackageGivesThePlainDetailsLink() throws Exception {
        Intent store = forward("com.standin.mine", clickUrl("com.standin.other"));
        // A link that resolves to another package is dropped in favour of the plain details link.
        assertEquals(Uri.parse("market://details?id=com.standin.mine"), store.getData());
    }

    @Test
    public void offlineOpensTheDetailsLinkAtOnce() throws Exception {
        // No active network makes the activity skip resolving.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent store = forward("com.standin.mine", clickUrl("com.standin.mine"));
        assertEquals(Uri.parse("market://details?id=com.standin.mine"), store.getData());
        // The offline link is not tied to the store app's package.
        assertNull(store.getPackage());
    }

    @Test
    public void pastItsTimeOutItAsksToRetryAndFinishes() throws Exception {
        // A listener that never answers, with backlog 1, keeps the request open until it times
        // out.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            GPForwardActivity.startForward(context, "Weather", null, "http://127.0.0.1:" + silent.getLocalPort() + "/",
                    1, "com.standin.mine", AbsNativeAd.toRecordInfo(null));
            GPForwardActivity activity = Robolectric.buildActivity(GPForwardActivity.class,
                    shadowOf(context).getNextStartedActivity()).setup().get();
            // 16 s of main-looper time passes while the request stays open.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
            assertTrue(activity.isFinishing());
            assertEquals(context.getString(R.string.request_failed_retry), ShadowToast.getTextOfLatestToast());
        }
    }
}
