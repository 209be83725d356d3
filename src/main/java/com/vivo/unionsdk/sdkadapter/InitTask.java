/*
 * Finishes one SDK init after SdkInitChain has chosen a path. onClientReady installs the ready
 * client on the shared SdkInitManager and hands it the queued calls. degrade installs the chain's
 * fallback client and lets the manager degrade. Both paths end in finish, which stamps the load
 * code and elapsed time on the stability record and reports the result.
 */
package com.vivo.unionsdk.sdkadapter;

import android.content.Context;

import com.vivo.unionsdk.dynamic.stability.record.StabilityRecord;
import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.open.shared.ISdkClient;
import com.vivo.unionsdk.utils.LOG;

/**
 * The rest of one init once the chain has picked a path: the client is inited with the app's
 * settings, takes the calls queued so far, and the result is recorded and reported.
 */
public class InitTask {

    private final SdkInitManager manager;
    private final SdkInitChain chain;
    private final StabilityRecord record;
    private final long startTime;
    private final Context context;
    private final String appId;
    private final VivoConfigInfo configInfo;

    public InitTask(SdkInitManager manager, SdkInitChain chain, StabilityRecord record,
            long startTime, Context context, String appId, VivoConfigInfo configInfo) {
        this.manager = manager;
        this.chain = chain;
        this.record = record;
        this.startTime = startTime;
        this.context = context;
        this.appId = appId;
        this.configInfo = configInfo;
    }

    void onClientReady(ISdkClient client) {
        manager.initializedClient = client;
        manager.callQueue.init(client, context, appId, manager.configMap, manager.initCallback,
                configInfo.getInitCallback());
        // Code "0" marks success; degrade passes its own code instead, such as "1" from the chain.
        finish("0", "");
    }

    void degrade(String code, String reason) {
        manager.degradeClient = chain.createDegradeClient();
        manager.initializedClient = manager.degradeClient;
        manager.degrade(context, appId, configInfo);
        finish(code, reason);
    }

    private void finish(String code, String reason) {
        record.loadCode = code;
        // Elapsed time since the caller-given startTime, e.g. start 1000 and now 1350 give 350 ms.
        record.loadMillis = System.currentTimeMillis() - startTime;
        LOG.i("InitTask", "init finished, " + record + ", reason = " + reason);
        manager.reportInitResult(context, code, reason);
    }
}
