package app.ads;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.IOException;

/**
 * Checks on arguments, packages and the network, and the policy answer Volley has cached.
 */
public final class NetworkUtils {

    /**
     * Throws a NullPointerException naming the value when it is null.
     */
    public static <T> T checkNotNull(T value, String name) {
        if (value == null) {
            throw new NullPointerException(name + " must not be null");
        }
        return value;
    }

    /**
     * Null when the package is not installed.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // There is no active network when info is null. A network that is still connecting counts
        // as unavailable.
        return info != null && info.isConnected();
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean[] hasAccounts(Context context, String[] types) {
        return AppInfoUtils.hasAccounts(context, types);
    }

    /**
     * The policy answer still fresh in Volley's cache under PlacementPolicyManager.serverUrl,
     * decoded; null when there is none, it has expired or it cannot be decoded.
     */
    public static String getCachedPolicyJson() {
        // Before PlacementPolicyManager sets its url there is no key to look up.
        if (TextUtils.isEmpty(PlacementPolicyManager.serverUrl)) {
            return null;
        }
        // Looked up under the bare url, so the answer must have been cached under exactly that
        // key.
        Cache.Entry entry = VolleyHolder.getRequestQueue().getCache().get(PlacementPolicyManager.serverUrl);
        // An expired entry counts as absent, even though Volley still holds it.
        if (entry == null || entry.isExpired()) {
            return null;
        }
        try {
            // The cached body is still gzip and is unpacked here. The charset comes from the
            // cached headers, and Volley falls back to ISO-8859-1 when they name none.
            return new String(PayloadCodec.decode(entry.data), HttpHeaderParser.parseCharset(entry.responseHeaders));
        } catch (IOException e) {
            e.printStackTrace();
            // A corrupt body or unknown charset gives null, the same as having no entry.
            return null;
        }
    }
}
