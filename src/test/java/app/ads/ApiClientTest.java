package app.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * The api URL policy: the signed /navi answer of the stand-in server names the URL of each api.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    @Before
    public void startServer() throws Exception {
        StandInServer.start();
        // A /navi answer cached by an earlier pick would hide the one under test.
        VolleyHolder.getRequestQueue().getCache().clear();
    }

    @Test
    public void pickUrlGivesTheServersUrlForTheApi() throws Exception {
        assertEquals(StandInServer.BASE_URL + "/home_page", pickUrl("home_page"));
    }

    @Test
    public void signatureThatDoesNotVerifyGivesNoUrl() throws Exception {
        StandInServer.setBadSignature(true);
        try {
            // A rejected answer gives an empty string, not null.
            assertEquals("", pickUrl("home_page"));
        } finally {
            StandInServer.setBadSignature(false);
            // The cache is cleared again so the rejected answer is not what a later test reads.
            VolleyHolder.getRequestQueue().getCache().clear();
        }
    }

    /**
     * Picks off the main thread, as the app does, while the main looper delivers Volley's answer.
     */
    private static String pickUrl(final String apiName) throws Exception {
        FutureTask<String> pick = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() {
                return ApiClient.pickUrl(RuntimeEnvironment.getApplication(), apiName);
            }
        });
        // The pick runs on its own thread because Volley delivers on the main looper, which this
        // thread has to keep idling.
        new Thread(pick).start();
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(15);
        while (!pick.isDone() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // After 15 s without an answer, a zero-wait get throws TimeoutException and fails the
        // test.
        return pick.get(0, TimeUnit.SECONDS);
    }
}
