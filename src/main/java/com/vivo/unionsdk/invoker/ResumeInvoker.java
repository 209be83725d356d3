/*
 * Binds the service app's UnionService and, once bound, wraps the binder in a Messenger that send
 * uses; each connection event is forwarded to the listener, which InvokerManager sets to itself. A
 * disconnect drops the Messenger, marks the invoker recovering and binds again at once, so sends
 * return false until the service is back and onServiceConnected clears the flag.
 */
package com.vivo.unionsdk.invoker;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Runs with the vendor's service app: binds its service and sends commands to it through a
 * Messenger. After a disconnect it is recovering until the service is bound again.
 */
public class ResumeInvoker extends InvokerState implements ServiceConnection {

    public static final ComponentName SERVICE = new ComponentName("com.vivo.sdkplugin",
            "com.vivo.sdkplugin.service.UnionService");

    private final Context context;
    private final ServiceConnection listener;
    private Messenger service;
    private boolean recovering;
    private int appType;

    public ResumeInvoker(Context context, ServiceConnection listener, int appType) {
        this.context = context;
        this.listener = listener;
        this.appType = appType;
    }

    public boolean connect() {
        Intent intent = new Intent();
        intent.setComponent(SERVICE);
        return context.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // A null binder leaves the invoker unbound and the listener is not told, so InvokerManager
        // keeps its connecting code.
        if (binder == null) {
            return;
        }
        service = new Messenger(binder);
        recovering = false;
        listener.onServiceConnected(name, binder);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
        recovering = true;
        listener.onServiceDisconnected(name);
        connect();
    }

    @Override
    public boolean send(Message message) {
        if (service == null) {
            return false;
        }
        // arg1 is overwritten with the app type on every message, so callers cannot carry their
        // own value in it.
        message.arg1 = appType;
        try {
            service.send(message);
            return true;
        } catch (RemoteException e) {
            // A RemoteException, such as when the service process died before the disconnect
            // callback came, is reported as a failed send instead of being thrown.
            return false;
        }
    }

    public boolean isRecovering() {
        return recovering;
    }

    /**
     * With no service bound there is no app to show the exit dialog.
     */
    public boolean shouldExitDirectly() {
        return service == null;
    }

    /**
     * The change takes effect from the next send, since appType is read there for each message.
     */
    public void setAppType(int appType) {
        this.appType = appType;
    }
}
