/*
 * Keeps the app's ad policy in a single instance with three levels: the static in-memory
 * cachedPolicy, JSON stored under "ad_policy_json" in SharedPrefs, and a bundled default asset.
 * loadServerPolicySync replaces a missing or expired stored policy from NetworkUtils' cached JSON
 * or a blocking Volley request, sets its expiry from its ttl in hours, and writes it to memory and
 * SharedPrefs. The static executor is the pool that PageAdLoader loads and refresh tasks run on.
 */
package app.ads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.RequestFuture;
import com.zenralix.ads.lib.model.AdPolicy;
import com.zenralix.ads.lib.model.AdPolicyRequest;
import com.zenralix.ads.lib.utils.AdException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 广告策略加载管理
 */
public final class PlacementPolicyManager {
    private static final ExecutorService executor;
    static {
        // With an unbounded queue a ThreadPoolExecutor never grows past its 5 core threads, and
        // the handler only sees tasks after shutdown, which it drops silently.
        executor = new ThreadPoolExecutor(5, 10, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new RejectedExecutionHandler() {
            @Override
                public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                // 忽略被拒绝的任务
            }
        });
    }

    private static PlacementPolicyManager instance;

    /**
     * Shared by all callers; set lazily by getPolicy and replaced by each server fetch.
     */
    public static volatile AdPolicy cachedPolicy;

    private final Object lock = new Object();

    /**
     * 获取缓存策略，如果内存中没有，则从本地存储加载策略
     * @return 缓存策略
     */
    public final AdPolicy getPolicy() {
        // Once set, the in-memory policy is returned even when expired; only loadServerPolicySync
        // replaces it.
        if (cachedPolicy == null)
            cachedPolicy = loadPolicy();
        return cachedPolicy;
    }

    private static String buildPolicyRequest(Context context) {
        AdPolicyRequest policyRequest = new AdPolicyRequest();
        policyRequest.setClientInfo(DeviceInfoProvider.getClientInfo(context));
        policyRequest.setDeviceInfo(DeviceInfoProvider.getDeviceInfo(context));
        return JSON.toJSONString(policyRequest);
    }

    /**
     * 获取单例
     */
    public static synchronized PlacementPolicyManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton holds no activity.
            instance = new PlacementPolicyManager(context.getApplicationContext());
        }
        return instance;
    }

    private PlacementPolicyManager(Context context) {
        this.context = context;
    }

    Context context;

    /**
     * Filled from ApiClient on first use and shared with PolicyInvalidateTask.
     */
    public static String serverUrl = "";

    public synchronized ExecutorService getExecutor() {
        return executor;
    }

    public final AdPolicy loadPolicy() {
        AdPolicy policy = null;
        try {
            // A parse failure clears the stored JSON so the next read falls back to the default
            // asset.
            String storedJson = SharedPrefs.getInstance(context).getString("ad_policy_json", "");
            policy = JSON.parseObject(storedJson, AdPolicy.class);
        } catch (Exception ignored) {
            SharedPrefs.getInstance(context).putString("ad_policy_json", "");
        }
        if (policy == null) {
            policy = loadDefaultPolicy();
        }
        return policy;
    }

    private AdPolicy loadDefaultPolicy() {
        try {
            // The asset is read only when nothing is stored; stored JSON that parsed to null makes
            // this return null.
            String localPolicyStr = SharedPrefs.getInstance(context).getString("ad_policy_json", "");
            if (TextUtils.isEmpty(localPolicyStr)) {
                StringBuilder policyStrBuilder = new StringBuilder();
                InputStream inputStream = context.getAssets().open("ad_policy_default.json");
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

                String mLine;

                while ((mLine = reader.readLine()) != null) {
                    policyStrBuilder.append(mLine);
                }
                reader.close();

                AdPolicy policy = JSON.parseObject(policyStrBuilder.toString(), AdPolicy.class);
                if (policy != null) {
                    // The default policy is saved with expire time 0, so later loads read it back
                    // from SharedPrefs rather than the asset.
                    policy.setExpireTime(0);
                    SharedPrefs.getInstance(context).putString("ad_policy_json", JSONObject.toJSONString(policy));
                    Log.d("PlacementManager", "default policy loaded");
                    return policy;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public final AdPolicy loadServerPolicySync() {
        try {
            // Serializes fetches; a caller that waited re-reads the stored policy first, so if the
            // previous holder saved a fresh one no second request is made.
            synchronized (lock) {
                Log.d("PlacementManager", "loadServerPolicySync");
                AdPolicy policy = loadPolicy();
                if (policy == null || policy.isExpired()) {
                    // A cached JSON string is used as it is, without the key conversion below.
                    String jsonStr = NetworkUtils.getCachedPolicyJson();
                    if (jsonStr != null) {
                        policy = JSON.parseObject(jsonStr, AdPolicy.class);
                    } else {
                        if (TextUtils.isEmpty(serverUrl)) {
                            serverUrl = ApiClient.pickUrl(context, "get_policy");
                        }

                        RequestFuture<JSONObject> future = RequestFuture.newFuture();
                        JsonRequest<JSONObject> request;
                        // The ratio setting picks which request class sends the same JSON body.
                        if (AdConfig.getInstance().ratio == 0) {
                            request = new EncryptedJsonRequest(serverUrl,
                                    buildPolicyRequest(context), future, future);
                        } else {
                            request = new CachedJsonRequest(serverUrl,
                                    buildPolicyRequest(context), future, future);
                        }

                        request.setRetryPolicy(new DefaultRetryPolicy());
                        request.setShouldCache(true);
                        request.setTag(this);
                        future.setRequest(request);
                        VolleyHolder.getRequestQueue().add(request);

                        // Blocks the calling thread up to 10 seconds; a timeout or request error
                        // ends in the AdException below.
                        JSONObject result = future.get(10, TimeUnit.SECONDS);

                        policy = JSON.parseObject(result.toJSONString(), AdPolicy.class);

                        // 参数名以逗号分隔的偏移字符码下发，需要还原
                        Map<String, String> urlParameters = policy.getUrlParameters();
                        if (policy != null && urlParameters != null && urlParameters.size() > 0) {
                            Map<String, String> decodedParameters = new LinkedHashMap<String, String>();
                            // Each key is a comma-separated list of decimal numbers; each number
                            // minus 102 becomes one character of the new key, and the
                            // LinkedHashMap keeps the original key order.
                            for (String keyRaw : urlParameters.keySet()) {
                                String[] unicodes = keyRaw.split(",");
                                StringBuilder stringBuilder = new StringBuilder();
                                for (String unicode : unicodes) {
                                    int bb = Integer.parseInt(unicode) - 102;
                                    char ch = (char) bb;
                                    stringBuilder.append(ch);
                                }
                                decodedParameters.put(stringBuilder.toString(), urlParameters.get(keyRaw));
                            }
                            policy.setUrlParameters(decodedParameters);
                        }
                    }

                    cachedPolicy = policy;
                    // Expiry is now plus ttl hours; a ttl of 6 gives now plus 21,600,000 ms.
                    policy.setExpireTime(System.currentTimeMillis() + TimeUnit.HOURS.toMillis(policy.getTtl()));
                    Log.d("PlacementManager", "network policy " + JSONObject.toJSONString(policy));
                    SharedPrefs.getInstance(context).putString("ad_policy_json", JSONObject.toJSONString(policy));
                }
                return policy;
            }

        } catch (Exception e) {
            // Every failure here surfaces as the same AdException with code 20000; the original
            // exception is not attached.
            throw new AdException("policy load exception", 20000);
        }
    }

}
