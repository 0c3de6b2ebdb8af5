package com.zenralix.theme.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.strek.wp.theme.R;
import com.zenralix.ads.lib.ui.GPForwardActivity;
import com.zenralix.theme.ui.tour.NewGuideTourActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.ads.PreferenceManager;
import standin.StandInServer;

/**
 * The launcher's home job against the stand-in server, and where it sends the user first.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Before each test, not once: the screenshot test runs in a sandbox of its own, with its own
     * copy of the server class.
     */
    @Before
    public void startServer() throws Exception {
        StandInServer.start();
    }

    /**
     * Also the README's run command: prints the texts on the screen and writes home.png into the
     * build directory.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void launcherShowsHomeFromServer() throws Exception {
        // Version 20 for both packages is above every threshold in routesByParallelStatus, so the
        // launcher stays home.
        installReady();
        final HomeActivity activity = launch().get();
        final View root = activity.getWindow().getDecorView();
        final ViewGroup pages = activity.findViewById(R.id.home_pages);
        // The texts and the screenshot are read only after every shown image has its drawable and
        // the pages exist.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (ImageView image : views(root, ImageView.class, new ArrayList<ImageView>())) {
                    if (image.getDrawable() == null) {
                        return false;
                    }
                }
                return pages.getChildCount() > 0;
            }
        });
        List<String> texts = texts(root);
        // The texts come in drawing order, and empty TextViews are left out.
        assertEquals(List.of("Theme", "\u25CF \u25CF \u25CF \u25CF", "Midnight Blue", "Forest", "Sunset"), texts);
        assertEquals(R.drawable.default_page,
                shadowOf(((ImageView) pages.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals(4, pages.getChildCount());
        // The server's default version brings no update dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A theme on Google Play opens its store page.
        ((ViewGroup) activity.findViewById(R.id.home_themes)).getChildAt(0).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("?id=com.standin.theme.midnight"));

        texts.forEach(System.out::println);
        // The decor view is drawn at its laid-out size. The NATIVE graphics mode above is what
        // renders real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // test-classes/robolectric.properties lies in the build directory.
        File png = new File(new File(getClass().getResource("/robolectric.properties").toURI())
                .getParentFile().getParentFile(), "home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png);
    }

    @Test
    public void serverDownShowsFourComingSoonPlaceholders() throws Exception {
        installReady();
        // The server is restarted in finally, so later tests in this sandbox find it running even
        // if an assertion fails.
        StandInServer.stop();
        try {
            HomeActivity activity = launch().get();
            final ViewGroup themes = activity.findViewById(R.id.home_themes);
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return themes.getChildCount() > 0;
                }
            });
            assertEquals(List.of("Coming soon", "Coming soon", "Coming soon", "Coming soon"), texts(themes));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.home_status).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.home_pages_scroll).getVisibility());
        } finally {
            StandInServer.start();
        }
    }

    @Test
    public void newerVersionOnServerShowsUpdateDialogToOwnStorePage() throws Exception {
        installReady();
        // 18 counts as newer than this app. It is reset to null in finally so other tests get the
        // default.
        StandInServer.setLatestVersionCode(18);
        try {
            HomeActivity activity = launch().get();
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ShadowAlertDialog.getLatestAlertDialog() != null;
                }
            });
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Runs what the click posted to the main looper before the started activity is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shadowOf(activity).getNextStartedActivity().getDataString()
                    .endsWith("?id=" + activity.getPackageName()));
        } finally {
            StandInServer.setLatestVersionCode(null);
        }
    }

    @Test
    public void homeAdFromServerShownWhenAllowed() throws Exception {
        installReady();
        // Reset in finally so the ad setting does not carry over to other tests.
        PreferenceManager.getInstance().putBoolean("show_home_page_ad", true);
        try {
            HomeActivity activity = launch().get();
            final View ads = activity.findViewById(R.id.home_ads);
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ads.getVisibility() == View.VISIBLE;
                }
            });
            assertTrue(texts(ads).get(0).startsWith("Ad \u00B7 "));

            // Its call-to-action button opens the ad, as the row does: through the store forwarder.
            install("com.android.vending", 1);
            views(ads, Button.class, new ArrayList<Button>()).get(0).performClick();
            assertEquals(GPForwardActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            PreferenceManager.getInstance().putBoolean("show_home_page_ad", false);
        }
    }

    @Test
    public void routesByParallelStatus() throws Exception {
        // 1: no parallel app: the guide tour from its start.
        Intent next = startedBy(launch());
        assertEquals(NewGuideTourActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.hasExtra("EXTRA_SINGLE_DISPLAY"));

        // 2: parallel app below support_parallel_version_code: the tour's upgrade screen alone.
        install("com.zenralix.parallel.intl", 9);
        next = startedBy(launch());
        assertEquals(NewGuideTourActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("EXTRA_SINGLE_DISPLAY", false));
        // Index 1 is the tour's second screen.
        assertEquals(1, next.getIntExtra("EXTRA_FIRST_PLAY_INDEX", 0));

        // 3: no theme support package: the install dialog.
        install("com.zenralix.parallel.intl", 10);
        next = startedBy(launch());
        assertEquals(DialogActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("extra_dialog_type", -1));

        // 0: ready: stays home.
        install("com.zenralix.parallel.intl.themesupport", 10);
        // Null means nothing was started, so the launcher stayed home.
        assertNull(startedBy(launch()));

        // 4: support package below this app's theme_target_version_min (10): the upgrade dialog.
        install("com.zenralix.parallel.intl.themesupport", 9);
        next = startedBy(launch());
        assertEquals(DialogActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("extra_dialog_type", -1));
    }

    private static ActivityController<HomeActivity> launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), HomeActivity.class.getName());
        return Robolectric.buildActivity(HomeActivity.class, intent).setup();
    }

    /**
     * The screen the launcher opened first, once its home load is over.
     */
    private static Intent startedBy(ActivityController<HomeActivity> controller) throws Exception {
        final View loading = controller.get().findViewById(R.id.home_loading);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loading.getVisibility() == View.GONE;
            }
        });
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        // Destroyed, so the next launch in the same test starts from a fresh activity.
        controller.destroy();
        return next;
    }

    private static void installReady() {
        install("com.zenralix.parallel.intl", 20);
        install("com.zenralix.parallel.intl.themesupport", 20);
    }

    private static void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        // Installing a name again replaces the earlier version. The routing steps rely on this to
        // lower versions.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // A wall-clock deadline is used because the server's answers arrive on other threads. Each
        // round sleeps 50 ms and moves the looper 100 ms.
        long end = System.nanoTime() + Duration.ofSeconds(15).toNanos();
        while (!condition.call()) {
            // Fails on timeout instead of looping forever.
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(50);
            // Also runs what is posted with a delay, such as Volley's batched image answers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        for (TextView view : views(root, TextView.class, new ArrayList<TextView>())) {
            if (view.getText().length() > 0) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    /**
     * The shown views of the type in the tree, in drawing order.
     */
    private static <T extends View> List<T> views(View view, Class<T> type, List<T> out) {
        // Hidden or gone views and their whole subtrees are skipped. Parents come before their
        // children.
        if (view.getVisibility() == View.VISIBLE) {
            if (type.isInstance(view)) {
                out.add(type.cast(view));
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    views(((ViewGroup) view).getChildAt(i), type, out);
                }
            }
        }
        return out;
    }
}
