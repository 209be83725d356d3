/*
 * Keeps a process-wide registry of account records received from a remote login, keyed by sub open
 * id, plus a map from package name to the key of that package's account. init must run before
 * onRemoteLogin, because onRemoteLogin reads this app's package name from the stored application
 * context and keeps only logins addressed to that package. getAccountForPkg resolves a package
 * through both maps and returns null when either lookup misses.
 */
package com.vivo.sdkplugin.account;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.unionsdk.utils.LOG;

import java.util.HashMap;

public class AccountManager {
    private static AccountManager instance;
    private Context appContext;
    private String currentAccount;
    /**
     * Package name to the sub open id of its first account; onRemoteLogin writes it and
     * removePkgMapping clears it.
     */
    private HashMap<String, String> pkgToAccountKey = new HashMap<>();
    /**
     * Account records keyed by sub open id; onRemoteLogin writes them inside a block synchronized
     * on this map.
     */
    private HashMap<String, AccountInfo> accountsByKey = new HashMap<>();

    private AccountManager() {
    }

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    public AccountInfo getAccount(String subOpenId) {
        return this.accountsByKey.get(subOpenId);
    }

    public void setCurrentAccount(String account) {
        this.currentAccount = account;
    }

    public String getCurrentAccount() {
        return this.currentAccount;
    }

    public void init(Context context) {
        // Only the first context is kept; later calls return without replacing it.
        if (this.appContext != null) {
            return;
        }
        this.appContext = context.getApplicationContext();
    }

    public void onRemoteLogin(String pkgName, AccountInfo accountInfo, AccountInfo secondAccountInfo) {
        LOG.i("UnionAccountManager", "sdk receive remote login\uff0ccliPkg = " + pkgName + ", current = " + this.appContext.getPackageName());
        String packageName = this.appContext.getPackageName();
        // Logins meant for any other package are ignored.
        if (!packageName.equals(pkgName)) {
            return;
        }
        synchronized (this.accountsByKey) {
            this.accountsByKey.put(accountInfo.getSubOpenId(), accountInfo);
            if (secondAccountInfo != null) {
                this.accountsByKey.put(secondAccountInfo.getSubOpenId(), secondAccountInfo);
            }
        }
        // The package points only at the first account; the second record is reachable only
        // through getAccount with its own sub open id.
        this.pkgToAccountKey.put(packageName, accountInfo.getSubOpenId());
    }


    public void removePkgMapping(String pkgName, int i) {
        this.pkgToAccountKey.remove(pkgName);
    }

    public AccountInfo getAccountForPkg(String pkgName) {
        AccountInfo accountInfo;
        // An empty name, or no mappings at all, returns null before any lookup.
        if (TextUtils.isEmpty(pkgName) || this.pkgToAccountKey.size() <= 0) {
            return null;
        }
        String accountKey = this.pkgToAccountKey.get(pkgName);
        if (TextUtils.isEmpty(accountKey) || (accountInfo = this.accountsByKey.get(accountKey)) == null) {
            return null;
        }
        return accountInfo;
    }
}
