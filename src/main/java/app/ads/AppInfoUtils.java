package app.ads;

import android.accounts.AccountManager;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Facts about this install, the device and the user that reports and requests carry.
 */
public final class AppInfoUtils {

    /**
     * One flag per account type, in the order given: true when the device holds an account of
     * that type. A type that cannot be read counts as absent.
     */
    public static boolean[] hasAccounts(Context context, String[] types) {
        // Starts all false, so a type whose lookup throws stays false.
        boolean[] result = new boolean[types.length];
        AccountManager manager = AccountManager.get(context);
        for (int i = 0; i < types.length; i++) {
            try {
                result[i] = manager.getAccountsByType(types[i]).length > 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * The telephony device id where the app may read it, else the Android id.
     */
    public static String getDeviceId(Context context) {
        String deviceId = null;
        try {
            deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            // Reading it needs READ_PHONE_STATE and, from Android 10, a privileged app.
        }
        // A null or empty device id falls back to the Android id.
        return TextUtils.isEmpty(deviceId) ? getAndroidId(context) : deviceId;
    }

    /**
     * Empty when the device has none.
     */
    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Never null, so getUserDimen can hash it.
        return androidId == null ? "" : androidId;
    }

    /**
     * The user's bucket, 0 to 99, taken from the Android id, so it stays the same for a device
     * and splits users evenly for experiments.
     */
    public static int getUserDimen(Context context) {
        // Masking the sign bit keeps the remainder in 0..99. Math.abs would stay negative for
        // Integer.MIN_VALUE.
        return (getAndroidId(context).hashCode() & 0x7fffffff) % 100;
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to nearest: 10 dp at density 1.5 gives 15 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getDimensionPixelSize(Context context, int resId) {
        return context.getResources().getDimensionPixelSize(resId);
    }

    /**
     * The channel the application set in SdkContext.
     */
    public static String getChannel(Context context) {
        // The context argument is not used.
        return SdkContext.getInstance().channel;
    }

    /**
     * This app's version code, -1 when it cannot be read.
     */
    public static int getVersionCode(Context context) {
        return PackageUtils.getVersionCode(context, context.getPackageName());
    }

    /**
     * This build carries no advertising-id service, so there is no id to give: always empty.
     */
    public static String getAdvertisingId(Context context) {
        // Callers get an empty string, not null.
        return "";
    }
}
