/*
 * Forces a fresh policy by clearing the stored policy JSON and Volley's cache entry for the policy
 * URL, then fetching synchronously when online; every error is swallowed.
 */
package app.ads;

import android.text.TextUtils;
import android.util.Log;

/**
 * 使广告策略失效并重新拉取策略
 */
@SuppressWarnings("all")
public final class PolicyInvalidateTask implements Runnable {
    private static final String TAG = "PlacementManager";

    final PlacementPolicyManager manager;

    public PolicyInvalidateTask(PlacementPolicyManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            Log.d(TAG, "invalidateAdPolicy");
            // The in-memory cachedPolicy is not cleared, so getPolicy keeps returning it until a
            // fetch replaces it.
            SharedPrefs.getInstance(manager.context).putString("ad_policy_json", "");

            if (TextUtils.isEmpty(PlacementPolicyManager.serverUrl)) {
                PlacementPolicyManager.serverUrl = ApiClient.pickUrl(manager.context, "get_policy");
            }

            if (!TextUtils.isEmpty(PlacementPolicyManager.serverUrl)) {
                // Drops Volley's cache entry stored under the policy URL.
                VolleyHolder.getRequestQueue().getCache().remove(PlacementPolicyManager.serverUrl);
                if (NetworkUtils.isConnected(manager.context))
                    manager.loadServerPolicySync();
            }
        } catch (Exception ignored) {
        }
    }
}
