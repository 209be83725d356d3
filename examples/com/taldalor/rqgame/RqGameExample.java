/*
 * Drives the RqGame flow under Robolectric. It fixes the device id, starts an AnalyticsServer and
 * points init at that server's base URL, then waits for the first pid callback. Next it sends a
 * run of events and polls the server until the event posts arrive. Everything the server received
 * is printed before it stops.
 */
package com.taldalor.rqgame;

import android.app.Application;
import android.provider.Settings;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AnalyticsServer;

/** The game's part: init against the stand-in server, a few events, then the pid. */
@RunWith(RobolectricTestRunner.class)
public class RqGameExample {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The System and Secure tables both get the same id, so whichever one the SDK reads yields
        // the same value.
        Settings.System.putString(app.getContentResolver(), Settings.System.ANDROID_ID, "example-device");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");
        AnalyticsServer server = new AnalyticsServer(0);

        RqGame.init(app, server.baseUrl(), RqGame.Source.other, "example", 1, false, true);
        CountDownLatch registered = new CountDownLatch(1);
        RqGame.getPid((pid, newUser, newDevice) -> {
            System.out.println("pid " + pid + " newUser " + newUser + " newDevice " + newDevice);
            registered.countDown();
        });
        registered.await(10, TimeUnit.SECONDS);

        // The repeated 2 sends the same level twice, and the 300 ms between sends keeps every send
        // apart in time.
        for (String level : new String[] {"1", "2", "2", "3"}) {
            RqGame.sendEvent(RqGame.SendEventName.maxlevel, level);
            Thread.sleep(300);
        }
        RqGame.sendEvent(RqGame.SendEventName.rewardvideofinish, "1");
        RqGame.getPid((pid, newUser, newDevice) -> System.out.println("getPid: " + pid));

        long end = System.currentTimeMillis() + 10000;
        while (server.posts("event").size() < 4 && System.currentTimeMillis() < end) Thread.sleep(50);
        System.out.println("server received:");
        for (Map<String, String> post : server.posts) System.out.println("  " + post);
        server.stop();
    }
}
