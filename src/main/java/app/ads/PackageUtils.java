/*
 * Answers questions about installed packages through the package manager: labels, version codes,
 * user-installed package names, and a staged readiness check for a companion app and the theme
 * support package. Failed lookups return fallbacks such as null, -1, 0, an empty label or an empty
 * set rather than throwing.
 */
package app.ads;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import com.zenralix.theme.APP;
import com.strek.wp.theme.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class PackageUtils {
	private static PackageInfo getPackageInfo(Context context,
			String packageName) {
		PackageInfo info = null;
		// An empty or null name skips the lookup. An unknown package makes getPackageInfo throw,
		// and that case also yields null.
		if (!TextUtils.isEmpty(packageName)) {
			try {
				return context.getPackageManager().getPackageInfo(packageName,
						0);
			} catch (Exception e) {
				e.printStackTrace();
				return info;
			}
		}
		return info;
	}

	public static CharSequence getAppLabel(String packagename) {
		CharSequence label = "";
		try {
			label = getLabel(APP
					.getInstance()
					.getPackageManager()
					.getPackageInfo(packagename, 0));
		} catch (PackageManager.NameNotFoundException e) {
		}
		return label;
	}

	private static CharSequence getLabel(PackageInfo pckInfo) {
		if (pckInfo == null) {
			return null;
		}
		CharSequence applicationName = "";
		try {
			applicationName = pckInfo.applicationInfo.loadLabel(APP
					.getInstance().getPackageManager());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return applicationName;
	}

	public static int getVersionCode(Context context, String packageName) {
		// -1 is returned for an empty name or a package that cannot be found.
		int versionCode = -1;

		if (!TextUtils.isEmpty(packageName)) {
			try {
				PackageInfo pInfo = context.getPackageManager().getPackageInfo(
						packageName, 0);
				if (pInfo != null) {
					return pInfo.versionCode;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return versionCode;
	}

	/**
	 * Stops at the first unmet stage and returns its code: 1 if the companion app is missing, 2 if
	 * its version is below the minimum in resources, 3 if the theme support package is not found,
	 * 4 if its version is below the manifest minimum, and 0 if all stages pass. Any exception,
	 * such as a non-numeric minimum string, also yields 0.
	 */
	public static int checkParallelStatus(Context context) {
		try {
			PackageInfo parallelInfo = getPackageInfo(context,
					"com.zenralix.parallel.intl");
			if (parallelInfo == null) {
				return 1;
			}

			int support_parallel_version_min = Integer.parseInt(context
					.getString(R.string.support_parallel_version_code));
			if (parallelInfo.versionCode < support_parallel_version_min) {
				return 2;
			}

			PackageInfo splitInfo = findPackageInfo(context,
					context.getString(R.string.theme_support_package_name));
			if (null == splitInfo) {
				return 3;
			}

			// The minimum comes from this app's manifest meta-data. It is 0 when the key or
			// meta-data is missing, which lets stage 4 pass.
			int currentSplitVersionMin = getThemeTargetVersionMin(context);
			if (splitInfo.versionCode < currentSplitVersionMin) {
				return 4;
			}

			return 0;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	public static android.content.pm.PackageInfo findPackageInfo(
			Context context, String pkgName) {
		// An empty or null name returns null without any lookup.
		if (TextUtils.isEmpty(pkgName))
			return null;

		android.content.pm.PackageInfo pi = getPackageInfo(context,
				context.getString(R.string.theme_support_package_name));
		// Only when the installed lookup fails are PluginMonitor's plugin and virtual lists
		// searched, matching pkgName case-insensitively, with the first match returned.
		if (pi == null) {
			List<PackageInfo> pluginPackages = PluginMonitor.provider.getInstalledPluginPackages();
			List<PackageInfo> virtualPackages = PluginMonitor.provider.getInstalledVirtualPackages();
			List<PackageInfo> allPackageInfos = new ArrayList<PackageInfo>();
			allPackageInfos.addAll(pluginPackages);
			allPackageInfos.addAll(virtualPackages);

			for (PackageInfo packageInfo : allPackageInfos) {
				if (packageInfo.packageName.equalsIgnoreCase(pkgName)) {
					return packageInfo;
				}
			}
		}
		return pi;
	}

	private static int getThemeTargetVersionMin(Context context) {
		String myPkgName = context.getPackageName();
		int versionMin = 0;
		try {
			versionMin = context
					.getPackageManager()
					.getPackageInfo(myPkgName,
							PackageManager.GET_META_DATA).applicationInfo.metaData
					.getInt("theme_target_version_min");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionMin;
	}

	/**
	 * Reads the theme_target meta-data string. If reading fails, for example because there is no
	 * meta-data, it falls back to the theme support package name. A missing key inside existing
	 * meta-data returns null instead.
	 */
	public static String getThemeTarget(Context context) {
		String myPkgName = context.getPackageName();
		String target = "";
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(myPkgName,
							PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			target = metaData.getString("theme_target");
		} catch (Exception e) {
			e.printStackTrace();
			target = context.getString(R.string.theme_support_package_name);
		}
		return target;
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		return getPackageInfo(context, packageName) != null;
	}

	public static Set<String> getNonSystemPackages(Context context) {
		PackageManager pm = context.getPackageManager();
		Set<String> pkgnames = new HashSet<String>();
		try {
			List<PackageInfo> packageInfos = pm.getInstalledPackages(0);

			if (packageInfos != null && packageInfos.size() > 0) {
				for (PackageInfo pki : packageInfos) {
					// Apps with a uid below Process.FIRST_APPLICATION_UID (10000) run under system
					// uids and are left out.
					boolean isSystem = pki.applicationInfo.uid < Process.FIRST_APPLICATION_UID;
					if (!isSystem) {
						pkgnames.add(pki.packageName);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pkgnames;
	}

	/**
	 * Same first two stages as checkParallelStatus, but here a non-numeric minimum version throws
	 * instead of being caught.
	 */
	public static int checkParallelVersion(Context context) {
		PackageInfo parallelInfo = getPackageInfo(context, "com.zenralix.parallel.intl");
		if (parallelInfo == null) {
			return 1;
		}

		int support_parallel_version_min = Integer.parseInt(context
				.getString(R.string.support_parallel_version_code));
		if (parallelInfo.versionCode < support_parallel_version_min) {
			return 2;
		}
		return 0;
	}

	public static boolean isParallelReady(Context context) {
		if (checkParallelVersion(context) == 0) {
			return true;
		}
		return false;
	}

	public static void markAppOpened(String packageName) {
		// A missing set starts empty, and adding a name that is already recorded leaves the set
		// unchanged.
		Set<String> set = PreferenceManager.getInstance().getStringSet("installed_open_app");
		if (set == null) {
			set = new HashSet<String>();
		}
		set.add(packageName);
		PreferenceManager.getInstance().putStringSet("installed_open_app", set);
	}
}
