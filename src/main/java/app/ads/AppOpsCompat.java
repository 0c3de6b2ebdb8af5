/*
 * Wraps app-op permission checks behind one implementation, chosen once in the static initializer
 * from the device API level. From API 23 on, calls go to AppOpsManager. Below that, toOpName
 * returns null and checkOp returns MODE_IGNORED.
 */
package app.ads;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;

public final class AppOpsCompat {
    private static LegacyImpl impl;

    public static String toOpName(String permission) {
        return impl.toOpName(permission);
    }

    public static int checkOp(Context context, String op, String packageName) {
        return impl.checkOp(context, op, packageName);
    }

    static class LegacyImpl {
        private LegacyImpl() {
        }

        public String toOpName(String permission) {
            return null;
        }

        /**
         * Before API 23 this always returns MODE_IGNORED and performs no check.
         */
        public int checkOp(Context context, String op, String packageName) {
            return AppOpsManager.MODE_IGNORED;
        }
    }

    static final class ModernImpl extends LegacyImpl {
        private ModernImpl() {
            super();
        }

        public final String toOpName(String permission) {
            // Returns null when the permission has no matching app op.
            return AppOpsManager.permissionToOp(permission);
        }

        public final int checkOp(Context context, String op, String packageName) {
            // Notes the op on behalf of the given package and returns the resulting mode, such as
            // MODE_ALLOWED or MODE_IGNORED.
            return context.getSystemService(AppOpsManager.class).noteProxyOp(op, packageName);
        }
    }

    static {
        // M is API 23, which provides permissionToOp, noteProxyOp and getSystemService(Class).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            impl = new ModernImpl();
        } else {
            impl = new LegacyImpl();
        }
    }
}
