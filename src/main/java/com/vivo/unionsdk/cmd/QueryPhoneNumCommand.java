/*
 * Builds command 10025; setOpenId adds the player's open id as its one param.
 */
package com.vivo.unionsdk.cmd;

public class QueryPhoneNumCommand extends BaseCommand {

    public QueryPhoneNumCommand() {
        super(10025);
    }

    public void setOpenId(String openId) {
        addParam("openId", openId);
    }
}
