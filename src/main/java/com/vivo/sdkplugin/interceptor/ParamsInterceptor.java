/*
 * Checks that the auth context has a key, activity, callback, app id, open id and token, in that
 * order. If all of them are present the chain proceeds; otherwise the failure is logged and error
 * 100 is dispatched.
 */
package com.vivo.sdkplugin.interceptor;

import android.text.TextUtils;

import com.vivo.sdkplugin.AuthContext;
import com.vivo.unionsdk.manager.CommandDispatcher;
import com.vivo.unionsdk.utils.LOG;

public class ParamsInterceptor implements Interceptor {
    @Override
    public void intercept(Chain chain) {
        LOG.d("Authentic.ParamsInterceptor", "params interceptor start !");
        AuthContext authContext = (AuthContext) chain;
        // Because the checks form an else-if chain, only the first missing field sets a message.
        String errorMsg = null;
        if (TextUtils.isEmpty(authContext.getKey())) {
            errorMsg = "key is null";
        } else if (authContext.getActivity() == null) {
            errorMsg = "context is null";
        } else if (authContext.getCallback() == null) {
            errorMsg = "callback is null";
        } else if (TextUtils.isEmpty(authContext.getAppId())) {
            errorMsg = "appId is null";
        } else if (TextUtils.isEmpty(authContext.getOpenId())) {
            errorMsg = "openId is null";
        } else if (TextUtils.isEmpty(authContext.getToken())) {
            errorMsg = "token is null";
        }
        if (TextUtils.isEmpty(errorMsg)) {
            LOG.i("Authentic.ParamsInterceptor", "params verify is ok !");
            chain.proceed();
            return;
        }
        LOG.i("Authentic.ParamsInterceptor", "params verify is fail !" + errorMsg);
        // The chain stops here, and errorMsg only reaches the log, so every missing-field case
        // reaches the dispatcher as the same code 100.
        CommandDispatcher.getInstance().dispatchError(100);
    }
}
