/*
 * Sends the key, app id, open id and token held by the chain as a command tied to the activity's
 * package, then acts on the code returned. Code 0 continues the chain. Code -500 opens the client
 * through an openjump link so the user can finish authentication. Any other code is passed to the
 * callback's verifyFailed.
 */
package com.vivo.sdkplugin.interceptor;

import android.app.Activity;

import com.vivo.sdkplugin.AuthContext;
import com.vivo.sdkplugin.callback.CommandCallback;
import com.vivo.sdkplugin.request.RequestParams;
import com.vivo.unionsdk.cmd.JumpUtils;
import com.vivo.unionsdk.manager.UnionManager;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.UrlHelpers;

import java.util.HashMap;

public class GamePayInterceptor implements Interceptor {

    @Override
    public void intercept(Chain chain) {
        LOG.d("Authentic.GamePayInterceptor", "GamePayInterceptor start !");
        // The chain must be an AuthContext; any other Chain makes this cast throw.
        final AuthContext authContext = (AuthContext) chain;
        final String packageName = authContext.getActivity().getPackageName();
        RequestParams requestParams = new RequestParams();
        HashMap<String, String> params = new HashMap<>();
        params.put("key", authContext.getKey());
        params.put("appId", authContext.getAppId());
        params.put("openId", authContext.getOpenId());
        params.put("token", authContext.getToken());
        requestParams.setParams(params);
        // The callback is registered together with the request and the caller's package name, and
        // onResult later receives the command's result code.
        UnionManager.getInstance().setCommandCallback(requestParams, new CommandCallback() {
            @Override
            public void onResult(int resultCode) {
                if (resultCode == 0) {
                    authContext.proceed();
                } else if (resultCode == -500) {
                    // Open the client to let the user finish the authentication
                    Activity activity = authContext.getActivity();
                    HashMap<String, String> jumpParams = new HashMap<>();
                    jumpParams.put("j_type", String.valueOf(1002));
                    // The type here is "2", while VersionInterceptor's jump sends "1" with the
                    // same j_type.
                    jumpParams.put("type", "2");
                    String finalUrl = UrlHelpers.appendParams("vivounion://union.vivo.com/openjump", jumpParams);
                    // This branch calls neither proceed nor verifyFailed, so the chain stops after
                    // the jump.
                    JumpUtils.jumpToClientActivity(activity, finalUrl, activity.getPackageName(), jumpParams);
                } else {
                    authContext.getCallback().verifyFailed(resultCode);
                }
            }
        }, packageName);
    }
}
