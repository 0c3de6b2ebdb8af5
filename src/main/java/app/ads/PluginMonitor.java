/*
 * Tracks whether a fixed companion package is installed. isPluginInstalled asks the PackageManager
 * directly. PackageChangeReceiver, registered with the filter from createFilter, receives install
 * and removal broadcasts for any package. The static provider and client fields hold shared
 * instances for callers to set and read.
 */
package app.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public final class PluginMonitor {
    public static PluginProvider provider;
    public static PluginClient client;

    public static boolean isPluginInstalled(Context context) {
        boolean installed = true;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, so the catch
            // below, not this null check, is the usual path to false.
            if (context.getPackageManager().getPackageInfo("com.zenralix.parallel.intl", 0) == null) {
                installed = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            installed = false;
        }
        return installed;
    }

    public static final class PackageChangeReceiver extends BroadcastReceiver {
        private PackageChangeListener listener;

        public PackageChangeReceiver(PackageChangeListener packageChangeListener) {
            this.listener = packageChangeListener;
        }

        // Package changes are inspected but not acted upon.
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // For a package: URI, the scheme-specific part is the package name. The filter's data
            // scheme means matched broadcasts carry such a URI.
            String packageName = intent.getData().getSchemeSpecificPart();
            if ((!TextUtils.equals(action, "android.intent.action.PACKAGE_ADDED") || !TextUtils.equals(packageName, "com.zenralix.parallel.intl"))
                    && TextUtils.equals(action, "android.intent.action.PACKAGE_REMOVED")) {
                TextUtils.equals(packageName, "com.zenralix.parallel.intl");
            }
        }

        /**
         * Matches both the added and removed package actions, but only for URIs with the "package"
         * scheme.
         */
        public static IntentFilter createFilter() {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
            intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
            intentFilter.addDataScheme("package");
            // Integer.MAX_VALUE requests the earliest position among receivers of an ordered
            // broadcast.
            intentFilter.setPriority(Integer.MAX_VALUE);
            return intentFilter;
        }
    }

    public interface PackageChangeListener {
    }
}
