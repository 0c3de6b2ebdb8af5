/*
 * Base for event reporters. It holds the context and declares the two event-sending methods, keeps
 * addExtras as an optional no-op hook, and gives static helpers that build the default property
 * JSON and turn a string map into JSON.
 */
package app.ads;

import android.content.Context;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseReporter {
	protected Context context;

	public BaseReporter(Context context) {
		this.context = context;
	}

	public abstract void sendEvent(String event);

	public abstract void sendEventWithProps(String event, Map<String, String> props);

	public void addExtras(Map<String, String> extras) {
	}

	protected static JSONObject defaultProps() {
		JSONObject defaultProps = new JSONObject();
		try {
			defaultProps.put("channel", "B1");
			defaultProps.put("flavor", "B1");
			defaultProps.put("version_code", "17");
			defaultProps.put("version_name", "1.0.3372");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return defaultProps;
	}

	protected static JSONObject buildJson(Map<String, String> map) {
		return new JSONObject(map);
	}
}
