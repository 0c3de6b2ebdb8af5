/*
 * Hooks theme classes into host activities and loads a theme patch's resources into the host. On
 * creation it reads manifest meta-data that pairs activity class names with theme classes, then
 * registers a callback whose events drive everything else. At application creation the patch file
 * is added to the host's assets. Only if that succeeds are the id and color mappings saved beside
 * it registered. Each created activity gets freshly built theme instances, kept in a map keyed by
 * the activity; later lifecycle events walk that map and destruction removes the entry.
 */
package com.zenralix.themelib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseIntArray;

import com.zenralix.md.client.ActivityCallback;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import app.ads.FileUtils;
import app.ads.PluginBase;
import app.ads.SdkHolder;
import app.ads.SkinLog;

public final class ThemeLoader extends PluginBase {
    private static final String THEME_ACTIVITY_PREFIX = "theme_activity:";
    /**
     * Maps a target activity class name, or "*" for all activities, to the theme class loaded for
     * it.
     */
    private Map<String, Class<?>> mActivityClasses;
    /**
     * Holds the live theme instances per activity, in creation order. An entry exists only between
     * the created and destroyed events.
     */
    private Map<Activity, List<ThemeActivity>> mActivityCaches;
    private ThemeActivityCallback mCallback = new ThemeActivityCallback();

    public ThemeLoader() {
        mActivityClasses = new HashMap<String, Class<?>>();
        mActivityCaches = new HashMap<Activity, List<ThemeActivity>>();
    }

    @Override
    public final void onCreate(String key) {
        super.onCreate(key);
        SkinLog.d("Skin", "theme loader on create!");

        // Runs before the callback is registered, so the class map is filled when the first
        // activity event arrives.
        collectThemeActivities();

        if (SdkHolder.instance == null) {
            SdkHolder.instance = new SdkHolder();
        }
        SdkHolder.instance.client.registerCallback(mCallback.getTransport());
    }

    private void collectThemeActivities() {
        try {
            PackageManager pm = getContext().getPackageManager();
            // When the manifest has no meta-data, metaData is null, keySet throws, and the outer
            // catch ends the scan with an empty class map.
            ApplicationInfo ai = pm.getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            Set<String> keys = bundle.keySet();
            Iterator<String> it = keys.iterator();
            while (it.hasNext()) {
                String key = it.next();
                if (key.startsWith(THEME_ACTIVITY_PREFIX)) {
                    try {
                        // A key such as "theme_activity:com.example.MainActivity" yields the
                        // target "com.example.MainActivity", and "theme_activity:*" yields the
                        // wildcard "*". The meta-data value holds the theme class name.
                        String targetActivity = key.split(":")[1];
                        String sourceActivity = bundle.getString(key);

                        // The class is loaded through this loader's class loader. A class it
                        // cannot find is logged, and only that entry is skipped.
                        Class<?> clazz = this.getClass().getClassLoader().loadClass(sourceActivity);

                        SkinLog.d("Skin", "  ### found theme activity = " + targetActivity + " value = " + clazz);

                        mActivityClasses.put(targetActivity, clazz);
                    } catch (ClassNotFoundException e) {
                        SkinLog.d("Skin", "found exception ", e);
                    }
                } else {
                    // Removing through the iterator takes the key out of the set, so the log below
                    // lists only theme keys.
                    it.remove();
                }
            }

            SkinLog.d("Skin", " ### theme activities = " + Arrays.toString(keys.toArray(new String[0])));
        } catch (Exception e) {
            SkinLog.d("Skin", "exception", e);
            e.printStackTrace();
        }
    }

