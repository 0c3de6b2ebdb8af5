package com.zenralix.theme.plugin;

import com.zenralix.themelib.ThemePatcher;

/**
 * The theme's patcher: its patch is the asset theme_patch.apk, which the build packs with aapt
 * from src/patch, and whose resource names are read from that patch's R.
 */
public final class SkinPatcher extends ThemePatcher {
    private static final String PATCH_FILE_NAME = "theme_patch.apk";

    @Override
    public final String getPatchFileName() {
        return PATCH_FILE_NAME;
    }

    @Override
    public final Class<?> getPatchRClass() {
        return com.strek.wp.theme.patch.R.class;
    }
}
