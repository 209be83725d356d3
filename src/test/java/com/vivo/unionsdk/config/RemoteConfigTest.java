package com.vivo.unionsdk.config;

import static com.vivo.unionsdk.TestSupport.map;
import static com.vivo.unionsdk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.vivo.unionsdk.ConfigManager;
import com.vivo.unionsdk.TestSupport;
import com.vivo.unionsdk.standin.UnionServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    private static final String PKG = "com.game.one";
    private Context ctx;
    private UnionServers server;
    /**
     * RemoteConfig is not in resetSingletons, so each test gets the same instance, and setUp
     * initialises it with the application again.
     */
    private final RemoteConfig config = RemoteConfig.getInstance();
    private final AtomicInteger calls = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        ctx = RuntimeEnvironment.getApplication();
        server = UnionServers.start();
        config.init(ctx);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The fetch has ended: its time is recorded last. */
    private boolean fetched() {
        return ConfigManager.getInstance(ctx).getLastUpdateTime() > 1;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstFetchWaitsForTheAnswer() throws Exception {
        server.configs.put(PKG, map("frozenFlag", "true"));
        // The pause holds the answer back, so the callback must not have run after the looper
        // idles.
        server.pause();
        config.requestConfig(PKG, calls::incrementAndGet);
        idle();
        assertEquals(0, calls.get());
        server.resume();
        waitFor(() -> calls.get() == 1);
        assertEquals("true", config.getConfig("frozenFlag", "false"));
        waitFor(this::fetched);
    }

    @Test
    public void laterFetchReleasesCallersAtOnceThenStores() throws Exception {
        // A stored time of 1 marks an earlier fetch, which changes the callback timing below.
        ConfigManager.getInstance(ctx).setLastUpdateTime(1);
        server.configs.put(PKG, map("k", "new"));
        server.pause();
        config.requestConfig(PKG, calls::incrementAndGet);
        idle();
        assertEquals(1, calls.get());
        assertEquals("old", config.getConfig("k", "old"));
        server.resume();
        waitFor(this::fetched);
        assertEquals("new", config.getConfig("k", ""));
        // The answer arriving does not call the caller a second time.
        assertEquals(1, calls.get());
    }

    @Test
    public void blacklistAndIntervalSkipTheRequest() throws Exception {
        // The blacklist is a comma-separated list of packages, and PKG is in it.
        new ConfigStore(ctx).put("blacklist", "a.b," + PKG);
        ConfigManager.getInstance(ctx).setLastUpdateTime(1);
        config.requestConfig(PKG, calls::incrementAndGet);
        // A last update time of now puts com.game.two inside the interval, so it is skipped too.
        ConfigManager.getInstance(ctx).setLastUpdateTime(System.currentTimeMillis());
        config.requestConfig("com.game.two", calls::incrementAndGet);
        idle();
        // Both skipped calls still run their callbacks, one each.
        assertEquals(2, calls.get());
        ConfigManager.getInstance(ctx).setLastUpdateTime(1);
        config.requestConfig("com.game.two", calls::incrementAndGet);
        waitFor(() -> calls.get() == 3 && fetched());
        // Only the last call reached the server, as a single config query.
        assertEquals(1, server.paths.size());
        assertEquals("/base/config/query", server.paths.get(0));
    }

    @Test
    public void configStoreWritesThrough() {
        // saveAll writes straight to the "union_sdk_config" preferences, so a new ConfigStore sees
        // the values.
        new ConfigStore(ctx).saveAll(map("vaid", "v1", "oaid", "o1"));
        assertEquals("v1", ctx.getSharedPreferences("union_sdk_config", 0).getString("vaid", null));
        ConfigStore other = new ConfigStore(ctx);
        assertEquals("o1", other.get("oaid", "x"));
        other.put("oaid", "o2");
        assertEquals("o2", new ConfigStore(ctx).get("oaid", "x"));
        assertEquals("x", other.get("missing", "x"));
        // The empty key returns an empty string rather than the "x" default.
        assertEquals("", other.get("", "x"));
    }
}
