/*
 * Command 10022 that flattens a GameTaskInfo into string params: id, type and status as given,
 * numbers through String.valueOf, and the optional remind times and extra params as JSON text.
 */
package com.vivo.unionsdk.cmd;

import com.vivo.unionsdk.open.GameTaskInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameTaskNotifyCommand extends BaseCommand {

    public GameTaskNotifyCommand() {
        super(10022);
    }

    public void setCommandParams(GameTaskInfo info) {
        addParam("id", info.getId());
        addParam("type", info.getType());
        addParam("status", info.getStatus());
        addParam("progress", String.valueOf(info.getProgress()));
        addParam("currentPart", String.valueOf(info.getCurrentPart()));
        addParam("totalPart", String.valueOf(info.getTotalPart()));
        addParam("leftTime", String.valueOf(info.getLeftTime()));
        // Remind times and extra params are left out when null; times 60000 and 120000 become the
        // single param "[60000,120000]".
        if (info.getRemindTimes() != null) {
            JSONArray times = new JSONArray();
            for (long time : info.getRemindTimes()) {
                times.put(time);
            }
            addParam("remindTimes", times.toString());
        }
        if (info.getExtraParams() != null) {
            addParam("extraParams", new JSONObject(info.getExtraParams()).toString());
        }
    }
}
