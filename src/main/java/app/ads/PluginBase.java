/*
 * Base class for plugins. attachContext stores a context and root directory for the getters, and
 * onCreate is an empty hook for subclasses. The register and setThemeResourceCookie methods
 * forward identifier, color, file and resource-cookie mappings to the object returned by t.a().
 */
package app.ads;

import android.content.Context;
import android.util.SparseIntArray;

public class PluginBase {
    private String rootDir;
    private Context context;

    /**
     * Does nothing here. The rootDir argument is not stored, so getRootDir returns only what
     * attachContext set.
     */
    public void onCreate(String rootDir) {

    }

    /**
     * Until this is called, getContext and getRootDir return null.
     */
    public final void attachContext(Context context, String rootDir) {
        this.context = context;
        this.rootDir = rootDir;
    }

    public final String getRootDir() {
        return rootDir;
    }

    public final Context getContext() {
        return context;
    }

    public void setThemeResourceCookie(int resId) {
        com.zenralix.doubleagent.client.t.a().a(resId);
    }

    public void registerIdentifierMapping(SparseIntArray mapping) {
        com.zenralix.doubleagent.client.t.a().a(mapping);
    }

    public void registerIdentifierMapping(int targetId, int pluginId) {
        com.zenralix.doubleagent.client.t.a().a(targetId, pluginId);
    }

    public void registerFileMapping(String targetFile, String pluginFile) {
        com.zenralix.doubleagent.client.t.a().a(targetFile, pluginFile);
    }

    public void registerColorMapping(SparseIntArray mapping) {
        com.zenralix.doubleagent.client.t.a().b(mapping);
    }
}
