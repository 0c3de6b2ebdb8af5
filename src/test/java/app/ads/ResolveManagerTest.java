package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import standin.StandInServer;

/**
 * The click resolver follows the stand-in server's redirects to the store link.
 */
@RunWith(RobolectricTestRunner.class)
public class ResolveManagerTest {
    /**
     * Holds cacheHit, uri, clickUrl and success, in that order.
     */
    private Object[] result;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
    }

    private ResolveRequest resolve(long cacheDuration, String... urls) throws InterruptedException {
        ResolveRequest request = new ResolveRequest();
        request.packageName = "com.standin.offer.weather";
        request.cacheDuration = cacheDuration;
        request.addUrls(Arrays.asList(urls));
        // Cleared so that the wait ends only on this call's answer.
        result = null;
        request.callback = (r, cacheHit, uri, clickUrl, success) -> result = new Object[]{cacheHit, uri, clickUrl, success};
        ResolveManager.getInstance(RuntimeEnvironment.getApplication()).resolve(request);
        PlacementPolicyManagerTest.idleUntil(() -> result != null);
        return request;
    }

    @Test
    public void clickUrlResolvesToTheStoreLinkAndIsReused() throws Exception {
        String click = StandInServer.BASE_URL + "/click/com.standin.offer.weather?pid=theme_install&android_id=a1";
        ResolveRequest request = resolve(60000, click);
        // The click URL's query becomes the referrer, percent-encoded:
        // pid=theme_install&android_id=a1 turns into pid%3Dtheme_install%26android_id%3Da1.
        assertEquals(Uri.parse("market://details?id=com.standin.offer.weather&referrer=pid%3Dtheme_install%26android_id%3Da1"), result[1]);
        assertEquals(click, result[2]);
        assertEquals(true, result[3]);
        assertTrue(request.state.packageMatched);
        assertEquals("pid=theme_install&android_id=a1", request.state.referrer);
        assertEquals(false, result[0]);

        // The same URL within the 60 s cacheDuration is answered from cache.
        resolve(60000, click);
        assertEquals(true, result[0]);
    }

    @Test
    public void failingUrlIsPassedOverAndAloneEndsInAnError() throws Exception {
        String missing = StandInServer.BASE_URL + "/missing";
        // With cacheDuration 0 nothing is reused. /missing is skipped and the second URL resolves,
        // but to another package, so packageMatched stays false.
        ResolveRequest request = resolve(0, missing, StandInServer.BASE_URL + "/click/com.standin.other");
        assertEquals(true, result[3]);
        assertFalse(request.state.packageMatched);
        // On its own, /missing yields no uri, no success and ERROR_NOT_STORE.
        request = resolve(0, missing);
        assertNull(result[1]);
        assertEquals(false, result[3]);
        assertEquals(ResolveManager.ERROR_NOT_STORE, request.state.errorCode);
        assertFalse(request.state.success);
    }
}
