/*
 * Builds command 10007 for a login; setCommandParams adds openId, authToken, gameExt and spareSign
 * under keys of the same names.
 */
package com.vivo.unionsdk.cmd;

public class RegisterLoginCommand extends BaseCommand {

    public RegisterLoginCommand() {
        super(10007);
    }

    public void setCommandParams(String openId, String authToken, String gameExt, String spareSign) {
        addParam("openId", openId);
        addParam("authToken", authToken);
        addParam("gameExt", gameExt);
        addParam("spareSign", spareSign);
    }
}
