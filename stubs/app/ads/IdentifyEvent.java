// Stands in for the Amplitude Android client's Identify: a set of user property operations.
package app.ads;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User property operations, kept as the JSON object an identify event carries under
 * user_properties: {"$set": {..}, "$setOnce": {..}, "$unset": {..}}.
 */
public final class IdentifyEvent {
    final JSONObject operations = new JSONObject();

    /**
     * The property takes value, replacing any earlier one.
     */
    public final void set(String property, Object value) {
        add("$set", property, value);
    }

    /**
     * The property takes value only if it has none yet.
     */
    public final void setOnce(String property, Object value) {
        add("$setOnce", property, value);
    }

    /**
     * The property is removed.
     */
    public final void unset(String property) {
        add("$unset", property, "-");
    }

    /**
     * Unlike the real Identify, one property may appear under several operations.
     */
    private void add(String operation, String property, Object value) {
        try {
            JSONObject properties = operations.optJSONObject(operation);
            if (properties == null) {
                properties = new JSONObject();
                operations.put(operation, properties);
            }
            properties.put(property, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
