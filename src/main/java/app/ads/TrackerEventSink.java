package app.ads;

import java.util.Map;

/**
 * The app's EventSink: named events go to EventTracker.trackEvent, which adds the channel, and
 * ad records to EventTracker.trackAdEvent.
 */
public final class TrackerEventSink implements EventSink {

    @Override
    public void logAdmobEvent(String event, Map<String, String> params) {
        EventTracker.trackEvent(event, params);
    }

    @Override
    public void logFacebookEvent(String event, Map<String, String> params) {
        EventTracker.trackEvent(event, params);
    }

    @Override
    public void logEvent(String event, Map<String, String> params) {
        EventTracker.trackEvent(event, params);
    }

    @Override
    public void recordAdmobEvent(Map<String, String> record) {
        EventTracker.trackAdEvent(record);
    }

    @Override
    public void recordFacebookEvent(Map<String, String> record) {
        EventTracker.trackAdEvent(record);
    }

    @Override
    public void report(Map<String, String> values, String event) {
        EventTracker.trackEvent(event, values);
    }
}
