package com.vivo.unionsdk.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vivo.sdkplugin.account.AccountInfo;
import com.vivo.sdkplugin.account.AccountMasker;
import com.vivo.sdkplugin.state.AccountStateManager;
import com.vivo.unionsdk.manager.activity.ActivityTracker;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.ui.UnionActivity;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The game's callbacks on the path without the service app: the web pages (login 0, pay 1)
 * answer through here.
 */
public class CallbackDispatcher {

    private static CallbackDispatcher instance;

    /**
     * A set, so registering the same callback twice keeps one. Nothing here ever removes a
     * callback.
     */
    private final Set<VivoAccountCallback> accountCallbacks = new CopyOnWriteArraySet<>();
    private Context context;
    private VivoConfigInfo config;

    public static synchronized CallbackDispatcher getInstance() {
        if (instance == null) {
            instance = new CallbackDispatcher();
        }
        return instance;
    }

    public void init(Context context, VivoConfigInfo config) {
        // Only the application context is kept, so this singleton holds no activity. Until init
        // runs, dispatchAccountLogin does nothing.
        this.context = context.getApplicationContext();
        this.config = config;
    }

    public void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        if (callback != null) {
            accountCallbacks.add(callback);
        }
    }

    /**
     * Opens the web page screen over the activity.
     */
    public void openWebPage(Activity activity, String url, int pageType) {
        Intent intent = new Intent(activity, UnionActivity.class);
        intent.putExtra("webUrl", url);
        // The page type goes in as a string, so the screen must read it with getStringExtra.
        intent.putExtra("pageType", String.valueOf(pageType));
        activity.startActivity(intent);
    }

    public boolean isForeground() {
        // True only while ActivityTracker holds a resumed activity of the game.
        return ActivityTracker.getInstance().getResumedActivity() != null;
    }

    /**
     * A login starts the frozen-state checks of the account.
     */
    public void dispatchAccountLogin(AccountInfo account) {
        if (context != null) {
            AccountStateManager.getInstance().onLogin(context.getPackageName());
        }
    }

    /**
     * Code 0 is login, 2 logout with its reason, anything else cancel. The display name is
     * masked, and the auth token stands in for a missing open token.
     */
    public void dispatchAccountResult(int code, AccountInfo account, int reason) {
        // Every registered callback hears the same result; with none registered nothing happens.
        for (VivoAccountCallback callback : accountCallbacks) {
            // Code 0 with a null account falls through to cancel.
            if (code == 0 && account != null) {
                String token = account.getOpenToken();
                if (TextUtils.isEmpty(token)) {
                    token = account.getAuthToken();
                }
                callback.onVivoAccountLogin(AccountMasker.maskAccount(account.getName()),
                        account.getOpenId(), token);
            } else if (code == 2) {
                callback.onVivoAccountLogout(reason);
            } else {
                callback.onVivoAccountLoginCancel();
            }
        }
    }
}
