/*
 * Starts and tracks the link to the service app. init picks the InvokerState: a bare one when the
 * app is absent, or a ResumeInvoker that binds the service and reports back to this object as its
 * listener. Every init result except the privacy skip reaches UnionManager through
 * onSdkInitFinished with the init code, and a later disconnect is passed on as
 * onRemoteServiceDisconnect.
 */
package com.vivo.unionsdk.invoker;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.vivo.unionsdk.cmd.CommandServer;
import com.vivo.unionsdk.manager.PrivacyManager;
import com.vivo.unionsdk.manager.UnionManager;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;

/**
 * Connects the SDK to the vendor's service app. Init codes: -1 not started, 1 connecting, 0
 * connected, 2 no service app installed, 3 the service could not be bound (retried by the next
 * call).
 */
public class InvokerManager implements ServiceConnection {

    private final Context context;
    private final String appKey;
    private final int appType;
    private int initCode = -1;
    private InvokerState currentInvoker;

    public InvokerManager(Context context, String appKey, int appType) {
        this.context = context;
        this.appKey = appKey;
        this.appType = appType;
    }

    /**
     * Nothing is started before the player agreed to the privacy policy.
     */
    public void init() {
        if (!PrivacyManager.getInstance().isPrivacyAgreed()) {
            return;
        }
        LOG.i("InvokerManager", "init, appKey = " + appKey);
        CommandServer.getInstance(context).saveAppType(context.getPackageName(), appType);
        // A negative version code is taken as not installed; the bare InvokerState then makes
        // every send return false.
        if (Helpers.getAppVersionCode(context, "com.vivo.sdkplugin") < 0) {
            currentInvoker = new InvokerState();
            initCode = 2;
            UnionManager.getInstance().onSdkInitFinished(initCode);
            return;
        }
        initCode = 1;
        ResumeInvoker invoker = new ResumeInvoker(context, this, appType);
        currentInvoker = invoker;
        // When bindService refuses, no connection callback will come, so the failure is reported
        // here; on success the report waits for onServiceConnected, and the ResumeInvoker stays
        // current either way.
        if (!invoker.connect()) {
            initCode = 3;
            UnionManager.getInstance().onSdkInitFinished(initCode);
        }
    }

    public int getInitCode() {
        return initCode;
    }

    public InvokerState getCurrentInvoker() {
        return currentInvoker;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Called by ResumeInvoker only after it has built its Messenger, so sends already work
        // when code 0 reaches UnionManager.
        initCode = 0;
        UnionManager.getInstance().onSdkInitFinished(initCode);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        UnionManager.getInstance().onRemoteServiceDisconnect();
    }
}
