// Stands in for the host app's (com.zenralix.parallel.intl) content provider
// content://com.zenralix.parallel.intl.sdk, through which the theme asks which plug-in and
// virtual (cloned) packages the host holds.
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Answers the two calls of app.ads.PluginProvider with the packages it holds, as a parcelable
 * list under "extra_packages"; any other method gets null. It has no table to query.
 */
public final class ParallelSdkProvider extends ContentProvider {
    public static final String AUTHORITY = "com.zenralix.parallel.intl.sdk";

    public final ArrayList<PackageInfo> pluginPackages = new ArrayList<PackageInfo>();
    public final ArrayList<PackageInfo> virtualPackages = new ArrayList<PackageInfo>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        ArrayList<PackageInfo> packages;
        if ("get_installed_plugin_packages".equals(method)) {
            packages = pluginPackages;
        } else if ("get_installed_virtual_packages".equals(method)) {
            packages = virtualPackages;
        } else {
            return null;
        }
        Bundle result = new Bundle();
        result.putParcelableArrayList("extra_packages", new ArrayList<PackageInfo>(packages));
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
