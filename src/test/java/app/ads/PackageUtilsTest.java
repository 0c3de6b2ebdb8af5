package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Set;

import host.HostExample;
import host.ParallelSdkProvider;

/**
 * The host-app queries against the packages Robolectric's package manager holds and the host's
 * provider stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageUtilsTest {
    private static final String PARALLEL = "com.zenralix.parallel.intl";

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowPackageManager packages = shadowOf(app.getPackageManager());

    /**
     * Both names are set on the PackageInfo and its ApplicationInfo so that lookups by either see
     * the same package. The uid is the only field that differs between the user and system
     * packages below.
     */
    private static PackageInfo pkg(String name, int uid, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.uid = uid;
        return info;
    }

    @Test
    public void hostAppQueriesAnswer() throws Exception {
        packages.installPackage(pkg("com.example.user", 10100, 1));
        packages.installPackage(pkg("com.example.system", 1000, 1));
        ParallelSdkProvider host = HostExample.registerProvider(app);
        // The plugin and cloned packages are only in the host provider's lists and are never
        // installed in the package manager.
        host.pluginPackages.add(pkg("com.example.plugin", 10200, 1));
        host.virtualPackages.add(pkg("com.example.cloned", 10300, 1));

        // The host itself is not on the device, so its provider is asked, by name in any case.
        assertEquals("com.example.cloned", PackageUtils.findPackageInfo(app, "COM.example.Cloned").packageName);
        assertEquals("com.example.plugin", PackageUtils.findPackageInfo(app, "com.example.plugin").packageName);

        // com.example.system differs from com.example.user only by uid 1000, so the split asserted
        // here rests on the uid.
        Set<String> nonSystem = PackageUtils.getNonSystemPackages(app);
        assertTrue(nonSystem.contains("com.example.user"));
        assertFalse(nonSystem.contains("com.example.system"));

        // PARALLEL is expected here even though no package of that name is installed in this test.
        assertEquals(PARALLEL, PackageUtils.getThemeTarget(app));

        // Both a device package and PARALLEL must end up in the "installed_open_app" string set.
        PackageUtils.markAppOpened("com.example.user");
        PackageUtils.markAppOpened(PARALLEL);
        assertTrue(PreferenceManager.getInstance().getStringSet("installed_open_app")
                .containsAll(java.util.Arrays.asList("com.example.user", PARALLEL)));

        // Nothing sets an app-op mode first, so the app's own camera op is expected at the
        // default, MODE_ALLOWED.
        assertEquals(AppOpsManager.OPSTR_CAMERA, AppOpsCompat.toOpName(Manifest.permission.CAMERA));
        assertEquals(AppOpsManager.MODE_ALLOWED,
                AppOpsCompat.checkOp(app, AppOpsManager.OPSTR_CAMERA, app.getPackageName()));
    }

    @Test
    public void parallelStatusCodes() {
        // Status codes by step: 1 with PARALLEL absent, 2 at versionCode 9, 3 at versionCode 20, 4
        // when themesupport is present but this app's minimum is 21, and 0 once the minimum is 20.
        assertEquals(1, PackageUtils.checkParallelStatus(app));
        assertFalse(PluginMonitor.isPluginInstalled(app));

        packages.installPackage(pkg(PARALLEL, 10400, 9));
        assertEquals(2, PackageUtils.checkParallelStatus(app));
        assertTrue(PluginMonitor.isPluginInstalled(app));

        // Installing the same name again replaces versionCode 9 with 20.
        packages.installPackage(pkg(PARALLEL, 10400, 20));
        assertEquals(3, PackageUtils.checkParallelStatus(app));

        packages.installPackage(pkg(PARALLEL + ".themesupport", 10500, 20));
        // This changes the metaData held for this app's own package, which checkParallelStatus
        // reads on its next call.
        packages.getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putInt("theme_target_version_min", 21);
        assertEquals(4, PackageUtils.checkParallelStatus(app));

        packages.getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putInt("theme_target_version_min", 20);
        assertEquals(0, PackageUtils.checkParallelStatus(app));
    }
}
