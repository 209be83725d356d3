/*
 * Registers a GameTaskCallback with UnionManager for SdkClient callers, turning each task event
 * into a string map sent through the call's callback. The "gameTaskStatus" key names the event.
 * Other clients get one failure map at once.
 */
package com.vivo.unionsdk.m.a.d;

import com.vivo.unionsdk.manager.UnionManager;
import com.vivo.unionsdk.m.a.SdkClient;
import com.vivo.unionsdk.open.GameTaskCallback;
import com.vivo.unionsdk.open.shared.ISdkClient;
import com.vivo.unionsdk.open.template.SdkCall;

import java.util.HashMap;
import java.util.Map;

public class GameTaskRegisterHandler implements CallHandler {

    @Override
    public void handleCall(ISdkClient client, final SdkCall call) {
        // Start events carry only taskId; end and fail events also carry the reason as a decimal
        // string, e.g. reason 2 becomes "2".
        GameTaskCallback cb = new GameTaskCallback() {
            @Override
            public void onGameTaskEnd(String taskId, int endReason) {
                Map<String, String> result = new HashMap<>();
                result.put("gameTaskStatus", "onGameTaskEnd");
                result.put("taskId", taskId);
                result.put("reason", String.valueOf(endReason));
                call.getCallback().onSdkResult(result);
            }

            @Override
            public void onGameTaskFail(String taskId, int reason) {
                Map<String, String> result = new HashMap<>();
                result.put("gameTaskStatus", "onGameTaskFail");
                result.put("taskId", taskId);
                result.put("reason", String.valueOf(reason));
                call.getCallback().onSdkResult(result);
            }

            @Override
            public void onGameTaskStart(String taskId) {
                Map<String, String> result = new HashMap<>();
                result.put("gameTaskStatus", "onGameTaskStart");
                result.put("taskId", taskId);
                call.getCallback().onSdkResult(result);
            }
        };

        // The callback stays with UnionManager, so one registration can report many events over
        // time.
        if (client instanceof SdkClient) {
            UnionManager.getInstance().registerGameTaskCallback(call.getContext(), cb);
        } else {
            // This fail map has reason -3 and no taskId entry, so a receiver cannot rely on taskId
            // being present.
            Map<String, String> result = new HashMap<>();
            result.put("gameTaskStatus", "onGameTaskFail");
            result.put("reason", String.valueOf(-3));
            call.getCallback().onSdkResult(result);
        }
    }
}
