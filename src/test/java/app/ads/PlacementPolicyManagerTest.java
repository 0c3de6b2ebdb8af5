package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.android.volley.Cache;
import com.zenralix.ads.lib.model.AdPolicy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The ad policy: the bundled default, the stand-in server's policy once that is expired, the
 * policy answer in Volley's cache, and invalidation.
 */
@RunWith(RobolectricTestRunner.class)
public class PlacementPolicyManagerTest {
    private Context context;
    private PlacementPolicyManager manager;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        context = RuntimeEnvironment.getApplication();
        manager = PlacementPolicyManager.getInstance(context);
        // The static policy and the stored JSON are cleared so that each test starts from the
        // bundled policy.
        PlacementPolicyManager.cachedPolicy = null;
        SharedPrefs.getInstance(context).putString("ad_policy_json", "");
    }

    /**
     * Runs the main looper, its clock in step with real time, until done holds; 15 s at most.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 1500 steps of 10 ms make 15 s. The looper clock moves with real time so that delayed
        // posts fire when Volley's answers arrive. It returns without failing when time runs out.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /**
     * Runs the call on a worker while the main looper, where Volley delivers, runs.
     */
    static <T> T offMain(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        idleUntil(task::isDone);
        // A zero timeout is enough once isDone holds. If idleUntil gave up, this throws
        // TimeoutException and fails the test.
        return task.get(0, TimeUnit.SECONDS);
    }

    private AdPolicy stored() {
        return JSON.parseObject(SharedPrefs.getInstance(context).getString("ad_policy_json", ""), AdPolicy.class);
    }

    @Test
    public void bundledPolicyServesUntilTheServerPolicyReplacesIt() throws Exception {
        AdPolicy bundled = manager.getPolicy();
        assertEquals(1, bundled.getPolicyId());
        assertTrue(bundled.isExpired());
        // The bundled policy is stored with expireTime 0, so it counts as expired at once.
        assertEquals(0, stored().getExpireTime());

        long before = System.currentTimeMillis();
        // Run off the main thread because Volley delivers on the main looper, which offMain keeps
        // running. The server policy must last at least 24 h from the call.
        AdPolicy server = offMain(manager::loadServerPolicySync);
        assertEquals(7, server.getPolicyId());
        assertEquals("standin", server.getUrlParameters().get("utm_source"));
        assertTrue(server.getExpireTime() >= before + TimeUnit.HOURS.toMillis(24));
        assertEquals(server.getExpireTime(), stored().getExpireTime());
        assertSame(server, manager.getPolicy());
    }

    @Test
    public void freshCachedAnswerServesUntilInvalidated() throws Exception {
        offMain(manager::loadServerPolicySync);
        Cache.Entry entry = new Cache.Entry();
        // The cached body goes through PayloadCodec like the server's answer. A ttl and softTtl 60
        // s ahead keep it fresh, and clearing the stored JSON means id 42 can only come from this
        // entry.
        entry.data = PayloadCodec.encode("{\"policyId\":42,\"ttl\":1}".getBytes("UTF-8"));
        entry.ttl = entry.softTtl = System.currentTimeMillis() + 60000;
        entry.responseHeaders = Collections.emptyMap();
        VolleyHolder.getRequestQueue().getCache().put(PlacementPolicyManager.serverUrl, entry);
        SharedPrefs.getInstance(context).putString("ad_policy_json", "");
        assertEquals(42, manager.loadServerPolicySync().getPolicyId());

        offMain(() -> {
            new PolicyInvalidateTask(manager).run();
            return null;
        });
        // After invalidation the policy is fetched again from the server, so id 7 is stored once
        // more.
        assertEquals(7, stored().getPolicyId());
    }
}
