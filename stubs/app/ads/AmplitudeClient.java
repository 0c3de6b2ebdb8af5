// Stands in for the Amplitude Android client (com.amplitude.api.AmplitudeClient); it has no network
// of its own and hands every batch to the Uploader.
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the user id, the device id and the user properties, and turns events and identifies into
 * JSON objects on its own log thread. After each one the waiting events go to the uploader as a
 * JSON array in UTF-8.
 */
public final class AmplitudeClient {
    private static final String TAG = "AmplitudeClient";
    private static final String PREFS_NAME = "amplitude_client";
    private static final String KEY_DEVICE_ID = "device_id";
    static final String KEY_USER_ID = "user_id";
    private static AmplitudeClient instance;

    /**
     * Supplies properties that every event carries along with the client's own user properties.
     */
    public interface PropertiesProvider {
        /**
         * Where the uploaded batches are reported; the uploader, not the client, sends them.
         */
        String getReportUrl();

        String getUserPropsJson();

        String getDeviceJson();
    }

    /**
     * Sends one batch. A non-null answer with a code other than 200 keeps the batch for the next
     * upload.
     */
    public interface Uploader {
        Pair<Integer, String> uploadApi(byte[] data);
    }

    /** Logs session_start and session_end events when a session begins or ends. */
    public boolean trackingSessionEvents = true;
    /** Time without events after which the next event starts a new session. */
    public long sessionTimeoutMillis = 1800000L;
    /** Set once a ForegroundTracker reports the activities' lifecycle. */
    public boolean usingForegroundTracking;
    /** While true, events wait and nothing is uploaded. */
    public volatile boolean offline;
    public volatile PropertiesProvider propertiesProvider;
    public volatile Uploader uploader;

    private Context context;
    private String apiKey;
    private volatile String deviceId;
    String userId;
    private final Handler logHandler;
    private final Thread logThread;
    // Touched only on the log thread.
    private final JSONObject userProperties = new JSONObject();
    /**
     * Waiting events live only in memory, unlike the real client's database, so they are lost when
     * the process ends.
     */
    private final List<JSONObject> waiting = new ArrayList<>();
    private long sessionId = -1;
    private long lastEventTime = -1;
    private boolean inForeground;

    private AmplitudeClient() {
        HandlerThread thread = new HandlerThread("amplitudeLogThread");
        thread.start();
        logThread = thread;
        logHandler = new Handler(thread.getLooper());
    }

    public static synchronized AmplitudeClient getInstance() {
        if (instance == null) {
            instance = new AmplitudeClient();
        }
        return instance;
    }

