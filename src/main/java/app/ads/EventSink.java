package app.ads;

import java.util.Map;

/**
 * Where the ads SDK sends its reports. The log and report methods carry named events, the record
 * methods carry ad records whose "category" names their kind.
 */
public interface EventSink {

    /**
     * The Admob and Facebook variants keep each network's events apart from the general logEvent.
     */
    void logAdmobEvent(String event, Map<String, String> params);

    void logFacebookEvent(String event, Map<String, String> params);

    void logEvent(String event, Map<String, String> params);

    void recordAdmobEvent(Map<String, String> record);

    void recordFacebookEvent(Map<String, String> record);

    /**
     * The values come first and the event name second.
     */
    void report(Map<String, String> values, String event);
}
