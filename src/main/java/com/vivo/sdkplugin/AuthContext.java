package com.vivo.sdkplugin;

import android.app.Activity;

import com.vivo.sdkplugin.interceptor.Chain;
import com.vivo.sdkplugin.interceptor.Interceptor;

import java.util.Arrays;
import java.util.List;

/**
 * One authentication request: the game's activity, key, app id, open id and token, and the
 * callback told of a failed check. proceed runs the interceptors in the given order, one step
 * each time it is called.
 */
public class AuthContext implements Chain {

    public interface VerifyCallback {

        void verifyFailed(int code);
    }

    private final Activity activity;
    private final String key;
    private final String appId;
    private final String openId;
    private final String token;
    private final VerifyCallback callback;
    private final List<Interceptor> interceptors;
    /**
     * Position of the next interceptor. It only grows, so each interceptor runs at most once per
     * context.
     */
    private int index;

    public AuthContext(Activity activity, String key, String appId, String openId, String token,
            VerifyCallback callback, Interceptor... interceptors) {
        this.activity = activity;
        this.key = key;
        this.appId = appId;
        this.openId = openId;
        this.token = token;
        this.callback = callback;
        // With no interceptors, proceed does nothing.
        this.interceptors = Arrays.asList(interceptors);
    }

    @Override
    public void proceed() {
        // Past the last interceptor, proceed returns without effect. index moves on before
        // intercept runs, so an interceptor that calls proceed reaches the next one.
        if (index < interceptors.size()) {
            interceptors.get(index++).intercept(this);
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public String getKey() {
        return key;
    }

    public String getAppId() {
        return appId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getToken() {
        return token;
    }

    public VerifyCallback getCallback() {
        return callback;
    }
}