    /**
     * Only the first call takes effect. Loads the stored user id and the device id, which is a
     * random UUID made on the first start and kept in the client's preferences.
     */
    public final synchronized AmplitudeClient initialize(Context context, String apiKey) {
        if (this.context == null && context != null && !TextUtils.isEmpty(apiKey)) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            this.apiKey = apiKey;
            SharedPreferences prefs = prefs();
            String storedId = prefs.getString(KEY_DEVICE_ID, null);
            if (TextUtils.isEmpty(storedId)) {
                storedId = UUID.randomUUID().toString();
                saveString(KEY_DEVICE_ID, storedId);
            }
            deviceId = storedId;
            userId = prefs.getString(KEY_USER_ID, null);
        }
        return this;
    }

    /**
     * Whether initialize has given the client a context and an API key; logs which call was
     * refused otherwise.
     */
    public final synchronized boolean contextAndApiKeySet(String methodName) {
        if (context == null) {
            Log.e(TAG, "context cannot be null, set context with initialize() before calling " + methodName);
            return false;
        }
        if (TextUtils.isEmpty(apiKey)) {
            Log.e(TAG, "apiKey cannot be null or empty, set apiKey with initialize() before calling " + methodName);
            return false;
        }
        return true;
    }

    public final void runOnLogThread(Runnable task) {
        if (Thread.currentThread() == logThread) {
            task.run();
        } else {
            logHandler.post(task);
        }
    }

    public final String getDeviceId() {
        return deviceId;
    }

    public final void setUserProperty(String property, Object value) {
        IdentifyEvent identify = new IdentifyEvent();
        identify.set(property, value);
        identify(identify);
    }

    /**
     * Sets every property of a JSON object text.
     */
    public final void setUserPropertiesJson(String json) {
        try {
            JSONObject properties = new JSONObject(json);
            IdentifyEvent identify = new IdentifyEvent();
            Iterator<String> keys = properties.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                identify.set(key, properties.get(key));
            }
            identify(identify);
        } catch (JSONException e) {
            Log.e(TAG, "user properties are not a JSON object", e);
        }
    }

    /**
     * Applies the operations to the kept user properties and sends them as an $identify event.
     */
    public final void identify(IdentifyEvent identify) {
        if (!contextAndApiKeySet("identify()")) {
            return;
        }
        final long timestamp = System.currentTimeMillis();
        final JSONObject operations = copy(identify.operations);
        runOnLogThread(new Runnable() {
            @Override
            public void run() {
                applyOperations(operations);
                queueEvent("$identify", new JSONObject(), operations, timestamp);
                upload();
            }
        });
    }

    public final void logEvent(final String eventType, JSONObject eventProperties) {
        // An empty event type is dropped silently; the real client logs an error.
        if (TextUtils.isEmpty(eventType) || !contextAndApiKeySet("logEvent()")) {
            return;
        }
        final long timestamp = System.currentTimeMillis();
        final JSONObject properties = eventProperties == null ? new JSONObject() : copy(eventProperties);
        runOnLogThread(new Runnable() {
            @Override
            public void run() {
                queueEvent(eventType, properties, currentUserProperties(), timestamp);
                // Every event starts an upload here; the real client waits for a count or a timer.
                upload();
            }
        });
    }

    final void enterForeground(final long timestamp) {
        runOnLogThread(new Runnable() {
            @Override
            public void run() {
                startNewSessionIfNeeded(timestamp);
                inForeground = true;
            }
        });
    }

    final void exitForeground(final long timestamp) {
        runOnLogThread(new Runnable() {
            @Override
            public void run() {
                lastEventTime = timestamp;
                inForeground = false;
            }
        });
    }

    final void saveString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static JSONObject copy(JSONObject object) {
        try {
            return new JSONObject(object.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * A session goes on while the app is in the foreground, or while events come less than
     * sessionTimeoutMillis apart; otherwise this event starts a new one.
     */
    private void startNewSessionIfNeeded(long timestamp) {
        boolean timedOut = timestamp - lastEventTime >= sessionTimeoutMillis;
        if (sessionId < 0 || (!(usingForegroundTracking && inForeground) && timedOut)) {
            if (trackingSessionEvents && sessionId >= 0) {
                addEvent("session_end", new JSONObject(), new JSONObject(), lastEventTime);
            }
            sessionId = timestamp;
            if (trackingSessionEvents) {
                addEvent("session_start", new JSONObject(), new JSONObject(), timestamp);
            }
        }
        lastEventTime = timestamp;
    }

    private void queueEvent(String eventType, JSONObject eventProperties, JSONObject userProps, long timestamp) {
        startNewSessionIfNeeded(timestamp);
        addEvent(eventType, eventProperties, userProps, timestamp);
    }

    private void addEvent(String eventType, JSONObject eventProperties, JSONObject userProps, long timestamp) {
        try {
            // Real events carry more fields, such as event ids, platform and library.
            JSONObject event = new JSONObject();
            event.put("event_type", eventType);
            event.put("user_id", userId == null ? JSONObject.NULL : userId);
            event.put("device_id", deviceId);
            event.put("timestamp", timestamp);
            event.put("session_id", sessionId);
            event.put("event_properties", eventProperties);
            event.put("user_properties", userProps);
            waiting.add(event);
        } catch (JSONException e) {
            Log.e(TAG, "event " + eventType + " dropped", e);
        }
    }

    private void applyOperations(JSONObject operations) {
        try {
            JSONObject set = operations.optJSONObject("$set");
            JSONObject setOnce = operations.optJSONObject("$setOnce");
            JSONObject unset = operations.optJSONObject("$unset");
            for (Iterator<String> keys = set == null ? null : set.keys(); keys != null && keys.hasNext(); ) {
                String key = keys.next();
                userProperties.put(key, set.get(key));
            }
            for (Iterator<String> keys = setOnce == null ? null : setOnce.keys(); keys != null && keys.hasNext(); ) {
                String key = keys.next();
                if (!userProperties.has(key)) {
                    userProperties.put(key, setOnce.get(key));
                }
            }
            for (Iterator<String> keys = unset == null ? null : unset.keys(); keys != null && keys.hasNext(); ) {
                userProperties.remove(keys.next());
            }
        } catch (JSONException e) {
            Log.e(TAG, "user properties not applied", e);
        }
    }

    /**
     * The kept user properties, with the provider's user and device properties over them.
     */
    private JSONObject currentUserProperties() {
        JSONObject result = copy(userProperties);
        PropertiesProvider provider = propertiesProvider;
        if (provider != null) {
            merge(result, provider.getUserPropsJson());
            merge(result, provider.getDeviceJson());
        }
        return result;
    }

    private static void merge(JSONObject target, String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject source = new JSONObject(json);
            Iterator<String> keys = source.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                target.put(key, source.get(key));
            }
        } catch (JSONException e) {
            Log.e(TAG, "provider properties are not a JSON object", e);
        }
    }

    private void upload() {
        Uploader target = uploader;
        // Clearing offline uploads nothing until the next event, while the real setOffline(false)
        // uploads at once.
        if (offline || target == null || waiting.isEmpty()) {
            return;
        }
        List<JSONObject> batch = new ArrayList<>(waiting);
        waiting.clear();
        Pair<Integer, String> result = target.uploadApi(new JSONArray(batch).toString().getBytes(StandardCharsets.UTF_8));
        if (result != null && result.first != null && result.first != 200) {
            waiting.addAll(0, batch);
        }
    }
}
