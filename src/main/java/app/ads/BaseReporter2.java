package app.ads;

import android.content.Context;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for event sinks. The constants in defaultProps must stay in line with the ones EventTracker
 * and AmplitudeReporter write.
 */
public abstract class BaseReporter2 {
	protected Context context;

	public BaseReporter2(Context context2) {
		this.context = context2;
	}

	public abstract void sendEvent(String str);

	public abstract void sendEventWithProps(String str, Map<String, String> map);

	/**
	 * No-op by default. Subclasses that take session extras override it.
	 */
	public void addExtras(Map<String, String> map) {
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
