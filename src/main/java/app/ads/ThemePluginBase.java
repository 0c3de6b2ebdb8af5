/*
 * Base class for theme plugins. attachContext stores target resources, a theme context and a root
 * directory for the getters. onEnable is a hook that subclasses override to return SUCCESS or one
 * of the negative error codes.
 */
package app.ads;

import android.content.Context;
import android.content.res.Resources;

public class ThemePluginBase {
    public static final int SUCCESS = 0;
    public static final int ERROR_UNKNOWN = -1;
    public static final int ERROR_THEME_NOT_FOUND = -2;
    public static final int ERROR_TARGET_NOT_THEMED = -3;
    public static final int ERROR_TARGET_NOT_FOUND = -4;
    public static final int ERROR_USER_NOT_FOUND = -5;
    public static final int ERROR_TARGET_VERSION_ERR = -6;
    private String rootDir;
    private Context themeContext;
    private Resources targetResources;

    /**
     * Returns SUCCESS for any user and package unless a subclass overrides it.
     */
    public int onEnable(int userId, String themePkg) {
        return SUCCESS;
    }

    /**
     * Until this is called, all three getters return null.
     */
    public final void attachContext(Resources targetResources, Context themeContext, String rootDir) {
        this.targetResources = targetResources;
        this.themeContext = themeContext;
        this.rootDir = rootDir;
    }

    public final Context getThemeContext() {
        return this.themeContext;
    }

    public final Resources getTargetResources() {
        return this.targetResources;
    }

    public final String getRootDir() {
        return this.rootDir;
    }
}
