/*
 * Prepares a theme patch for a host app. It copies the patch APK out of the theme's assets, builds
 * maps from the host's resource ids and color values to the patch's, and saves them as JSON next
 * to the patch. Subclasses name the asset and the patch's R class; that class's nested classes and
 * fields are read by reflection and matched by name against the host package. Both files sit in a
 * root directory under a name hashed from a context's package, and the static path helpers give a
 * loader the same locations.
 */
package com.zenralix.themelib;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.SparseArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONObject;

import app.ads.FileUtils;
import app.ads.SkinLog;
import app.ads.ThemePluginBase;

public abstract class ThemePatcher extends ThemePluginBase {
    /**
     * Suffix that tells the mapping file apart from the patch file; both share the hashed base
     * name.
     */
    private static final String MAPPING = ".mapping";

    public ThemePatcher() {
    }

    @Override
    public int onEnable(int flags, String hostPackageName) {
        SkinLog.d("Skin", this.getClass() + " on enable!");
        // The patch file must be extracted before the color values can be read from it
        if (!extractPatchFile()) {
            return -1;
        }
        // The id map is never null, so an empty one is still saved.
        SparseArray<Integer> idArray = generateIdMapping(hostPackageName);
        SparseArray<Integer> valArray = generateColorValueMapping(hostPackageName);
        if (valArray != null && saveMapping(idArray, valArray)) {
            return 0;
        }
        return -1;
    }

