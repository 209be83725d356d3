/*
 * Robolectric tests of RqWx: how it initializes, what bind request it sends to WeChat, the answer
 * before any bind, and fetching the user through a local HTTP server. Each test gets a new RqWxMgr
 * and an initialized RqWx. Answers from getUserWxInfo(code, callback) land in a blocking queue, so
 * tests can wait for the asynchronous result with a timeout.
 */
package com.example.rqWx;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.example.rqWx.Datas.RqWxConstants;
import com.example.rqWx.Datas.RqWxMgr;
import com.vivo.unionsdk.TestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import standin.WxApiServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RqWxTest {
    private static final String APP_ID = "wx0a1b2c3d";
    /**
     * Callbacks may run on other threads, so a blocking queue lets the test thread poll with a
     * timeout.
     */
    private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
    private WxApiServer server;

    @Before
    public void setUp() throws Exception {
        // Builds a new RqWxMgr through reflection, even if its constructor is not public, so no
        // binding or secret carries over from an earlier test.
        Constructor<RqWxMgr> fresh = RqWxMgr.class.getDeclaredConstructor();
        fresh.setAccessible(true);
        RqWxMgr.instance = fresh.newInstance();
        RqWx.instance.initWx(RuntimeEnvironment.getApplication(), APP_ID, "s3cret");
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    private void startServer(int port) throws Exception {
        server = new WxApiServer(port, APP_ID);
        // Pointing the API host at the server sends later requests there.
        RqWxConstants.wxApiHost = server.host();
    }

    private void fetch(String code) {
        RqWxInside.instance.getUserWxInfo(code, answers::add);
    }

    @Test
    public void initWxRegistersApiAndIgnoresNullId() {
        assertNotNull(RqWxInside.instance.getWxApi());
        Object api = RqWxInside.instance.getWxApi();
        // An init with a null app id is ignored as a whole: both the API object and the secret
        // "s3cret" stay.
        RqWx.instance.initWx(RuntimeEnvironment.getApplication(), null, "other");
        assertSame(api, RqWxInside.instance.getWxApi());
        assertEquals("s3cret", RqWxMgr.instance.appSecret);
    }

    @Test
    public void wxBindToastsWithoutWeChatAndSendsAuthRequestWithIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RqWx.instance.wxBind(activity);
        // Runs what wxBind queued on the main looper before the toast is read.
        ShadowLooper.idleMainLooper();
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Once the package is installed, the same call starts the auth activity with the userinfo
        // scope and the bind state.
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        RqWx.instance.wxBind(activity);
        Intent auth = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", auth.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", auth.getStringExtra("_wxapi_sendauth_req_scope"));
        assertEquals("wechat_sdk_bind", auth.getStringExtra("_wxapi_sendauth_req_state"));
    }

    @Test
    public void userInfoIsMinusOneMessageBeforeBind() throws Exception {
        JSONObject info = new JSONObject(RqWx.instance.getUserWxInfo());
        assertEquals(-1, info.getInt("ec"));
        assertEquals("未调用RqWx.wxBind()进行微信绑定", info.getString("msg"));
    }

    @Test
    public void getUserWxInfoFetchesTokenThenUserAndBinds() throws Exception {
        startServer(0);
        fetch("code-1");
        // Waits up to 10 seconds for the callback, which has to follow a token request and then a
        // user request.
        String msg = answers.poll(10, TimeUnit.SECONDS);
        JSONObject user = new JSONObject(msg);
        assertEquals(0, user.getInt("ec"));
        assertTrue(user.getString("openId").startsWith("o"));
        assertTrue(user.getString("nickname").length() > 0);
        assertTrue(user.getString("iconAddress").startsWith(server.host()));
        assertTrue(user.getInt("sex") == 1 || user.getInt("sex") == 2);
        // bound once the callback has returned
        TestSupport.waitFor(() -> msg.equals(RqWx.instance.getUserWxInfo()));
    }

    @Test
    public void errorAnswerReachesCallbackAndLeavesUserUnbound() throws Exception {
        startServer(0);
        // With an app id the server was not set up for, the server answers with error 40013, which
        // comes back as JSON text inside msg.
        RqWx.instance.initWx(RuntimeEnvironment.getApplication(), "wxunknown", "s3cret");
        fetch("code-2");
        JSONObject answer = new JSONObject(answers.poll(10, TimeUnit.SECONDS));
        assertEquals(-1, answer.getInt("ec"));
        assertEquals(40013, new JSONObject(answer.getString("msg")).getInt("errcode"));
        // An error answer must not bind, so the stored info keeps ec -1.
        assertEquals(-1, new JSONObject(RqWx.instance.getUserWxInfo()).getInt("ec"));
    }

    @Test
    public void failedRequestIsRetriedUntilServerAnswers() throws Exception {
        int port;
        AtomicInteger attempts = new AtomicInteger();
        Thread dropper;
        // A loopback socket that accepts and closes every connection makes each request fail.
        // Leaving the try block closes it, which ends the accept loop with an IOException.
        try (ServerSocket dropping = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            port = dropping.getLocalPort();
            // Each connection is closed unanswered, so each request fails.
            dropper = new Thread(() -> {
                try {
                    while (true) { dropping.accept().close(); attempts.incrementAndGet(); }
                } catch (IOException closed) { }
            });
            dropper.start();
            RqWxConstants.wxApiHost = "http://127.0.0.1:" + port;
            fetch("code-3");
            // No answer may arrive while every request fails.
            assertNull(answers.poll(1500, TimeUnit.MILLISECONDS));
        }
        // Joining after the socket closes makes sure attempts no longer changes before it is
        // checked.
        dropper.join();
        // A failed request waits before it is sent again.
        assertTrue("attempts: " + attempts, attempts.get() < 10);
        // A real server on the same port must then answer a later retry with success.
        startServer(port);
        assertEquals(0, new JSONObject(answers.poll(10, TimeUnit.SECONDS)).getInt("ec"));
    }
}
