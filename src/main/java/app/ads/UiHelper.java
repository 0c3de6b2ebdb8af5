/*
 * UI and store helpers: bitmap decoding that tolerates OutOfMemoryError, one-shot pre-draw
 * callbacks, on-screen bounds, Volley image loading keyed by a URL tag, and an upgrade
 * notification. The store helpers submit a referrer URL carrying device ids for resolution and
 * then open a store listing. They try the Play Store app's launch intent first and fall back to
 * the web listing when that app is missing or an exception is thrown.
 */
package app.ads;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.zenralix.theme.APP;
import com.zenralix.theme.ui.UpgradeReceiver;
import com.strek.wp.theme.R;

import java.util.List;

public final class UiHelper {

	/**
	 * Returns null if decoding fails. An OutOfMemoryError is swallowed silently, while other
	 * exceptions print their stack trace.
	 */
	public static Bitmap decodeResource(Resources resources, int id) {
		Bitmap bitmap = null;
		Exception ex = null;
		try {
			bitmap = BitmapFactory.decodeResource(resources, id);
		} catch (OutOfMemoryError e) {
			ex = null;
		} catch (Exception e) {
			ex = e;
		}
		if (ex != null) {
			ex.printStackTrace();
		}
		return bitmap;
	}

	public static void runWhenPreDrawn(final View view, final Runnable runnable) {
		if (view != null) {
			view.getViewTreeObserver()
					.addOnPreDrawListener(
							new ViewTreeObserver.OnPreDrawListener() {

								@Override
								public boolean onPreDraw() {
									// Removing the listener first makes the runnable run only
									// once, on the next pre-draw, and returning true lets that
									// draw proceed.
									view.getViewTreeObserver()
											.removeOnPreDrawListener(this);
									if (null != runnable) {
										runnable.run();
									}
									return true;
								}
							});
		}
	}

