package app.ads;

import static app.ads.EventTrackerTest.await;
import static app.ads.EventTrackerTest.map;
import static app.ads.EventTrackerTest.prop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alibaba.fastjson.JSONObject;
import com.facebook.ads.AdError;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * Ad load reports and ad events go through the app's one EventSink to the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AdReporterTest {
    /**
     * A value unique to this run lets each test find its own events among those of earlier tests
     * on the server.
     */
    private final long n = System.nanoTime();

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        EventTracker.startSession();
    }

    @Test
    public void loadReportsReachServer() {
        AdReporter reporter = AdReporter.getInstance();
        // A success and a failure with loadTime n and n + 1 keep the two reports apart on the
        // server.
        reporter.reportAdmobLoaded("app", 7, n, true, 0);
        reporter.reportAdmobLoaded("app", 7, n + 1, false, 3);
        reporter.reportFacebookLoaded(null, 7, n, true);
        reporter.reportFacebookLoaded(AdError.NO_FILL, 7, n + 1, false);

        JSONObject admob = props("event_admob_ad_loaded", n);
        assertEquals("app|7|true|B1", admob.get("adType") + "|" + admob.get("pageId") + "|" + admob.get("result")
                + "|" + admob.get("channel"));
        // A successful load reports no error code; a failed one reports no ad type.
        assertFalse(admob.containsKey("errorCode"));
        JSONObject admobFailed = props("event_admob_ad_loaded", n + 1);
        assertEquals("3|false", admobFailed.get("errorCode") + "|" + admobFailed.get("result"));
        assertFalse(admobFailed.containsKey("adType"));
        assertFalse(props("event_facebook_ad_loaded", n).containsKey("errorCode"));
        JSONObject facebookFailed = props("event_facebook_ad_loaded", n + 1);
        // NO_FILL arrives as its code and message, 1001 and "No Fill".
        assertEquals("1001|No Fill|false", facebookFailed.get("errorCode") + "|" + facebookFailed.get("errorMessage")
                + "|" + facebookFailed.get("result"));
        // Each test ends the session that setUp started.
        EventTracker.endSession();
    }

    @Test
    public void adEventsWithoutCategoryAreUnknown() {
        EventSink sink = SdkContext.getInstance().logger;
        // There is no category key, so the sink fills one in.
        sink.recordAdmobEvent(map("id", "a" + n));
        Map<String, String> click = map("id", "f" + n);
        click.put("category", "click");
        sink.recordFacebookEvent(click);
        assertEquals("unKnown", await("adEvents", prop("id", "a" + n)).getJSONObject("event_properties").get("category"));
        assertEquals("click", await("adEvents", prop("id", "f" + n)).getJSONObject("event_properties").get("category"));
        EventTracker.endSession();
    }

    private static JSONObject props(String type, long loadTime) {
        return await(type, prop("loadTime", String.valueOf(loadTime))).getJSONObject("event_properties");
    }
}
