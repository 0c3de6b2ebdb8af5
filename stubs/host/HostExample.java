// Example host: plays the part of the host app com.zenralix.parallel.intl, which is not available
// here, for the theme plug-in, and no more. It registers the host's content provider stand-in,
// enables the theme (SkinPatcher), attaches and creates the ThemeLoader (its registration with the
// host client reports the application create) and runs one activity through its lifecycle.
// It runs in the app's process under Robolectric: mvn -B test -Dtest=ThemePluginTest
package host;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.ProviderInfo;

import com.zenralix.theme.plugin.SkinPatcher;
import com.zenralix.themelib.ThemeLoader;

import java.io.File;
import java.lang.reflect.Method;

/**
 * The themed target is the app itself: its own resources and activities stand for the hosted
 * app's, whose names the theme patch holds.
 */
public final class HostExample {
    private HostExample() {
    }

    /**
     * The plug-in's whole life for one activity of the app; returns that activity, destroyed.
     */
    public static Activity run(Application app, Class<? extends Activity> activityClass) throws Exception {
        registerProvider(app);
        String rootDir = new File(app.getFilesDir(), "theme").getPath();

        SkinPatcher patcher = new SkinPatcher();
        patcher.attachContext(app.getResources(), app, rootDir);
        if (patcher.onEnable(0, app.getPackageName()) != 0) {
            throw new IllegalStateException("theme not enabled");
        }

        ThemeLoader loader = new ThemeLoader();
        loader.attachContext(app, rootDir);
        loader.onCreate(rootDir);

        // Robolectric plays the system: its controller takes the activity through its lifecycle.
        Object controller = robolectric("org.robolectric.Robolectric", "buildActivity", Class.class)
                .invoke(null, activityClass);
        for (String step : new String[] {"setup", "pause", "stop", "destroy"}) {
            controller = controller.getClass().getMethod(step).invoke(controller);
        }
        return (Activity) controller.getClass().getMethod("get").invoke(controller);
    }

    /**
     * On a device the installed host publishes its provider; here Robolectric's content resolver
     * keeps the providers, so the stand-in is put there.
     */
    public static ParallelSdkProvider registerProvider(Context context) throws Exception {
        ParallelSdkProvider provider = new ParallelSdkProvider();
        ProviderInfo info = new ProviderInfo();
        info.authority = ParallelSdkProvider.AUTHORITY;
        provider.attachInfo(context, info);
        robolectric("org.robolectric.shadows.ShadowContentResolver", "registerProviderInternal",
                String.class, ContentProvider.class).invoke(null, ParallelSdkProvider.AUTHORITY, provider);
        return provider;
    }

    /**
     * Robolectric is on the test class path only, so the example reaches it by name.
     */
    private static Method robolectric(String className, String method, Class<?>... parameterTypes) throws Exception {
        return Class.forName(className).getMethod(method, parameterTypes);
    }
}
