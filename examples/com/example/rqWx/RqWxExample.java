/*
 * Runs the SDK's bind flow end to end under Robolectric, against a WxApiServer whose host is
 * written into RqWxConstants.wxApiHost before any SDK call. After initWx, it binds with a built
 * Activity and reads the toast. It then asks for the user behind a code, blocks on a latch for the
 * answer, and polls getUserWxInfo until the bound user shows up. The finally block stops the
 * server even when a step throws.
 */
package com.example.rqWx;

import android.app.Activity;

import com.example.rqWx.Datas.RqWxConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.WxApiServer;

/** Plays the game's part: init, bind, fetch the user for a code from WeChat, read the bound user. */
@RunWith(RobolectricTestRunner.class)
public class RqWxExample {
    @Test
    public void run() throws Exception {
        WxApiServer weChatApi = new WxApiServer(0, "wx5e1f0a9c3b7d2e41");
        RqWxConstants.wxApiHost = weChatApi.host();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            RqWx.instance.initWx(activity, "wx5e1f0a9c3b7d2e41", "9ffca606c914a89de2adc4465b0220a3");
            System.out.println("getWxApi: " + RqWxInside.instance.getWxApi());
            System.out.println("before bind: " + RqWx.instance.getUserWxInfo());

            RqWx.instance.wxBind(activity);
            // Runs the tasks queued on the main looper, so any toast that wxBind posted is shown
            // before ShadowToast reads the latest one.
            ShadowLooper.idleMainLooper();
            System.out.println("wxBind toast: " + ShadowToast.getTextOfLatestToast());

            CountDownLatch answered = new CountDownLatch(1);
            RqWxInside.instance.getUserWxInfo("071aBcDe0xYz9k1Q2rS3tU4vW5xY6zAb", msg -> {
                System.out.println("getUserWxInfo(code) answer: " + msg);
                answered.countDown();
            });
            // Waits at most 10 seconds; on a timeout, await just returns false and the test
            // carries on.
            answered.await(10, TimeUnit.SECONDS);
            // The SDK marks the user bound on OkHttp's thread, just before the callback.
            String user = RqWx.instance.getUserWxInfo();
            // Tries up to 100 times, 20 ms apart (about 2 seconds), until the JSON holds "ec":0;
            // the last value read is printed either way.
            for (int i = 0; i < 100 && !user.contains("\"ec\":0"); i++) {
                Thread.sleep(20);
                user = RqWx.instance.getUserWxInfo();
            }
            System.out.println("bound user: " + user);
        } finally {
            weChatApi.stop();
        }
    }
}
