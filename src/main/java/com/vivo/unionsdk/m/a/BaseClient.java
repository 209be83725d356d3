/*
 * Base of the SDK clients. initSdk records the context, app id, raw config map and both init
 * callbacks, fills a VivoConfigInfo from the same map, and marks whether the code runs outside the
 * app's main process. doCall sends each SdkCall through CallHandlerFactory to a handler that
 * receives this client, so the handler can call back into the client's own methods. The other
 * interface methods here only log a warning; subclasses override the ones they support.
 */
package com.vivo.unionsdk.m.a;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.vivo.unionsdk.m.a.d.CallHandlerFactory;
import com.vivo.unionsdk.open.InitCallback;
import com.vivo.unionsdk.open.SdkInitCallback;
import com.vivo.unionsdk.open.SignPayInfo;
import com.vivo.unionsdk.open.SignPayResultCallback;
import com.vivo.unionsdk.open.VivoCallback;
import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.open.shared.ISdkClient;
import com.vivo.unionsdk.open.template.SdkCall;
import com.vivo.unionsdk.utils.LOG;

import java.util.Map;

/**
 * What both clients share: the init settings they keep, the named calls handed to their handlers,
 * and, for the calls a client does not take up, a logged no-op.
 */
public abstract class BaseClient implements ISdkClient {

    protected Context context;
    protected String appId;
    protected Map<String, String> extraParams;
    protected SdkInitCallback sdkInitCallback;
    protected InitCallback initCallback;
    /**
     * Final and filled in place by initSdk, so anyone holding this reference sees the values from
     * the latest init.
     */
    protected final VivoConfigInfo sdkConfig = new VivoConfigInfo();
    /**
     * True when init runs in a process of the app other than its main one.
     */
    protected boolean otherProcess;

    @Override
    public void initSdk(Context context, String appId, Map<String, String> config,
            SdkInitCallback sdkInitCallback, InitCallback callback) {
        this.context = context;
        this.appId = appId;
        this.extraParams = config;
        this.sdkInitCallback = sdkInitCallback;
        this.initCallback = callback;
        sdkConfig.fromMap(config);
        sdkConfig.setInitCallback(callback);
        // Application.getProcessName needs API level 28. A null or empty name leaves otherProcess
        // false, and so does a name equal to the package name, which is the main process's default
        // name. For example, "com.game:push" checked against package "com.game" gives true.
        String process = Application.getProcessName();
        otherProcess = !TextUtils.isEmpty(process) && !process.equals(context.getPackageName());
    }

    @Override
    public void doCall(SdkCall call) {
        // The handler is chosen for this call and given this client, so it can call back into the
        // client, as RealNameInfoHandler does with getRealNameInfo.
        CallHandlerFactory.createHandler(call).handleCall(this, call);
    }

    private void unsupported(String api) {
        // getSimpleName reports the runtime subclass, so the warning names the concrete client
        // that lacks the call.
        LOG.w("BaseClient", api + " is not supported by " + getClass().getSimpleName());
    }

    @Override
    public void onPrivacyAgreed(Context context) {
        // Like every no-op below, this only logs. No callback passed in is ever called, so a
        // caller waiting on one gets no answer.
        unsupported("onPrivacyAgreed");
    }

    @Override
    public void registerLoginInfo(Activity activity, String openId, String authToken,
            String gameExt, String spareSign) {
        unsupported("registerLoginInfo");
    }

    @Override
    public void payForGame(Activity activity, VivoPayInfo info, VivoPayCallback callback) {
        unsupported("payForGame");
    }

    @Override
    public void payWithhold(Activity activity, VivoPayInfo info, VivoPayCallback callback) {
        unsupported("payWithhold");
    }

    @Override
    public void paySign(Activity activity, SignPayInfo info, SignPayResultCallback callback) {
        unsupported("paySign");
    }

    @Override
    public void gameVibrate(int effectId) {
        unsupported("gameVibrate");
    }

    @Override
    public void cancelVibrate() {
        unsupported("cancelVibrate");
    }

    @Override
    public void reportRoleInfo(VivoRoleInfo info) {
        unsupported("reportRoleInfo");
    }

    @Override
    public void sendCommand(Context context, String type, String msg, VivoCallback callback) {
        unsupported("sendCommand");
    }

    @Override
    public void showCoolLight(int level) {
        unsupported("showCoolLight");
    }

    @Override
    public void reset() {
        unsupported("reset");
    }
}
