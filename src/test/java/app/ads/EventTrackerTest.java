package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Events go from EventTracker through the dispatcher, AmplitudeReporter and the Amplitude client to
 * the stand-in server, where each test finds its own events among those of earlier tests.
 */
@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {
    /**
     * The once-only flag for attribution; attribute() resets it to act as a new install.
     */
    private static final String FLAG = "has_log_apps_flyer_attribution";
    private static final String CHANNEL = "ad_channel_net_work";
    private final String n = Long.toString(System.nanoTime());
    private final PreferenceManager prefs = PreferenceManager.getInstance();

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        // Taken before the removal, so the identify it causes is caught by deviceProps(t0).
        long t0 = System.currentTimeMillis();
        boolean hadChannel = prefs.getString(CHANNEL) != null;
        prefs.sharedPreferences.edit().remove(FLAG).remove(CHANNEL).remove("ad_channel_campaign").commit();
        if (hadChannel) {
            // The removal sends the device properties too; they must not pass for a later change's.
            await("$identify", deviceProps(t0));
        }
    }

    @Test
    public void eventsReachServerAndWaitForSession() {
        long t0 = System.currentTimeMillis();
        EventTracker.init(RuntimeEnvironment.getApplication());
        // Only a build event from this init counts, not one left by an earlier test.
        JSONObject build = await("report_build_config", e -> e.getLongValue("timestamp") >= t0);
        assertEquals(String.valueOf(AppInfoUtils.getUserDimen(RuntimeEnvironment.getApplication())),
                build.getJSONObject("event_properties").get("user_dimen"));

        EventTracker.endSession();
        // The session has ended, so this click must be held back until the next startSession.
        EventTracker.trackClickActive(n);
        // Ad events skip the dispatcher: once this one is in, a click sent before it would be too.
        EventTracker.trackAdEvent(map("mark", n));
        await("adEvents", prop("mark", n));
        // The click is still held while no session is open.
        assertNull(find("event_click_active", prop("checkResult", n)));

        EventTracker.startSession();
        JSONObject click = await("event_click_active", prop("checkResult", n));
        assertEquals("B1", click.getJSONObject("event_properties").get("channel"));
        EventTracker.trackEventType("event_type_" + n);
        // version_code arrives as a string.
        assertEquals("17", await("event_type_" + n, e -> true).getJSONObject("event_properties").get("version_code"));
        EventTracker.endSession();
    }

    @Test
    public void attributionSendsOnceStoresChannelAndResendsDeviceProperties() {
        EventTracker.startSession();
        long t0 = System.currentTimeMillis();
        Map<String, String> af = map("media_source", "fb");
        af.put("campaign", "c" + n);
        af.put("adgroup", "g" + n);
        // Empty values and the text "null" are left out of the event.
        af.put("agency", "");
        af.put("af_sub1", "null");
        EventTracker.trackAppsFlyerAttribution(af);
        JSONObject props = await("event_apps_flyer_attribution", prop("af_campaign", "c" + n))
                .getJSONObject("event_properties");
        assertEquals("fb", props.get("af_media_source"));
        assertEquals("g" + n, props.get("af_adgroup"));
        assertFalse(props.containsKey("af_agency") || props.containsKey("af_sub1"));
        assertEquals("fb", prefs.getString(CHANNEL));
        assertEquals("g" + n, prefs.getString("ad_channel_ad_group"));
        // The first attribution sets first_channel only once, through $setOnce.
        JSONObject identify = await("$identify", set("af_campaign", "c" + n));
        assertEquals("B1", identify.getJSONObject("user_properties").getJSONObject("$setOnce").get("first_channel"));
        await("$identify", deviceProps(t0));

        af.put("campaign", "d" + n);
        af.put("network", "google");
        // The flag is already set, so this sends only user properties: no new event, and the
        // stored channel and campaign keep their first values.
        EventTracker.trackAppsFlyerAttribution(af);
        await("$identify", set("af_campaign", "d" + n));
        assertNull(find("event_apps_flyer_attribution", prop("af_campaign", "d" + n)));
        assertEquals("fb", prefs.getString(CHANNEL));
        assertEquals("c" + n, prefs.getString("ad_channel_campaign"));
        EventTracker.endSession();
    }

    @Test
    public void storedChannelNeverGoesBackToOrganic() {
        // An empty map does not count as attribution and leaves the flag unset.
        EventTracker.trackAppsFlyerAttribution(new HashMap<String, String>());
        assertFalse(prefs.getBoolean(FLAG));

        Map<String, String> organic = map("af_status", "Organic");
        // With media_source "null", the channel comes from af_status.
        organic.put("media_source", "null");
        organic.put("campaign", "c" + n);
        attribute(organic);
        assertEquals("Organic", prefs.getString(CHANNEL));
        attribute(map("media_source", "fb"));
        assertEquals("fb", prefs.getString(CHANNEL));
        attribute(organic);
        // A later organic result does not replace a paid channel.
        assertEquals("fb", prefs.getString(CHANNEL));
        Map<String, String> paid = map("network", "google");
        paid.put("media_source", "fb");
        paid.put("campaign", "null");
        // network takes precedence over media_source for the channel; a "null" campaign leaves the
        // stored one alone.
        attribute(paid);
        assertEquals("google", prefs.getString(CHANNEL));
        assertEquals("c" + n, prefs.getString("ad_channel_campaign"));

        // The attribution events sent without a session are released here; the first one with this
        // campaign is the organic one.
        EventTracker.startSession();
        JSONObject props = await("event_apps_flyer_attribution", prop("af_campaign", "c" + n))
                .getJSONObject("event_properties");
        assertEquals("Organic", props.get("af_media_source"));
        EventTracker.endSession();
    }

    /** Attribution as a new install would send it: the once-only flag not yet set. */
    private void attribute(Map<String, String> af) {
        // The flag is cleared so the call is treated as the first attribution.
        prefs.putBoolean(FLAG, false);
        EventTracker.trackAppsFlyerAttribution(af);
        assertTrue(prefs.getBoolean(FLAG));
    }

    static Map<String, String> map(String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    static Predicate<JSONObject> prop(String key, String value) {
        // Events without event_properties fail here with an exception, not a false.
        return e -> value.equals(e.getJSONObject("event_properties").get(key));
    }

    /** An identify whose $set holds key = value. */
    private static Predicate<JSONObject> set(String key, String value) {
        return e -> {
            JSONObject set = e.getJSONObject("user_properties").getJSONObject("$set");
            // An identify without $set does not match.
            return set != null && value.equals(set.get(key));
        };
    }

    /** The identify that AmplitudeReporter.onPrefChanged sends, made at t0 or later. */
    private static Predicate<JSONObject> deviceProps(long t0) {
        return e -> e.getLongValue("timestamp") >= t0 && set("fingerprint", "robolectric").test(e);
    }

    /** The first uploaded event of this type that matches, or null. */
    static JSONObject find(String type, Predicate<JSONObject> match) {
        // Each body is one upload: a JSON array of events.
        for (String body : StandInServer.received()) {
            for (Object event : JSON.parseArray(body)) {
                JSONObject e = (JSONObject) event;
                if (type.equals(e.getString("event_type")) && match.test(e)) {
                    return e;
                }
            }
        }
        return null;
    }

    /** Waits up to 30 s, running the main looper that Volley answers on, for a matching event. */
    public static JSONObject await(String type, Predicate<JSONObject> match) {
        // Time runs out after 30 s; the looper is idled every 50 ms between scans.
        long end = System.currentTimeMillis() + 30000;
        JSONObject event;
        while ((event = find(type, match)) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // When time runs out, the test fails with the event type in the message.
        assertNotNull("no " + type + " arrived", event);
        return event;
    }
}
