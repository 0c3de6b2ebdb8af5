package com.zenralix.themelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.strek.wp.theme.R;
import com.zenralix.doubleagent.client.t;
import com.zenralix.theme.plugin.SkinPatcher;
import com.zenralix.theme.ui.ActivateGuideActivity;
import com.zenralix.theme.ui.DialogActivity;

import host.HostExample;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The theme plug-in: the patcher's mapping, the loader run by the example host, and the loader's
 * fallbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemePluginTest {
    /**
     * The patch's value for home_primary_dark. The mapping and the loader are both checked against
     * it.
     */
    private static final int PATCH_PRIMARY_DARK = 0xFF00695C;

    private final Application app = RuntimeEnvironment.getApplication();

    /** Records the lifecycle the loader mirrors into it. */
    static final class Recorder extends ThemeActivity {
        /**
         * Static because the loader makes the instance itself. The test that reads it clears it
         * first.
         */
        static final List<String> events = new ArrayList<String>();

        Recorder(Context base, Activity target) {
            super(base, target);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            events.add("create");
        }

        @Override
        protected void onStart() {
            events.add("start");
        }

        @Override
        protected void onResume() {
            events.add("resume");
        }

        @Override
        protected void onPause() {
            events.add("pause");
        }

        @Override
        protected void onStop() {
            events.add("stop");
        }

        @Override
        protected void onDestroy() {
            events.add("destroy");
        }
    }

    /** Lacks the (Context, Activity) constructor, so the loader cannot make it. */
    static final class Unmakeable extends ThemeActivity {
        Unmakeable(Context base) {
            super(base, null);
        }
    }

    private void putThemeActivity(Class<?> target, String themeClass) {
        // The key is theme_activity: followed by the target's full class name. It is written into
        // this package's own metadata.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("theme_activity:" + target.getName(), themeClass);
    }

    @Test
    public void patcherExtractsPatchAndWritesMapping() throws Exception {
        // A directory of this test's own, so the mapping read back is the one written here.
        String root = new File(app.getFilesDir(), "p").getPath();
        SkinPatcher patcher = new SkinPatcher();
        patcher.attachContext(app.getResources(), app, root);

        // 0 means enabled. The missing-patch case below expects -1.
        assertEquals(0, patcher.onEnable(0, app.getPackageName()));
        // The colour values are read from the extracted patch.
        JSONArray mapping = new JSONArray(new String(Files.readAllBytes(
                ThemePatcher.getThemeMappingFile(app, root).toPath())));
        // Entry 0 maps drawable ids and entry 1 colour values, each keyed by the app's value as a
        // string.
        assertEquals(com.strek.wp.theme.patch.R.drawable.default_page,
                mapping.getJSONObject(0).getInt(String.valueOf(R.drawable.default_page)));
        assertEquals(PATCH_PRIMARY_DARK,
                mapping.getJSONObject(1).getInt(String.valueOf(app.getColor(R.color.home_primary_dark))));
    }

    @Test
    public void exampleHostRunsLoaderThroughActivityLifecycle() throws Exception {
        Recorder.events.clear();
        int targetPrimaryDark = app.getColor(R.color.home_primary_dark);
        putThemeActivity(ActivateGuideActivity.class, Recorder.class.getName());

        Activity activity = HostExample.run(app, ActivateGuideActivity.class);

        // The whole lifecycle in order shows the run also ends the activity.
        assertEquals(Arrays.asList("create", "start", "resume", "pause", "stop", "destroy"), Recorder.events);
        // The "*" theme activity painted the status bar with the target's colour of the patched name.
        assertEquals(targetPrimaryDark, activity.getWindow().getStatusBarColor());
        assertEquals(PATCH_PRIMARY_DARK, t.a().colorMapping.get(targetPrimaryDark));
        assertEquals(com.strek.wp.theme.patch.R.drawable.default_page, t.a().idMapping.get(R.drawable.default_page));
    }

    @Test
    public void missingPatchAndUnloadableThemeClassAreSkipped() throws Exception {
        String root = new File(app.getFilesDir(), "none").getPath();
        ThemePatcher noAsset = new ThemePatcher() {
            @Override
            public String getPatchFileName() {
                return "missing_patch.apk";
            }

            @Override
            public Class<?> getPatchRClass() {
                return com.strek.wp.theme.patch.R.class;
            }
        };
        noAsset.attachContext(app.getResources(), app, root);
        // A failed enable returns -1 and leaves no mapping file behind.
        assertEquals(-1, noAsset.onEnable(0, app.getPackageName()));
        assertFalse(ThemePatcher.getThemeMappingFile(app, root).exists());

        // A mapping without its patch file is not registered.
        SkinPatcher patcher = new SkinPatcher();
        patcher.attachContext(app.getResources(), app, root);
        assertEquals(0, patcher.onEnable(0, app.getPackageName()));
        // Deleting the patch leaves a mapping file without its patch.
        assertTrue(ThemePatcher.getThemePatchFile(app, root).delete());
        // Emptied, so any entry after onCreate could only come from this loader.
        t.a().colorMapping.clear();
        // Two bad entries: a class that does not exist and one that cannot be constructed.
        putThemeActivity(ActivateGuideActivity.class, "com.example.NoSuchThemeActivity");
        putThemeActivity(DialogActivity.class, Unmakeable.class.getName());
        ThemeLoader loader = new ThemeLoader();
        loader.attachContext(app, root);
        loader.onCreate(root);
        assertEquals(0, t.a().colorMapping.size());

        // The bad entry is dropped; the "*" entry still reaches the activity.
        Activity activity = Robolectric.setupActivity(ActivateGuideActivity.class);
        assertEquals(activity.getColor(R.color.home_primary_dark), activity.getWindow().getStatusBarColor());
        // So does it when the entry's class cannot be made.
        activity = Robolectric.setupActivity(DialogActivity.class);
        assertEquals(activity.getColor(R.color.home_primary_dark), activity.getWindow().getStatusBarColor());
    }
}
