/*
 * Drives RqGame end to end against a local AnalyticsServer: init registers or logs in the device,
 * getPid hands out its pid, and sendEvent queues events that an uploader posts. State is checked
 * in two preference files: spLocalData holds the registration flag, PID, OAID and eventApiIndex,
 * and spEventApiData holds the queued events. Work runs on other threads, so tests poll with
 * await, and the main looper is advanced by 30 seconds to fire the heartbeat that starts an upload
 * pass. SdkCore's singleton and EventUploader's static flags are reset before each test, and the
 * server is stopped after it.
 */
package com.taldalor.rqgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.AnalyticsServer;

@RunWith(RobolectricTestRunner.class)
public class RqGameTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private AnalyticsServer server;

    @Before
    public void reset() {
        // A fresh singleton lets init run again, since a second init on the same instance is
        // ignored, as the last test shows.
        SdkCore.instance = new SdkCore();
        // The device's id, which a device answers under both setting tables.
        Settings.System.putString(app.getContentResolver(), Settings.System.ANDROID_ID, "and-1");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "and-1");
        // Static fields survive between tests in one JVM, so the uploader's busy flag and send
        // position are cleared here.
        EventUploader.sending = false;
        EventUploader.sentIndex = 0;
    }

    @After
    public void stop() throws InterruptedException {
        // An upload pass still running would advance the next test's queue.
        for (int i = 0; i < 250 && EventUploader.sending; i++) Thread.sleep(20);
        if (server != null) server.stop();
    }

    /**
     * Polls the condition every 20 ms and fails with "timed out" once 10 seconds have passed.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * The last argument enables the SDK; callsBeforeInitOrWhenDisabledDoNothing passes false to
     * show that init then does nothing.
     */
    private void init(String baseUrl) {
        RqGame.init(app, baseUrl, RqGame.Source.other, "ch1", 3, true, true);
    }

    /**
     * Renders each post as event=value@pid, space separated; a post without a value prints null,
     * as in login=null@77.
     */
    private static String events(List<Map<String, String>> posts) {
        StringBuilder sb = new StringBuilder();
        for (Map<String, String> p : posts) sb.append(p.get("event")).append('=').append(p.get("value")).append('@').append(p.get("pid")).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void firstRunRegistersTheDeviceAndHandsThePidOn() throws Exception {
        server = new AnalyticsServer(0);
        init(server.baseUrl());
        final int[] pid = {0};
        // The pid is awaited rather than read at once, because on a first run it only arrives
        // after registration has answered.
        RqGame.getPid((p, newUser, newDevice) -> pid[0] = p);
        await(() -> pid[0] > 0);

        Map<String, String> register = server.posts("register").get(0);
        // The register post carries the channel and version given to init, as strings.
        assertEquals("ch1", register.get("channel"));
        assertEquals("3", register.get("ver"));
        assertFalse(register.get("oaid").isEmpty());
        await(() -> prefs("spLocalData").getInt("PID", 0) == pid[0]);
        assertTrue(prefs("spLocalData").getBoolean("isRegistered", false));
        // The OAID sent on registration is the one saved locally.
        assertEquals(register.get("oaid"), prefs("spLocalData").getString("OAID", ""));
    }

    @Test
    public void laterRunLoadsSavedIdsAndLogsIn() throws Exception {
        server = new AnalyticsServer(0);
        // Seeds a previous registration with pid 77 and OAID o-1, so init logs in and queues a
        // login event instead of registering.
        prefs("spLocalData").edit().putBoolean("isRegistered", true).putInt("PID", 77).putString("OAID", "o-1").commit();
        init(server.baseUrl());
        await(() -> server.posts("event").size() == 1);

        assertEquals("77", server.posts("login").get(0).get("pid"));
        assertEquals("login=null@77", events(server.posts("event")));
        assertTrue(server.posts("register").isEmpty());
        assertEquals("o-1", SdkCore.instance.appInfo.oaid);
        final int[] pid = {0};
        // With a saved pid, getPid calls back before returning, which is why pid[0] is checked
        // without await.
        RqGame.getPid((p, newUser, newDevice) -> pid[0] = p);
        assertEquals(77, pid[0]);
    }

    /**
     * Binding port 0 lets the system pick an unused port, and the socket is closed so that a
     * server can be started on that port later.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void queuedEventsAreDedupedThenSentInOrderOnceRegistered() throws Exception {
        int port = freePort();
        // Nothing listens on this port yet, so registration fails and no pid exists.
        init("http://127.0.0.1:" + port);
        // No pid yet (the server is down): events wait in the queue, repeated levels and targets dropped.
        RqGame.sendEvent(RqGame.SendEventName.actorid, "r1");
        RqGame.sendEvent(RqGame.SendEventName.maxlevel, "5");
        RqGame.sendEvent(RqGame.SendEventName.maxlevel, "5");
        RqGame.sendEvent(RqGame.SendEventName.target, "t");
        RqGame.sendEvent(RqGame.SendEventName.target, "t");
        RqGame.sendEvent(RqGame.SendEventName.maxlevel, "6");
        // Six calls leave four stored events: the second maxlevel 5 and the second target t are
        // dropped, while maxlevel 6 is a new value and is kept.
        assertEquals(4, prefs("spEventApiData").getAll().size());

        // The failed register post is retried after the interval and now reaches the server.
        server = new AnalyticsServer(port);
        // The register post is retried without any further call and succeeds once a server listens
        // on the port.
        await(() -> SdkCore.instance.appInfo.pid > 0);
        // A pid alone does not flush the queue; the events wait for the heartbeat.
        assertTrue(server.posts("event").isEmpty());

        // The heartbeat starts a pass over the queue.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        await(() -> server.posts("event").size() == 4 && !EventUploader.sending);
        int pid = SdkCore.instance.appInfo.pid;
        // Events go out in the order they were queued and carry the pid obtained after they were
        // stored.
        assertEquals("actorid=r1@" + pid + " maxlevel=5@" + pid + " target=t@" + pid + " maxlevel=6@" + pid,
                events(server.posts("event")));
        assertTrue(prefs("spEventApiData").getAll().isEmpty());
        // Once the queue is empty, the stored index is back at 0.
        assertEquals(0, prefs("spLocalData").getInt("eventApiIndex", -1));
    }

    @Test
    public void aFailedEventPostKeepsTheQueueUntilTheNextHeartbeat() throws Exception {
        int port = freePort();
        server = new AnalyticsServer(port);
        init(server.baseUrl());
        await(() -> SdkCore.instance.appInfo.pid > 0);

        // With the server gone, the event's post fails and the pass ends with the event still
        // stored.
        server.stop();
        RqGame.sendEvent(RqGame.SendEventName.actorid, "a");
        await(() -> !EventUploader.sending);
        assertEquals(1, prefs("spEventApiData").getAll().size());

        // An HTTP error answer fails the post as well: the event stays queued.
        AtomicInteger errors = new AtomicInteger();
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Answers every request with status 500 and no body, and counts how many arrive.
        failing.createContext("/", ex -> { errors.incrementAndGet(); ex.sendResponseHeaders(500, -1); ex.close(); });
        failing.start();
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        await(() -> errors.get() > 0 && !EventUploader.sending);
        failing.stop(0);
        assertEquals(1, prefs("spEventApiData").getAll().size());

        // A working server on the same port takes the retry at the next heartbeat.
        server = new AnalyticsServer(port);
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        await(() -> server.posts("event").size() == 1 && prefs("spEventApiData").getAll().isEmpty());
        assertEquals("actorid=a@" + SdkCore.instance.appInfo.pid, events(server.posts("event")));
    }

    @Test
    public void theQueueIsClearedAtFiveThousandEvents() throws Exception {
        server = new AnalyticsServer(0);
        // eventApiIndex 4999 and one stored event under key 4999 put the queue one step from the
        // limit.
        prefs("spLocalData").edit().putBoolean("isRegistered", true).putInt("PID", 9).putInt("eventApiIndex", 4999).commit();
        prefs("spEventApiData").edit().putString("4999", "{\"event\":\"old\",\"value\":\"v\",\"time\":1}").commit();
        // The login event of this run is number 5000: the queue is wiped and an exception event sent.
        init(server.baseUrl());
        await(() -> server.posts("event").size() == 1 && !EventUploader.sending);

        // Neither the old event nor the login is posted; the only post is the exception event.
        assertEquals("exception=null@9", events(server.posts("event")));
        assertTrue(prefs("spEventApiData").getAll().isEmpty());
    }

    @Test
    public void callsBeforeInitOrWhenDisabledDoNothing() throws Exception {
        server = new AnalyticsServer(0);
        // Sent before any init, so nothing is stored or posted.
        RqGame.sendEvent(RqGame.SendEventName.actorid, "x");
        // Initialising with the last flag false leaves the SDK uninitialised, so the getPid
        // callback and the second event are dropped as well.
        RqGame.init(app, server.baseUrl(), RqGame.Source.other, "ch1", 3, true, false);
        final int[] calls = {0};
        RqGame.getPid((p, newUser, newDevice) -> calls[0]++);
        RqGame.sendEvent(RqGame.SendEventName.actorid, "y");

        assertFalse(SdkCore.instance.initialized);
        assertTrue(prefs("spEventApiData").getAll().isEmpty());
        assertEquals(0, calls[0]);
        assertTrue(server.posts.isEmpty());

        // A later enabled init still runs; a second one is ignored.
        init(server.baseUrl());
        init("http://127.0.0.1:1");
        // The first init's address, with /api/v1 appended, is kept, and the init against port 1
        // changes nothing.
        assertEquals(server.baseUrl() + "/api/v1", SdkCore.instance.appInfo.baseUrl);
    }
}