    /**
     * Copies the asset named by getPatchFileName into the patch file and creates parent
     * directories as needed. It returns false on an I/O error or when the directory cannot be
     * made; the streams are closed either way.
     */
    private boolean extractPatchFile() {
        boolean result = false;
        final String patchFileName = getPatchFileName();
        try (InputStream is = getThemeContext().getAssets().open(patchFileName)) {
            File patchFile = getThemePatchFile(getThemeContext(), getRootDir());
            File parentDir = patchFile.getParentFile();
            // When the directory is missing and cannot be made, nothing is written and result
            // stays false without any exception.
            if (parentDir.exists() || parentDir.mkdirs()) {
                try (OutputStream os = new FileOutputStream(patchFile)) {
                    FileUtils.copy(is, os);
                }
                SkinLog.d("Skin", "extract patch file success file path :" + patchFile.getAbsolutePath());
                result = true;
            }
        } catch (IOException e) {
            SkinLog.d("Skin", "exception:", e);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Maps each host color value to the patch's color for every field of R.color. For example,
     * host #FF0000 under name "primary" with patch value #00FF00 gives the entry #FF0000 =>
     * #00FF00. Equal host colors collapse into one key, and the last one wins. It returns null
     * when the patch's resources cannot be read, so no mapping is saved.
     */
    private SparseArray<Integer> generateColorValueMapping(String hostPackageName) {
        SkinLog.d("Skin", "generateColorValueMapping...");
        SparseArray<Integer> map = new SparseArray<Integer>();
        File file = getThemePatchFile(getThemeContext(), getRootDir());
        // If the patch file is missing, an empty map is returned rather than null, so onEnable
        // still saves a mapping with no colors.
        if (file.exists()) {
            try {
                Resources skinRes = makeThemePatchResource(file);

                Class<?> rClz = getPatchRClass();
                Class<?>[] rDeclares = rClz.getDeclaredClasses();
                for (Class<?> declare : rDeclares) {
                    String type = declare.getSimpleName();
                    if ("color".equals(type)) {
                        SkinLog.d("Skin", "type:" + type);
                        Field[] declaredFields = declare.getDeclaredFields();
                        for (Field field : declaredFields) {
                            try {
                                String name = field.getName();
                                SkinLog.d("Skin", "     name:" + name);
                                // The field name is looked up in the host package. If the host
                                // lacks it, getIdentifier gives 0, getColor throws, and only that
                                // field is skipped.
                                int id = getTargetResources().getIdentifier(name, type, hostPackageName);
                                // Static R fields are read with a null instance. The value is the
                                // patch's own id for the same name.
                                int skinId = (Integer) field.get(null);
                                int color = getTargetResources().getColor(id);
                                int skinColor = skinRes.getColor(skinId);
                                SkinLog.d("Skin", String.format("     id mapping : 0x%08x => 0x%08x || color value mapping: #%06X => #%06X", id, skinId, color & 0x00FFFFFF, skinColor & 0x00FFFFFF));
                                map.put(color, skinColor);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Only the first nested class named color is processed.
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return map;
    }

    /**
     * The AssetManager holds only the patch. The theme context's metrics and configuration are
     * reused so qualified resources resolve as they would for that context.
     */
    private Resources makeThemePatchResource(File file) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        AssetManager assetManager = AssetManager.class.newInstance();
        Method addAssetPath = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
        addAssetPath.invoke(assetManager, file.getAbsolutePath());
        Resources sourceRes = getThemeContext().getResources();
        return new Resources(assetManager, sourceRes.getDisplayMetrics(), sourceRes.getConfiguration());
    }

    /**
     * Covers every nested R class except color, which is mapped by value instead. The key is the
     * host id and the value the patch id. A name the host lacks gets key 0, so such names share
     * one entry and the last one wins.
     */
    private SparseArray<Integer> generateIdMapping(String hostPackageName) {
        SkinLog.d("Skin", "generateIdMapping...");
        SparseArray<Integer> map = new SparseArray<Integer>();
        try {
            Class<?> rClz = getPatchRClass();
            Class<?>[] rDeclares = rClz.getDeclaredClasses();
            for (Class<?> declare : rDeclares) {
                String type = declare.getSimpleName();
                if (!"color".equals(type)) {
                    SkinLog.d("Skin", "type:" + type);
                    Field[] declaredFields = declare.getDeclaredFields();
                    for (Field field : declaredFields) {
                        try {
                            String name = field.getName();
                            SkinLog.d("Skin", "     name:" + name);
                            int id = getTargetResources().getIdentifier(name, type, hostPackageName);
                            int skinId = (Integer) field.get(null);
                            SkinLog.d("Skin", String.format("     id mapping: 0x%08x => 0x%08x", id, skinId));
                            map.put(id, skinId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            SkinLog.d("Skin", "exception:", e);
            e.printStackTrace();
        }
        return map;
    }


    /**
     * Returns true only when the final rename succeeds. Any JSON or write failure gives false.
     */
    protected boolean saveMapping(SparseArray<Integer> idArray, SparseArray<Integer> valArray) {
        boolean result = false;
        try {
            JSONArray mappings = new JSONArray();
            JSONObject idMap = new JSONObject();
            {
                for (int i = 0; i < idArray.size(); ++i) {
                    int id = idArray.keyAt(i);
                    int skinId = idArray.valueAt(i);
                    // Keys become decimal strings because JSON object keys must be strings, so
                    // host id 0x7f060000 is written as "2131099648".
                    idMap.put(String.valueOf(id), skinId);
                }
            }
            mappings.put(idMap);

            JSONObject colorMap = new JSONObject();
            {
                for (int i = 0; i < valArray.size(); ++i) {
                    int color = valArray.keyAt(i);
                    int skinColor = valArray.valueAt(i);
                    colorMap.put(String.valueOf(color), skinColor);
                }
            }
            mappings.put(colorMap);

            // The output is the array [idMap, colorMap] in that order, and the reader depends on
            // that order.
            byte[] buffer = mappings.toString().getBytes();
            File file = getThemeMappingFile(getThemeContext(), getRootDir());
            File tmpFile = new File(file.getAbsolutePath() + "_tmp");
            // Writing to a "_tmp" sibling and then renaming means the mapping file is replaced
            // only after the full write.
            FileUtils.writeFile(buffer, tmpFile);
            SkinLog.d("Skin", "mapping file sava path = " + file.getAbsolutePath());
            result = tmpFile.renameTo(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Names the asset, in the theme context, that holds the patch.
     */
    public abstract String getPatchFileName();

    /**
     * Returns the class whose nested classes, such as color, hold static int fields with the
     * patch's resource ids.
     */
    public abstract Class<?> getPatchRClass();

    public static File getThemePatchFile(Context context, String rootPath) {
        // The hex MD5 of the package name is the file name, so each package gets its own patch
        // file under one root.
        String md5 = md5(context.getPackageName());
        return new File(rootPath, md5);
    }

    public static File getThemeMappingFile(Context context, String rootPath) {
        String md5 = md5(context.getPackageName());
        // Uses the same hashed name as the patch file plus ".mapping".
        return new File(rootPath, md5 + MAPPING);
    }

    private static String md5(String key) {
        String ret = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(key.getBytes());
            byte[] md5bytes = md5.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < md5bytes.length; i++) {
                // Masking with 0xff keeps negative bytes from sign-extending, so -1 becomes "ff".
                // toHexString does not pad, so the byte 0x0a adds just "a".
                sb.append(Integer.toHexString(md5bytes[i] & 0xff));
            }
            ret = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
