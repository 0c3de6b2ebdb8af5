package com.zenralix.theme.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.zenralix.themelib.ThemeActivity;

/**
 * Runs beside every target activity (meta-data "theme_activity:*"). The status bar is coloured by
 * code rather than by a resource, so the patch cannot reach it; this paints it with the target's
 * colour of the patched name.
 */
public final class SkinThemeActivity extends ThemeActivity {
    private static final String STATUS_BAR_COLOR = "home_primary_dark";

    public SkinThemeActivity(Context base, Activity targetActivity) {
        super(base, targetActivity);
    }

    /**
     * A target without a colour of that name keeps its own status bar.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && findTargetTypedId(STATUS_BAR_COLOR, ResType.color) != 0) {
            mTargetActivity.getWindow().setStatusBarColor(getTargetColor(STATUS_BAR_COLOR));
        }
    }
}
