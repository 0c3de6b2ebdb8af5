package app.ads;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.zenralix.ads.lib.model.AdClientInfo;
import com.zenralix.ads.lib.model.AdDeviceInfo;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Builds the client and device information that requests send and that analytics keeps as user
 * and device properties. Each call reads the current values.
 */
public final class DeviceInfoProvider {
    private static final String PARALLEL_PACKAGE = "com.zenralix.parallel.intl";

    public static AdClientInfo getClientInfo(Context context) {
        AdClientInfo info = new AdClientInfo();
        info.channel = AppInfoUtils.getChannel(context);
        info.pkgName = context.getPackageName();
        info.versionCode = AppInfoUtils.getVersionCode(context);
        info.versionName = SdkContext.getInstance().versionName;
        // Null when no installer is recorded for this app.
        info.installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        // The attribution EventTracker stored from AppsFlyer.
        PreferenceManager prefs = PreferenceManager.getInstance();
        info.channelNetwork = prefs.getString("ad_channel_net_work");
        info.channelCampaign = prefs.getString("ad_channel_campaign");
        info.channelAdGroup = prefs.getString("ad_channel_ad_group");
        info.installParallel = PackageUtils.isPackageInstalled(context, PARALLEL_PACKAGE);
        info.parallelVersionCode = PackageUtils.getVersionCode(context, PARALLEL_PACKAGE);
        // The flags follow this array's order, so index 0 is Google and 1 is Facebook; change both
        // places together.
        boolean[] accounts = AppInfoUtils.hasAccounts(context, new String[]{"com.google", "com.facebook.auth.login"});
        info.loginGP = accounts[0];
        info.loginFB = accounts[1];
        return info;
    }

    public static AdDeviceInfo getDeviceInfo(Context context) {
        AdDeviceInfo info = new AdDeviceInfo();
        info.vendor = Build.MANUFACTURER;
        info.product = Build.PRODUCT;
        info.model = Build.MODEL;
        info.osVersion = Build.VERSION.RELEASE;
        info.sdkInt = Build.VERSION.SDK_INT;
        info.fingerprint = Build.FINGERPRINT;
        info.androidId = AppInfoUtils.getAndroidId(context);
        info.androidAdId = AppInfoUtils.getAdvertisingId(context);
        // No active network gives null, reported as "none".
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        info.networkType = network != null ? network.getTypeName() : "none";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        info.netCarrier = tm.getNetworkOperatorName();
        // The SIM's country, else the locale's, as the navi request reports it.
        String simCountry = tm.getSimCountryIso();
        // getCountry is already upper case. Locale.US keeps the SIM value from locale-specific
        // case rules.
        info.deviceCountry = TextUtils.isEmpty(simCountry) ? Locale.getDefault().getCountry() : simCountry.toUpperCase(Locale.US);
        // Left in the case TelephonyManager gives, unlike deviceCountry.
        info.networkCountry = tm.getNetworkCountryIso();
        Configuration config = context.getResources().getConfiguration();
        info.configLanguage = config.locale.getLanguage();
        info.rtl = config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        info.resolutionWidth = metrics.widthPixels;
        info.resolutionHeight = metrics.heightPixels;
        TimeZone timeZone = TimeZone.getDefault();
        // Includes any daylight saving now in effect, in milliseconds: UTC+5:30 gives 19800000.
        info.timezoneOffset = timeZone.getOffset(System.currentTimeMillis());
        info.timezoneId = timeZone.getID();
        // The system HTTP user agent property, which may be null.
        info.userAgent = System.getProperty("http.agent");
        return info;
    }
}
