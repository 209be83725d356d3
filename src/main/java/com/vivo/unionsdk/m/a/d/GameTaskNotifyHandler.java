/*
 * Builds a GameTaskInfo from the call's string parameters and passes it to
 * UnionManager.notifyGameTask for SdkClient only. Neither path calls the caller's callback.
 */
package com.vivo.unionsdk.m.a.d;

import com.vivo.unionsdk.manager.UnionManager;
import com.vivo.unionsdk.m.a.SdkClient;
import com.vivo.unionsdk.open.GameTaskInfo;
import com.vivo.unionsdk.open.shared.ISdkClient;
import com.vivo.unionsdk.open.template.SdkCall;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.JsonParser;
import com.vivo.unionsdk.utils.LOG;

public class GameTaskNotifyHandler implements CallHandler {

    @Override
    public void handleCall(ISdkClient client, final SdkCall call) {
        if (client instanceof SdkClient) {
            // Parameters that are missing or cannot be parsed fall back as the second arguments
            // show: progress -1, currentPart and totalPart 1, leftTime -1, remindTimes null; id,
            // type and status are passed as raw strings.
            GameTaskInfo taskInfo = new GameTaskInfo.Builder()
                    .setId(call.getCallParams().get("id"))
                    .setType(call.getCallParams().get("type"))
                    .setStatus(call.getCallParams().get("status"))
                    .setProgress(Helpers.stringToInt(call.getCallParams().get("progress"), -1))
                    .setCurrentPart(Helpers.stringToInt(call.getCallParams().get("currentPart"), 1))
                    .setTotalPart(Helpers.stringToInt(call.getCallParams().get("totalPart"), 1))
                    .setLeftTime(Helpers.stringToLong(call.getCallParams().get("leftTime"), -1))
                    .setRemindTimes(Helpers.stringToLongArray(call.getCallParams().get("remindTimes"), null))
                    .setExtraParams(JsonParser.jsonToStringMap(call.getCallParams().get("extraParams")))
                    .build();

            UnionManager.getInstance().notifyGameTask(call.getContext(), taskInfo);
        } else {
            // For other clients the task is only logged and dropped, and no result is sent back.
            LOG.e("OnGameTaskNotifyCallHandler", "onGameTaskNotify: is not acme phone");
        }
    }
}
