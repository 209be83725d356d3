package com.vivo.unionsdk.m.a.d;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;

import com.vivo.sdkplugin.service.UnionService;
import com.vivo.unionsdk.TestSupport;
import com.vivo.unionsdk.config.RemoteConfig;
import com.vivo.unionsdk.invoker.ResumeInvoker;
import com.vivo.unionsdk.m.a.SdkClient;
import com.vivo.unionsdk.m.a.UnionSdkClient;
import com.vivo.unionsdk.manager.PrivacyManager;
import com.vivo.unionsdk.manager.UnionManager;
import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.open.shared.ISdkClient;
import com.vivo.unionsdk.open.template.SdkCall;
import com.vivo.unionsdk.standin.UnionServers;
import com.vivo.unionsdk.utils.UIUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class CallHandlersTest {

    private Application app;
    private Activity activity;
    private UnionServers servers;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "acme");
        PackageInfo vendorApp = new PackageInfo();
        vendorApp.packageName = "com.vivo.sdkplugin";
        vendorApp.versionCode = 2000;
        shadowOf(app.getPackageManager()).installPackage(vendorApp);
        shadowOf(app).setComponentNameAndServiceForBindService(ResumeInvoker.SERVICE,
                new UnionService().onBind(null));
        servers = UnionServers.start();
        RemoteConfig.getInstance().init(app);
        VivoConfigInfo config = new VivoConfigInfo();
        config.setPassPrivacy(true);
        PrivacyManager.getInstance().setPrivacy(true, 1);
        UnionManager.getInstance().init2(app, "app-key", false, config);
        idle();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        servers.stop();
        // The game task notify here leaves its time as the last "click" for later tests.
        ReflectionHelpers.setStaticField(UIUtils.class, "lastClickTime", 0L);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The answers of the named call on this client, each a sorted map. */
    private List<String> answers(ISdkClient client, String name, String... params) {
        List<String> answers = new ArrayList<>();
        SdkCall call = SdkCall.newCall(name).withContext(activity)
                .setCallback(result -> answers.add(new TreeMap<>(result).toString()));
        for (int i = 0; i < params.length; i += 2) {
            call.addParam(params[i], params[i + 1]);
        }
        CallHandlerFactory.createHandler(call).handleCall(client, call);
        idle();
        return answers;
    }

    /** Every answer each call got, in call order. */
    private String play(ISdkClient client) {
        List<List<String>> all = new ArrayList<>();
        all.add(answers(client, "queryFaceVerifyResult"));
        all.add(answers(client, "queryMsChannelResult"));
        all.add(answers(client, "queryPhoneNumResult", "openid", "open-x"));
        all.add(answers(client, "setDynamicShortcuts", "visibility", "false"));
        all.add(answers(client, "getRealNameInfo"));
        List<String> tasks = answers(client, "registerGameTaskCallback");
        all.add(answers(client, "onGameTaskNotify", "id", "t1", "type", "1", "status", "start"));
        all.add(tasks);
        all.add(answers(client, "noSuchCall"));
        return all.toString().replaceAll("phone_auth=\\w+, phone_num=\\d+", "phone").replaceAll("age=\\d+", "age");
    }

    @Test
    public void eachHandlerAnswersOnTheVendorClientAndOnAnother() {
        assertEquals("[{errCode=5, errInfo=is not login}]",
                answers(new SdkClient(), "queryPhoneNumResult", "openid", "open-x").toString());
        UnionManager.getInstance().login(activity);
        idle();
        assertEquals("[[{retCode=0, time=0}], [{errCode=0, ms_channel=ms_" + app.getPackageName() + "}], "
                + "[{errCode=0, phone}], [{status=1}], [{age, isRealName=true, success=true}], [], "
                + "[{gameTaskStatus=onGameTaskStart, taskId=t1}], [{}]]", play(new SdkClient()));
        String other = "[{errCode=1, errInfo=non acme phone not support}]";
        assertEquals("[[{retCode=2, time=0}], " + other + ", " + other + ", [{status=-3}], [{success=false}], [], "
                + "[{gameTaskStatus=onGameTaskFail, reason=-3}], [{}]]", play(new UnionSdkClient()));
    }
}
