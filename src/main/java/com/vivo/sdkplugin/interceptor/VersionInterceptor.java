/*
 * Lets the chain proceed only when CommandDispatcher's version check for "authentic" passes.
 * Otherwise it opens the client through an openjump link with j_type 1002 and type "1" on the
 * context's activity.
 */
package com.vivo.sdkplugin.interceptor;

import android.app.Activity;

import com.vivo.sdkplugin.AuthContext;
import com.vivo.unionsdk.cmd.JumpUtils;
import com.vivo.unionsdk.manager.CommandDispatcher;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.UrlHelpers;

import java.util.HashMap;

public class VersionInterceptor implements Interceptor {

    /**
     * The same params map is appended to the URL and also passed to jumpToClientActivity.
     */
    private void showVersionDialog(Chain chain) {
        AuthContext authContext = (AuthContext) chain;
        Activity activity = authContext.getActivity();
        HashMap<String, String> params = new HashMap<>();
        params.put("j_type", String.valueOf(1002));
        params.put("type", "1");
        String finalUrl = UrlHelpers.appendParams("vivounion://union.vivo.com/openjump", params);
        JumpUtils.jumpToClientActivity(activity, finalUrl, activity.getPackageName(), params);
    }

    @Override
    public void intercept(Chain chain) {
        LOG.d("Authentic.VersionInterceptor", "VersionInterceptor start !");
        if (CommandDispatcher.getInstance().checkVersion("authentic")) {
            LOG.d("Authentic.VersionInterceptor", "VersionInterceptor OK !");
            chain.proceed();
            return;
        }
        LOG.d("Authentic.VersionInterceptor", "VersionInterceptor failed And Go Dialog !");
        // After the dialog jump the chain is not continued.
        showVersionDialog(chain);
    }
}
