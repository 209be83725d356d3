/*
 * Handles the reply to command 50202 by parsing the "authenticResultCode" parameter as an integer
 * and passing it to UnionManager.onSdkCommandResult; when the command did not succeed, nothing is
 * reported.
 */
package com.vivo.sdkplugin.callback;

import android.content.Context;

import com.vivo.unionsdk.cmd.Callback;
import com.vivo.unionsdk.manager.UnionManager;
import com.vivo.unionsdk.utils.LOG;

public class QueryAuthenticStatusCallback extends Callback {
    public QueryAuthenticStatusCallback() {
        super(50202);
    }

    @Override
    protected void doExec(Context context, boolean success) {
        if (success) {
            int result = 103;
            try {
                String originCode = getParam("authenticOriginCode");
                String resultCode = getParam("authenticResultCode");
                LOG.d("Authentic.QueryAuthenticStatusCallback", "doExec: origin = " + originCode + "; result = " + resultCode);
                result = Integer.valueOf(resultCode);
            } catch (Exception e) {
                // A missing or non-numeric code such as "abc" makes Integer.valueOf throw, so 104
                // is reported instead.
                result = 104;
                LOG.e("Authentic.QueryAuthenticStatusCallback", "parser result is error. " + e);
            } finally {
                // Runs whether parsing worked or not, so a result is reported for every successful
                // command.
                UnionManager.getInstance().onSdkCommandResult(result);
            }
        }
    }
}
