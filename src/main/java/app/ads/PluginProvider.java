/*
 * Queries a companion app's content provider for package lists. Each getter calls a named provider
 * method on the content URI, passing the token bundle built in the constructor. It then switches
 * the reply to this app's class loader and copies the "extra_packages" parcelables into a new list
 * of PackageInfo.
 */
package app.ads;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PluginProvider {
    private Context context;
    private Bundle extras;
    private ContentResolver resolver;

    /**
     * The token is copied in once, so a later change to TokenHolder.token does not reach this
     * instance.
     */
    public PluginProvider(Context context) {
        this.context = context;
        this.extras = new Bundle();
        this.resolver = context.getContentResolver();
        this.extras.putString("extra_token", TokenHolder.token);
    }

    public final List<PackageInfo> getInstalledPluginPackages() {
        List packages;
        try {
            Bundle reply = this.resolver.call(Uri.parse("content://com.zenralix.parallel.intl.sdk"), "get_installed_plugin_packages", null, this.extras);
            // Set before reading the parcelables so they are unmarshalled with this app's class
            // loader.
            reply.setClassLoader(this.context.getClassLoader());
            ArrayList<Parcelable> parcelableArrayList = reply.getParcelableArrayList("extra_packages");
            packages = new ArrayList(parcelableArrayList.size());
            for (Parcelable parcelable : parcelableArrayList) {
                packages.add((PackageInfo) parcelable);
            }
        } catch (Throwable th) {
            th.printStackTrace();
            packages = Collections.emptyList();
        }
        return packages;
    }

    /**
     * Same steps as getInstalledPluginPackages, but calls the get_installed_virtual_packages
     * method.
     */
    public final List<PackageInfo> getInstalledVirtualPackages() {
        List packages;
        try {
            Bundle reply = this.resolver.call(Uri.parse("content://com.zenralix.parallel.intl.sdk"), "get_installed_virtual_packages", null, this.extras);
            reply.setClassLoader(this.context.getClassLoader());
            ArrayList<Parcelable> parcelableArrayList = reply.getParcelableArrayList("extra_packages");
            packages = new ArrayList(parcelableArrayList.size());
            for (Parcelable parcelable : parcelableArrayList) {
                packages.add((PackageInfo) parcelable);
            }
        } catch (Throwable th) {
            th.printStackTrace();
            packages = Collections.emptyList();
        }
        return packages;
    }
}
