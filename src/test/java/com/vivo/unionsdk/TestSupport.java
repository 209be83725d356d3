/*
 * Shared helpers for the Robolectric tests. resetSingletons clears static instances between tests,
 * and waitFor polls a condition while running main-looper tasks, up to a 5 s deadline. waitForLog
 * is waitFor over captured log lines, and map builds a string map from a key and value list.
 */
package com.vivo.unionsdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.vivo.sdkplugin.account.AccountManager;
import com.vivo.unionsdk.cmd.CommandClient;
import com.vivo.unionsdk.cmd.CommandServer;
import com.vivo.unionsdk.manager.CallbackDispatcher;
import com.vivo.unionsdk.manager.LoginInfoSaver;
import com.vivo.unionsdk.manager.PrivacyManager;
import com.vivo.unionsdk.manager.UnionManager;
import com.vivo.unionsdk.manager.activity.ActivityTracker;
import com.vivo.unionsdk.plugin.version.PluginManager;
import com.vivo.unionsdk.stat.AscribeParamsProvider;
import com.vivo.unionsdk.tracking.AccountTracker;

import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

public final class TestSupport {

    /** Drops the singletons that hold a previous test's application. */
    public static void resetSingletons() {
        // Each class here has to keep its singleton in a static field named "instance", or
        // setStaticField fails.
        for (Class<?> c : new Class<?>[]{ConfigManager.class, AscribeParamsProvider.class,
                PluginManager.class, LoginInfoSaver.class, UnionManager.class, CommandClient.class,
                UserInfoStore.class, CommandServer.class, AccountManager.class, ActivityTracker.class,
                PrivacyManager.class, SessionManager.class, CallbackDispatcher.class, AccountTracker.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
    }

    /** Runs main-looper tasks until the condition holds; fails after 5 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // Idling before the check lets tasks posted by background threads run, so the
            // condition can become true.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked only after a failed check, so a condition that is true on
            // the first pass returns at once.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 5 s");
            }
            // The short sleep gives background threads time between polls.
            Thread.sleep(20);
        }
    }

    public static void waitForLog(String tag, String text) throws InterruptedException {
        // A match is any log line under the tag whose message contains the text.
        waitFor(() -> ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text)));
    }

    /**
     * Arguments alternate key and value, and a later duplicate key overwrites an earlier one. An
     * odd count makes kv[i + 1] go out of bounds on the last key.
     */
    public static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }
}
