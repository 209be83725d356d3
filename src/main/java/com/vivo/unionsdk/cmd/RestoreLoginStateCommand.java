/*
 * Builds command 10003 from AccountInfo objects: setCommandPrams adds the account's openId, uid
 * and authToken, and addParentParam adds a parent account's openId and uid under parent-prefixed
 * keys.
 */
package com.vivo.unionsdk.cmd;

import com.vivo.sdkplugin.account.AccountInfo;

public class RestoreLoginStateCommand extends BaseCommand {

    public RestoreLoginStateCommand() {
        super(10003);
    }

    public void setCommandPrams(AccountInfo account) {
        addParam("openId", account.getOpenId());
        addParam("uid", account.getUid());
        addParam("authToken", account.getAuthToken());
    }

    public void addParentParam(AccountInfo parent) {
        addParam("parentOpenId", parent.getOpenId());
        addParam("parentUid", parent.getUid());
    }
}
