package com.vivo.unionsdk.cmd;

import android.app.Activity;

import java.util.Map;

/**
 * Opens a page of the vendor's service app over the given activity: 2 login, 3/27/39/40 pay,
 * 13 recharge, 31 exit dialog, 45 withhold pay, 49 sign pay.
 */
public class JumpCommand extends BaseCommand {

    public JumpCommand(Activity activity, int jumpType, Map<String, String> params) {
        super(10027);
        addParams(params);
        addParam("jumpType", String.valueOf(jumpType));
        if (activity != null) {
            // Only the activity's class name is sent. A null activity just leaves the key out.
            addParam("activity", activity.getClass().getName());
        }
    }
}
