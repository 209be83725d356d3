/*
 * Checks whether the account logged in for a package is frozen and, if so, opens freeze page 1005
 * over the top activity. onLogin reads the remote "frozenFlag" and "frozenInterval" settings and
 * gives the interval in milliseconds to FrozenCheckScheduler. requestState looks up the package's
 * account through AccountManager and posts its token, open ids and device parameters to the
 * frozen-state URL, with isQuerying allowing only one request at a time. A frozen reply goes to
 * onFreezeState, which jumps on the UI thread unless the page is already shown or the app is in
 * the background. reset clears both flags.
 */
package com.vivo.sdkplugin.state;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.vivo.sdkplugin.account.AccountInfo;
import com.vivo.sdkplugin.account.AccountManager;
import com.vivo.unionsdk.ResourceStrings;
import com.vivo.unionsdk.SessionManager;
import com.vivo.unionsdk.cmd.HookUtil;
import com.vivo.unionsdk.cmd.JumpUtils;
import com.vivo.unionsdk.config.RemoteConfig;
import com.vivo.unionsdk.manager.CallbackDispatcher;
import com.vivo.unionsdk.manager.UnionManager;
import com.vivo.unionsdk.net.FrozenStateResponse;
import com.vivo.unionsdk.net.HttpClient;
import com.vivo.unionsdk.net.HttpError;
import com.vivo.unionsdk.net.ResponseListener;
import com.vivo.unionsdk.net.ResponseParser;
import com.vivo.unionsdk.utils.JsonParser;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.SafetyTask;
import com.vivo.unionsdk.utils.ThreadUtils;
import com.vivo.unionsdk.utils.UrlHelpers;

import java.util.HashMap;

import org.json.JSONObject;

public class AccountStateManager {
    /**
     * Each onLogin sets this, and only the exact config value "true" enables it.
     */
    private boolean frozenCheckEnabled = false;
    /**
     * True from the moment a request is sent until either listener callback runs.
     */
    private boolean isQuerying = false;
    /**
     * Stays -1 until onLogin parses an interval, and a failed parse keeps the previous value.
     */
    private long frozenIntervalMillis = -1;

    public long getFrozenIntervalMillis() {
        return this.frozenIntervalMillis;
    }

    public boolean isFrozenCheckEnabled() {
        return this.frozenCheckEnabled;
    }

    /**
     * The interval is not reset here.
     */
    public void reset() {
        this.frozenCheckEnabled = false;
        this.isQuerying = false;
    }

    /**
     * The instance is created when getInstance first loads this holder class, which class
     * initialization makes thread-safe.
     */
    private static class SingletonHolder {
        private static final AccountStateManager INSTANCE = new AccountStateManager();
    }

    public static AccountStateManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void requestState(Context context, String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        // A call made while a request is pending returns without queuing a second request.
        if (this.isQuerying) {
            LOG.d("AccountStateManager", "requestState, pkg=" + pkgName + ", is now querying!");
            return;
        }
        LOG.d("AccountStateManager", "requestState, PKG " + pkgName);
        HashMap<String, String> params = new HashMap<>();
        AccountInfo accountForPkg = AccountManager.getInstance().getAccountForPkg(pkgName);
        // With no account for the package, no request is sent and isQuerying stays false.
        if (accountForPkg == null) {
            LOG.d("AccountStateManager", "requestState, user info is null, pkg =" + pkgName);
            return;
        }
        // Set before sending, so both the failure callback and the success callback must clear it.
        this.isQuerying = true;
        params.put("pkgName", pkgName);
        params.put("vivotoken", accountForPkg.getVivoToken());
        params.put("openid", accountForPkg.getOpenId());
        params.put("subopenid", accountForPkg.getSubOpenId());

        UrlHelpers.appendDeviceParams(context, params);

        HttpClient.request(ResourceStrings.frozenStateUrl, params, new ResponseListener<FrozenStateResponse>() {
            @Override
            public void onDataLoadFailed(HttpError httpError) {
                isQuerying = false;
            }

            @Override
            public void onDataLoadSucceeded(FrozenStateResponse frozenStateResponse) {
                isQuerying = false;
                LOG.d("AccountStateManager", "requestState, success, pkg =" + pkgName);
                // The account counts as frozen only when the parsed value is exactly 1.
                AccountStateManager.this.onFreezeState(pkgName, frozenStateResponse.getFrozen() == 1);
            }
        }, new ResponseParser<FrozenStateResponse>() {
            @Override
            protected FrozenStateResponse parseData(JSONObject object) {
                FrozenStateResponse frozenStateResponse = new FrozenStateResponse();
                // When the body or its "data" object is missing, setFrozen is never called and the
                // response keeps its default value.
                if (object != null) {
                    JSONObject dataObject = JsonParser.getJSONObject(object, "data");
                    if (dataObject != null) {
                        // A true "frozen" flag maps to 1; anything else maps to 0.
                        frozenStateResponse.setFrozen(JsonParser.getBoolean(dataObject, "frozen").booleanValue() ? 1 : 0);
                    }
                }
                return frozenStateResponse;
            }
        });
    }

    private void onFreezeState(final String pkgName, boolean frozen) {
        if (!frozen) {
            LOG.d("AccountStateManager", "onGetAccountFreezeState, no need to freeze");
            return;
        }
        LOG.d("AccountStateManager", "onAccountFreeze, need show dialog!");
        // No new page opens if page 1005 is already open for this package or the app is not in the
        // foreground.
        if (SessionManager.getInstance().hasPage(pkgName, 1005)) {
            LOG.d("AccountStateManager", "onAccountFreeze, has freeze page");
        } else if (!CallbackDispatcher.getInstance().isForeground()) {
            LOG.i("AccountStateManager", "onAccountFreeze, is backGround");
        } else {
            ThreadUtils.runOnUiThread(new SafetyTask() {
                @Override
                public void doTask() {
                    Activity topActivity = UnionManager.getInstance().getTopActivity();
                    // A null or finishing top activity means the freeze page is skipped without
                    // retry.
                    if (topActivity != null && !topActivity.isFinishing()) {
                        HookUtil hookUtil = new HookUtil();
                        JumpUtils.jumpToForceClient(hookUtil.hookActivity(topActivity, pkgName), 1005, pkgName, null);
                    }
                }
            });
        }
    }


    public void onLogin(String pkgName) {
        // A missing "frozenFlag" config value defaults to "false", which disables checking.
        boolean enabled = TextUtils.equals(RemoteConfig.getInstance().getConfig("frozenFlag", "false"), "true");
        this.frozenCheckEnabled = enabled;
        if (!enabled) {
            LOG.d("AccountStateManager", "onLogin, do not need query");
            return;
        }
        // The configured interval is in seconds
        String intervalValue = RemoteConfig.getInstance().getConfig("frozenInterval", "120");
        if (!TextUtils.isEmpty(intervalValue)) {
            try {
                // A value of "30" gives 30000 ms and the default "120" gives 120000 ms; a
                // non-numeric value is ignored.
                this.frozenIntervalMillis = Long.parseLong(intervalValue) * 1000;
            } catch (Exception ignored) {
            }
        }
        LOG.d("AccountStateManager", "onLogin, interval=" + this.frozenIntervalMillis);
        // Scheduling happens even if the interval is still -1 because no value ever parsed.
        FrozenCheckScheduler.getInstance().schedule(Long.valueOf(this.frozenIntervalMillis));
    }
}
