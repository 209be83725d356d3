package com.vivo.unionsdk.manager;

import android.content.Context;

import com.vivo.sdkplugin.account.AccountInfo;
import com.vivo.unionsdk.ConfigManager;

/**
 * Keeps the open id of the last login of this game in the config store, where the config requests
 * and the login page read it in a later run. The account itself is not put back into
 * AccountManager, so after a restart another account can sign in.
 */
public class LoginInfoSaver {

    private static final String KEY_OPENID = "_cachedOpenId";

    private static volatile LoginInfoSaver instance;

    private final Context context;

    private LoginInfoSaver(Context context) {
        // Only the application context is kept, so the first caller's context serves every later
        // call.
        this.context = context.getApplicationContext();
    }

    public static LoginInfoSaver getInstance(Context context) {
        if (instance == null) {
            synchronized (LoginInfoSaver.class) {
                if (instance == null) {
                    instance = new LoginInfoSaver(context);
                }
            }
        }
        return instance;
    }

    public String getOpenId() {
        return ConfigManager.getInstance(context).getCachedOpenId();
    }

    public void save(AccountInfo account, String openId) {
        // Only the open id is written; the account is not stored.
        ConfigManager.getInstance(context).saveValue(KEY_OPENID, openId);
    }

    /**
     * The saved login is read from the config store where it is needed, so this only calls back.
     */
    public void loadLoginInfo(LoginFinishCallback callback) {
        if (callback != null) {
            callback.onFinish();
        }
    }
}