    private final int attachThemeResources(final Context baseContext) {
        // Returns 0 once the patch is among the host's asset paths, and -1 otherwise, including
        // when the patch file is absent.
        int iRet = -1;
        try {
            File file = ThemePatcher.getThemePatchFile(getContext(), getRootDir());
            if (null != file && file.exists()) {
                // From Lollipop on, the patch path is appended to the host's existing
                // AssetManager. Below that, a fresh AssetManager holding both the host APK and the
                // patch is built and swapped into the host Resources.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    AssetManager am = baseContext.getAssets();
                    Method addAssetPathMethod = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
                    // addAssetPath returns a nonzero cookie on success and 0 on failure, which the
                    // next lines turn into 0 and -1.
                    iRet = (Integer) addAssetPathMethod.invoke(am, file.getAbsolutePath());
                    SkinLog.d("Skin", String.format("add theme resources %s {result = %d}, theme path = %s", iRet != 0 ? "success" : "fail", iRet, file.getAbsolutePath()));
                    iRet = iRet != 0 ? 0 : -1;
                } else {
                    AssetManager assetManager = AssetManager.class.newInstance();
                    Method addAssetPath = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
                    ApplicationInfo ai = baseContext.getApplicationInfo();
                    if (ai.sourceDir != null) {
                        // The host APK is added first so its resources stay reachable through the
                        // replacement AssetManager. If adding it fails, the method returns -1
                        // before touching the patch.
                        int result = (Integer) addAssetPath.invoke(assetManager, ai.publicSourceDir);
                        SkinLog.d("Skin", String.format("add orig resources %s {result = %d}", result != 0 ? "success" : "fail", result));
                        if (result == 0) {
                            return -1;
                        }
                    }
                    iRet = (Integer) addAssetPath.invoke(assetManager, file.getAbsolutePath());
                    SkinLog.d("Skin", String.format("add theme resources %s {result = %d}, theme path = %s", iRet != 0 ? "success" : "fail", iRet, file.getAbsolutePath()));

                    if (iRet == 0) {
                        iRet = -1;
                    } else {// 两个都成功了。
                        // Reflection replaces the private mAssets of the host Resources, so that
                        // existing object reads from the new AssetManager. The old one is closed
                        // only after the swap.
                        Field mAssetsField = Resources.class.getDeclaredField("mAssets");
                        mAssetsField.setAccessible(true);
                        AssetManager old = (AssetManager) mAssetsField.get(baseContext.getResources());
                        mAssetsField.set(baseContext.getResources(), assetManager);
                        new Resources(assetManager, baseContext.getResources().getDisplayMetrics(), baseContext.getResources().getConfiguration());
                        Method closeMethod = AssetManager.class.getDeclaredMethod("close");
                        closeMethod.invoke(old);
                        iRet = 0;
                    }
                }
            }
        } catch (Throwable e) {
            // Any reflection or I/O failure, including a missing hidden method, is logged and
            // reported as -1.
            SkinLog.d("Skin", "exception", e);
            e.printStackTrace();
            iRet = -1;
        }
        return iRet;
    }

    /**
     * Returns true only when the whole file parsed and both mappings were registered. A missing
     * file or bad JSON gives false.
     */
    private boolean registerMapping() {
        boolean result = false;

        try {

            File file = ThemePatcher.getThemeMappingFile(getContext(), getRootDir());
            byte[] buffer = FileUtils.readIs(new FileInputStream(file));
            // The file is the two-element JSON array written by ThemePatcher.saveMapping: index 0
            // maps resource ids and index 1 maps color values, both with decimal string keys.
            JSONArray jarray = new JSONArray(new String(buffer));

            {
                JSONObject jsonObject = jarray.getJSONObject(0);
                Iterator<String> it = jsonObject.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    // JSON keys are strings, so "2131099648" parses back to 0x7f060000. Each id
                    // pair is registered on its own, key first and value second.
                    int skin_res_id = Integer.parseInt(key);
                    int local_res_id = jsonObject.getInt(key);
                    registerIdentifierMapping(skin_res_id, local_res_id);
                    SkinLog.d("Skin", String.format("register id mapping: 0x%08x => 0x%08x", skin_res_id, local_res_id));
                }
            }
            {
                JSONObject jsonObject = jarray.getJSONObject(1);
                // Unlike ids, color pairs are gathered first and registered together as one
                // SparseIntArray.
                SparseIntArray colorMap = new SparseIntArray(jsonObject.length());
                Iterator<String> it = jsonObject.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    int skin_color_val = Integer.parseInt(key);
                    int local_color_val = jsonObject.getInt(key);
                    colorMap.put(skin_color_val, local_color_val);
                    // Masking with 0x00FFFFFF drops alpha for the log, so 0xFFFF0000 prints as
                    // #FF0000.
                    SkinLog.d("Skin", String.format("register color value mapping: #%06X => #%06X", skin_color_val & 0x00FFFFFF, local_color_val & 0x00FFFFFF));
                }
                registerColorMapping(colorMap);
            }

            result = true;
        } catch (Exception e) {
            SkinLog.d("Skin", "exception", e);
            e.printStackTrace();
        }

        return result;
    }

    private ThemeActivity makeThemeActivity(Class<?> clazz, Activity targetActivity) {
        ThemeActivity activity = null;
        try {
            // A theme class must declare a (Context, Activity) constructor. It may be private
            // because access is forced. Any failure returns null.
            Constructor<?> constructor = clazz.getDeclaredConstructor(Context.class, Activity.class);
            constructor.setAccessible(true);
            // The loader's own context becomes the theme's base context, and the host activity its
            // target.
            activity = (ThemeActivity) constructor.newInstance(getContext(), targetActivity);
        } catch (Exception e) {
            SkinLog.d("Skin", "exception :", e);
            e.printStackTrace();
        }
        return activity;
    }

    final void dispatchActivityCreated(Activity activity, Bundle savedInstanceState) {
        String name = activity.getClass().getName();
        List<ThemeActivity> themeActivities = new ArrayList<ThemeActivity>();

        // The wildcard theme is built and created before the class-specific one, so it comes first
        // in every later event.
        Class<?> clazz = mActivityClasses.get("*");
        if (clazz != null) {
            ThemeActivity themeActivity = makeThemeActivity(clazz, activity);
            // makeThemeActivity returns null on failure; such a theme class is skipped.
            if (themeActivity != null) {
                themeActivity.onCreate(savedInstanceState);
                themeActivities.add(themeActivity);
            }
        }

        clazz = mActivityClasses.get(name);
        if (clazz != null) {
            ThemeActivity themeActivity = makeThemeActivity(clazz, activity);
            if (themeActivity != null) {
                themeActivity.onCreate(savedInstanceState);
                themeActivities.add(themeActivity);
            }
        }

        // An empty list is stored even when no theme matches, so later events find an entry and do
        // nothing.
        mActivityCaches.put(activity, themeActivities);
    }

    final void dispatchActivityStarted(Activity activity) {
        List<ThemeActivity> themeActivities = mActivityCaches.get(activity);
        if (themeActivities != null) {
            for (ThemeActivity themeActivity : themeActivities) {
                themeActivity.onStart();
            }
        }
    }

    final void dispatchActivityResumed(Activity activity) {
        List<ThemeActivity> themeActivities = mActivityCaches.get(activity);
        if (themeActivities != null) {
            for (ThemeActivity themeActivity : themeActivities) {
                themeActivity.onResume();
            }
        }
    }

    final void dispatchActivityPaused(Activity activity) {
        List<ThemeActivity> themeActivities = mActivityCaches.get(activity);
        if (themeActivities != null) {
            for (ThemeActivity themeActivity : themeActivities) {
                themeActivity.onPause();
            }
        }
    }

    final void dispatchActivityStopped(Activity activity) {
        List<ThemeActivity> themeActivities = mActivityCaches.get(activity);
        if (themeActivities != null) {
            for (ThemeActivity themeActivity : themeActivities) {
                themeActivity.onStop();
            }
        }
    }

    final void dispatchActivityDestroyed(Activity activity) {
        List<ThemeActivity> themeActivities = mActivityCaches.get(activity);
        if (themeActivities != null) {
            for (ThemeActivity themeActivity : themeActivities) {
                themeActivity.onDestroy();
            }
            // Clearing and removing the entry drops the references to the activity and its themes
            // once it is destroyed.
            themeActivities.clear();
        }
        mActivityCaches.remove(activity);
    }

    /**
     * Forwards host activity events to the dispatch methods. New intents are ignored.
     */
    final class ThemeActivityCallback extends ActivityCallback {
        @Override
        public final void OnActivityAfterCreate(Activity activity, Bundle bundle) {
            SkinLog.d("Skin", "activity created " + activity.getClass().getName());
            dispatchActivityCreated(activity, bundle);
        }

        @Override
        public final void OnActivityAfterDestroy(Activity activity) {
            SkinLog.d("Skin", "activity destroyed " + activity.getClass().getName());
            dispatchActivityDestroyed(activity);
        }

        @Override
        public final void OnActivityAfterResume(Activity activity) {
            dispatchActivityResumed(activity);
        }

        @Override
        public final void OnActivityAfterPause(Activity activity) {
            dispatchActivityPaused(activity);
        }

        @Override
        public final void OnActivityAfterStart(Activity activity) {
            dispatchActivityStarted(activity);
        }

        @Override
        public final void OnActivityAfterStop(Activity activity) {
            dispatchActivityStopped(activity);
        }

        @Override
        public final void OnActivityAfterNewIntent(Activity activity, Intent newIntent) {

        }

        @Override
        public final void OnApplicationCreate(Application application) {
            SkinLog.d("Skin", "OnApplicationCreate");
            // The mapping is registered only when attaching returned 0, so a missing patch leaves
            // both mappings unregistered.
            if (0 == attachThemeResources(application.getBaseContext())) {
                registerMapping();
            }
        }
    }
}
