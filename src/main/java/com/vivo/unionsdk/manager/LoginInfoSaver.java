package com.vivo.unionsdk.manager;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.sdkplugin.account.AccountInfo;
import com.vivo.sdkplugin.account.AccountManager;
import com.vivo.unionsdk.ConfigManager;

import org.json.JSONObject;

/**
 * Keeps the last login of this game (its account and open id) in the config store, so that a
 * later run can restore it into AccountManager before the login page opens.
 */
public class LoginInfoSaver {

    private static final String KEY_ACCOUNT = "_savedAccount";
    private static final String KEY_OPENID = "_cachedOpenId";

    private static volatile LoginInfoSaver instance;

    private final Context context;

    private LoginInfoSaver(Context context) {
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
        ConfigManager config = ConfigManager.getInstance(context);
        config.beginTransaction();
        config.saveValue(KEY_OPENID, openId);
        config.saveValue(KEY_ACCOUNT, account == null ? "" : toJson(account));
        config.endTransaction();
    }

    /**
     * Puts the saved account back into AccountManager for this package, then calls back.
     */
    public void loadLoginInfo(LoginFinishCallback callback) {
        AccountInfo account = fromJson(ConfigManager.getInstance(context).getString(KEY_ACCOUNT, ""));
        if (account != null) {
            AccountManager.getInstance().init(context);
            AccountManager.getInstance().onRemoteLogin(context.getPackageName(), account, null);
        }
        if (callback != null) {
            callback.onFinish();
        }
    }

    private static String toJson(AccountInfo account) {
        try {
            JSONObject json = new JSONObject();
            json.put("openId", account.getOpenId());
            json.put("subOpenId", account.getSubOpenId());
            json.put("vivoToken", account.getVivoToken());
            json.put("parentId", account.getParentId());
            json.put("uid", account.getUid());
            json.put("authToken", account.getAuthToken());
            json.put("name", account.getName());
            json.put("openToken", account.getOpenToken());
            json.put("token", account.getToken());
            json.put("spareSign", account.getSpareSign());
            return json.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static AccountInfo fromJson(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            AccountInfo account = new AccountInfo();
            account.setOpenId(json.optString("openId", null));
            account.setSubOpenId(json.optString("subOpenId", null));
            account.setVivoToken(json.optString("vivoToken", null));
            account.setParentId(json.optString("parentId", null));
            account.setUid(json.optString("uid", null));
            account.setAuthToken(json.optString("authToken", null));
            account.setName(json.optString("name", null));
            account.setOpenToken(json.optString("openToken", null));
            account.setToken(json.optString("token", null));
            account.setSpareSign(json.optString("spareSign", null));
            return account;
        } catch (Exception e) {
            return null;
        }
    }
}
