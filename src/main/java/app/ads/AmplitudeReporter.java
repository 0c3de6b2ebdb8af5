/*
 * Reports analytics through a shared analytics client. The constructor sets up the client, sets
 * the user id from the Android ID, registers this object as the client's properties provider and
 * uploader, and listens for preference changes. Events come in through sendEvent,
 * sendEventWithProps and sendAdEvent, each tagged with fixed channel and version values.
 * sendSessionInfo pushes an identify update of user properties. getReportUrl, getUserPropsJson,
 * getDeviceJson and uploadApi are the hooks this object exposes to the client, and uploadApi posts
 * raw bytes and returns the status code with the body text.
 */
package app.ads;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.strek.wp.theme.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public final class AmplitudeReporter extends BaseReporter implements AmplitudeClient.PropertiesProvider, AmplitudeClient.Uploader, PreferenceManager.PrefChangeListener {
	/**
	 * Single shared instance, created lazily in getInstance under the class lock.
	 */
	private static AmplitudeReporter instance;
	/**
	 * Upload endpoint, resolved on the first uploadApi call and then reused while it is non-empty.
	 */
	private String apiUrl = null;
	AmplitudeClient client;
	/**
	 * Thread owned by this reporter and started in the constructor; onPrefChanged uses it to
	 * re-send device properties.
	 */
	private final BackgroundThread logThread;

	private AmplitudeReporter(Context context) {
		super(context);
		// The client must get its context and API key first, because the calls below guarded by
		// contextAndApiKeySet do nothing until these are set.
		client = AmplitudeClient.getInstance().initialize(context, context.getString(R.string.amplitude_api_key));
		client.trackingSessionEvents = false;
		// 600000 ms is a 10-minute session timeout.
		client.sessionTimeoutMillis = 600000L;
		// Lifecycle callbacks can only be registered on an Application. getInstance passes the
		// application context, so this branch is normally taken.
		if (context instanceof Application) {
			AmplitudeClient amp = client;
			Application app = (Application) context;
			// Registers at most once. It is skipped when foreground tracking is already on, when
			// the client lacks its context or key, or below API 14, where activity lifecycle
			// callbacks do not exist.
			if (!amp.usingForegroundTracking && amp.contextAndApiKeySet("enableForegroundTracking()") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				app.registerActivityLifecycleCallbacks(new ForegroundTracker(amp));
			}
		}
		client.offline = false;
		AmplitudeClient amp = client;
		String androidId = AppInfoUtils.getAndroidId(context);
		if (amp.contextAndApiKeySet("setUserId()")) {
			// The user id is applied as a task on the client's log thread, not inline on the
			// caller's thread.
			amp.runOnLogThread(new SetUserIdTask(amp, amp, androidId));
		}
		client.propertiesProvider = this;
		client.setUserProperty("timeStamp", "effective");
		// Initial identify: channel and version name are set and version_code is removed;
		// sendSessionInfo repeats these same three steps.
		IdentifyEvent ie = new IdentifyEvent();
		ie.set("channel", "B1");
		ie.set("version_name", "1.0.3372");
		ie.unset("version_code");
		client.identify(ie);
		logThread = new BackgroundThread("adLogThread");
		logThread.start();
		client.uploader = this;

		PreferenceManager prefManager = PreferenceManager.getInstance();
		PreferenceManager.PrefListener prefListener = new PreferenceManager.PrefListener(this);
		// The listeners map belongs to PreferenceManager, so it is changed under its lock and
		// keyed by this reporter.
		synchronized (prefManager.listeners) {
			prefManager.listeners.put(this, prefListener);
		}
		// Registering the wrapper with SharedPreferences is what makes onPrefChanged receive
		// changes.
		prefManager.sharedPreferences.registerOnSharedPreferenceChangeListener(prefListener);
	}

	/**
	 * Synchronized so two threads cannot both construct the reporter. The application context is
	 * stored so the singleton holds no Activity.
	 */
	public synchronized static AmplitudeReporter getInstance(Context context) {
		if (instance == null) {
			instance = new AmplitudeReporter(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Returns true when the package manager has info for the package. NameNotFoundException means
	 * it is not installed and yields false.
	 */
	private static boolean isPackageInstalled(Context ctx, String pkgName) {
		boolean result = false;
		try {
			if (ctx.getPackageManager().getPackageInfo(pkgName, 0) != null) {
				result = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * set fields are written on every call, while the setOnce fields are meant to keep the first
	 * value recorded. Caller entries from map are applied last, after all fixed fields.
	 */
	public final void sendSessionInfo(Map<String, String> map) {
		IdentifyEvent ie = new IdentifyEvent();
		ie.set("channel", "B1");
		ie.set("version_name", "1.0.3372");
		ie.unset("version_code");
		String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
		// getInstallerPackageName gives null when no installer is recorded, for example for a
		// sideloaded app. The empty string keeps the property present.
		if (installer == null) {
			installer = "";
		}
		ie.set("installer",installer);
		ie.setOnce("has_google_play", isPackageInstalled(context, "com.android.vending"));
		// hasAccounts returns one result per account type passed, so index 0 is the answer for the
		// single type given.
		ie.setOnce("has_google_account", AppInfoUtils.hasAccounts(context, new String[]{"com.google"})[0]);
		ie.setOnce("has_facebook_account", AppInfoUtils.hasAccounts(context, new String[]{"com.facebook.auth.login"})[0]);
		ie.setOnce("first_channel", "B1");
		ie.setOnce("device_id", client.getDeviceId());
		ie.setOnce("android_id", AppInfoUtils.getAndroidId(context));
		ie.setOnce("user_dimen", AppInfoUtils.getUserDimen(context));
		Date date = new Date();
		// The date is formatted in the default time zone as four-digit year, month and day joined
		// by dashes.
		ie.setOnce("first_use_date", new SimpleDateFormat("yyyy-MM-dd").format(date));
		// A null map is allowed and just adds no extra properties.
		if (map != null) {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				ie.set(entry.getKey(), entry.getValue());
			}
		}
		client.identify(ie);
	}

	@Override
	public final void sendEvent(String type) {
		// Sends only the four fixed default properties.
		client.logEvent(type, defaultProps());
	}

	@Override
	public final void sendEventWithProps(String type, Map<String, String> props) {
		// Defaults go in first and props after, so caller values win on equal keys. For example,
		// props {"channel":"X"} sends channel X. props must not be null, since putAll would throw.
		Map<String, String> mergedProps = new HashMap<>();
		Map<String, String> defaultProps = new HashMap<>();
		defaultProps.put("channel", "B1");
		defaultProps.put("flavor", "B1");
		defaultProps.put("version_code", "17");
		defaultProps.put("version_name", "1.0.3372");
		mergedProps.putAll(defaultProps);
		mergedProps.putAll(props);
		client.logEvent(type, buildJson(mergedProps));
	}

	/**
	 * Synchronized on this reporter. data must not be null. A missing or empty category becomes
	 * "unKnown". A JSONException is only logged, and the event is then not sent.
	 */
	public final synchronized void sendAdEvent(Map<String, String> data) {
		String cat = data.get("category");
		JSONObject event = buildJson(data);
		try {
			event.put("category", TextUtils.isEmpty(cat) ? "unKnown" : cat);
			client.logEvent("adEvents", event);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void addExtras(Map<String, String> extras) {
		// Extras become identify properties through sendSessionInfo rather than being ignored as
		// in the base class.
		sendSessionInfo(extras);
	}

	@Override
	public final String getReportUrl() {
		return ApiClient.pickUrl(context, "report");
	}

	@Override
	public final String getUserPropsJson() {
		return DeviceInfoProvider.getClientInfo(context).toJson();
	}

	@Override
	public final String getDeviceJson() {
		return DeviceInfoProvider.getDeviceInfo(context).toJson();
	}

	@Override
	public final void onPrefChanged(PreferenceManager.PrefChange<?> change) {
		// Only the stored ad channel key triggers a resend; changes to any other key are ignored.
		if (change.key.equals("ad_channel_net_work")) {
			BackgroundThread thread = logThread;
			Runnable task = new Runnable() {
				@Override
				public final void run() {
					client.setUserPropertiesJson(DeviceInfoProvider.getDeviceInfo(context).toJson());
				}
			};
			// The handler is created on demand, so ensureHandler must run before handler is used.
			thread.ensureHandler();
			thread.handler.post(task);
		}
	}

	@Override
	public final Pair<Integer, String> uploadApi(byte[] rawData) {
		// Resolves the URL lazily. If pickUrl gives an empty value, the next call tries again.
		if (TextUtils.isEmpty(apiUrl)) {
			apiUrl = ApiClient.pickUrl(context, "api");
		}
		if (!TextUtils.isEmpty(apiUrl)) {
			return postBytes(apiUrl, rawData);
		}
		// Returns null when no URL is available, so callers must handle a null result.
		return null;
	}

	/**
	 * Results: null for an empty URL or any exception; (code, "fail") for a non-200 status or an
	 * empty body; otherwise (200, body decoded as UTF-8). For example, a 404 gives (404, "fail").
	 */
	private static Pair<Integer, String> postBytes(String reportUrl, byte[] data) {
		HttpURLConnection urlConnection = null;
		try {
			if (TextUtils.isEmpty(reportUrl)) {
				return null;
			}
			URL url = new URL(reportUrl.trim());
			urlConnection = (HttpURLConnection) url.openConnection();
			// Only https URLs get the custom socket factory. The cast holds because https URLs
			// open an HttpsURLConnection.
			if (TextUtils.equals("https", url.getProtocol())) {
				((HttpsURLConnection) urlConnection).setSSLSocketFactory(CaTrustSocketFactory.getInstance().createSslSocketFactory());
			}
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setUseCaches(false);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			urlConnection.setRequestProperty("Connection", "Keep-Alive");
			urlConnection.setRequestProperty("Charset", "UTF-8");
			// Header value is the client clock in milliseconds.
			urlConnection.addRequestProperty("LBE-ClienTime", "" + System.currentTimeMillis());
			// 10 s to connect and 30 s to read.
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(30000);
			// The body is written and its stream closed before the response code is read.
			urlConnection.getOutputStream().write(data);
			urlConnection.getOutputStream().flush();
			urlConnection.getOutputStream().close();
			urlConnection.connect();
			int resp_code = urlConnection.getResponseCode();
			if (resp_code == HttpURLConnection.HTTP_OK) {
				byte[] buffer = new byte[1024];
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				InputStream inputStream = urlConnection.getInputStream();
				int length = 0;
				// Copies the response in 1024-byte chunks until read returns -1.
				while ((length = inputStream.read(buffer)) != -1) {
					body.write(buffer, 0, length);
					body.flush();
				}
				byte[] returnData = body.toByteArray();
				body.close();
				return (returnData == null || returnData.length <= 0) ? new Pair<>(resp_code, "fail") : new Pair<>(resp_code, new String(returnData, "UTF-8"));
			}
			return new Pair<>(resp_code, "fail");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including the early return and the exception path.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}
}
