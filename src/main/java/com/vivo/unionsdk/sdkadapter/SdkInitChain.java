package com.vivo.unionsdk.sdkadapter;

import android.content.Context;

import com.vivo.unionsdk.m.a.SdkClient;
import com.vivo.unionsdk.m.a.UnionSdkClient;
import com.vivo.unionsdk.open.shared.ISdkClient;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;

/**
 * Picks the client for this device: on the vendor's phones the client that works through its
 * service app (on its own, in guest mode, when the service app is not installed), elsewhere the
 * degraded UnionSdkClient.
 */
public class SdkInitChain {

    private static final String TAG = "SdkInitChain";

    public void init(Context context, InitTask task, int appType) {
        // Only this check picks the path; appType is just logged.
        boolean vendor = Helpers.isVivoMobile();
        LOG.i(TAG, "init, pkg = " + context.getPackageName() + ", appType = " + appType
                + ", vendor phone = " + vendor);
        if (vendor) {
            task.onClientReady(new SdkClient());
        } else {
            // Code "1" with the reason is what gets recorded and reported.
            task.degrade("1", "not a vendor phone");
        }
    }

    /**
     * Each call makes a new client.
     */
    ISdkClient createDegradeClient() {
        return new UnionSdkClient();
    }
}