	/**
	 * A 100x50 view at screen position (20, 300) gives bounds (20, 300, 120, 350).
	 */
	public static void getBoundsOnScreen(View view, Rect bounds) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		bounds.set(location[0], location[1], location[0] + view.getWidth(),
				location[1] + view.getHeight());
	}

	/**
	 * Adds only a non-null container to a non-null list and returns the list that was passed in.
	 */
	public static List<ImageLoader.ImageContainer> addContainer(
			List<ImageLoader.ImageContainer> containers,
			ImageLoader.ImageContainer container) {
		if (containers != null && container != null) {
			containers.add(container);
		}
		return containers;
	}

	public static ImageLoader.ImageContainer loadImage(final ImageView view,
			final String url) {
		if (view != null && !TextUtils.isEmpty(url)) {
			// The URL is stored as the view's tag so that a response for a URL the view no longer
			// shows can be ignored.
			view.setTag(url);
			// VolleyHolder.imageLoader must be set before any call that has a view and a URL.
			if (VolleyHolder.imageLoader == null) {
				throw new IllegalStateException("ImageLoader not initialized");
			}
			// Returns Volley's container for the request. A null view or an empty URL skips
			// loading and returns null.
			return VolleyHolder.imageLoader.get(url,
					new ImageLoader.ImageListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							if (0 > 0) {
								if (TextUtils.equals(
										(CharSequence) view.getTag(),
										url)) {
									view.setImageResource(0);
								}
							}
						}

						@Override
						public void onResponse(
								ImageLoader.ImageContainer response,
								boolean isImmediate) {
							// Ignore responses for a URL the view no longer shows
							if (!TextUtils.equals(response.getRequestUrl(),
									(CharSequence) view.getTag())) {
								return;
							}
							
							// Volley can call back immediately with no bitmap before the real one
							// arrives, so a null bitmap leaves the view as it is.
							if (response.getBitmap() != null) {
								view.setScaleType(ImageView.ScaleType.CENTER_CROP);
								view.setImageBitmap(response.getBitmap());
							} else if (0 > 0) {
								view.setImageResource(0);
							}
						}
					});
		}
		return null;
	}

	/**
	 * Submits the given referrer URL, or the tracking URL from resources when none is given, with
	 * device ids appended, then opens the companion app's listing.
	 */
	public static void openParallelMarket(Context context, String referrerUrl) {
		try {
			if (TextUtils.isEmpty(referrerUrl)) {
				submitResolveRequest(
						appendDeviceIds(
								context,
								context.getString(R.string.appsflyer_track_parallel_install)),
						"com.zenralix.parallel.intl");
			} else {
				submitResolveRequest(appendDeviceIds(context, referrerUrl),
						"com.zenralix.parallel.intl");
			}
			// The Play Store app's launch intent is reused with a market details URI. Without that
			// app, the web listing opens instead.
			Intent intent = context.getPackageManager()
					.getLaunchIntentForPackage("com.android.vending");
			if (intent != null) {
				intent.setData(Uri.parse("market://details?id="
						+ "com.zenralix.parallel.intl"));
				intent.setAction(Intent.ACTION_VIEW);
				// FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an
				// activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else {
				openPlayStoreWeb(context, "com.zenralix.parallel.intl");
			}
		} catch (Exception e) {
			openPlayStoreWeb(context, "com.zenralix.parallel.intl");
		}
	}

	public static void openMarketDetails(Context context, String pkgName,
			String referrerUrl) {
		try {
			// Without a referrer nothing is submitted, and only the listing opens.
			if (!TextUtils.isEmpty(referrerUrl)) {
				submitResolveRequest(appendDeviceIds(context, referrerUrl), pkgName);
			}

			Intent intent = context.getPackageManager()
					.getLaunchIntentForPackage("com.android.vending");
			if (intent != null) {
				Uri uri = Uri.parse("market://details?id=" + pkgName);
				intent.setData(uri);
				intent.setAction(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else {
				openMarketOrWeb(context, pkgName);
			}
		} catch (Exception e) {
			e.printStackTrace();
			openMarketOrWeb(context, pkgName);
		}
	}

	private static void openMarketOrWeb(Context context, String pkgName) {
		String webUrl = null;
		if (TextUtils.isEmpty(webUrl)) {
			openPlayStoreWeb(context, pkgName);
		} else {
			context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse(webUrl)));
		}
	}

	/**
	 * An empty or null package name opens nothing.
	 */
	private static void openPlayStoreWeb(Context context, String pkgName) {
		if (!TextUtils.isEmpty(pkgName)) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("https://play.google.com/store/apps/details?id="
							+ pkgName)));
		}
	}

	@SuppressWarnings("deprecation")
	public static boolean showUpgradeNotification(Context context) {
		try {
			Resources resources = context.getResources();
			String appName = resources
					.getString(R.string.app_name);
			NotificationManager notifyManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent receiver = new Intent(context, UpgradeReceiver.class);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				NotificationSupport.NotificationBuilder builder = new NotificationSupport.NotificationBuilder(context)
						.applyDefaultIcon().applyDefaultFlags()
						.setContentTitle(appName)
						.setContentText(resources.getString(
								R.string.upgrade_notification_desc,
								resources.getString(R.string.app_name)));
				// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes
				// its extras.
				builder.contentIntent = PendingIntent.getBroadcast(context, 0,
						receiver, PendingIntent.FLAG_UPDATE_CURRENT);
				notifyManager.notify(100, builder.build());
			} else {
				NotificationSupport.NotificationBuilder builder = new NotificationSupport.NotificationBuilder(context)
						.applyDefaultIcon().applyDefaultFlags()
						.setContentTitle(appName)
						.setContentText(resources.getString(
								R.string.upgrade_notification_desc,
								resources.getString(R.string.app_name)));
				builder.contentIntent = PendingIntent.getBroadcast(context, 0,
						receiver, PendingIntent.FLAG_UPDATE_CURRENT);
				notifyManager.notify(100, builder.build());
			}
			EventTracker.trackDeviceSnapshot("event_notify_upgrade");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Builds a single-URL request tied to pkgName, with its timeouts and cache duration, and hands
	 * it to the shared ResolveManager. The manager is created with the application instance on
	 * first use.
	 */
	private static void submitResolveRequest(String url, String pkgName) {
		ResolveRequest resolveRequest = new ResolveRequest();
		resolveRequest.urls.add(url);
		resolveRequest.packageName = pkgName;
		resolveRequest.timeout = 60000L;
		resolveRequest.connectTimeout = 15000L;
		resolveRequest.readTimeout = 15000L;
		resolveRequest.cacheDuration = 300000L;
		APP app = APP.getInstance();
		if (ResolveManager.instance == null) {
			ResolveManager.instance = new ResolveManager(app);
		}
		ResolveManager.instance.resolve(resolveRequest);
	}

	/**
	 * Appends android_id and advertising_id query parameters after any existing ones. An empty or
	 * null url returns null.
	 */
	private static String appendDeviceIds(Context context, String url) {
		if (TextUtils.isEmpty(url)) {
			url = null;
		} else {
			url = Uri.parse(url)
					.buildUpon()
					.appendQueryParameter("android_id",
							AppInfoUtils.getAndroidId(context))
					.appendQueryParameter("advertising_id",
							AppInfoUtils.getAdvertisingId(context)).build().toString();
		}
		return url;
	}
}
