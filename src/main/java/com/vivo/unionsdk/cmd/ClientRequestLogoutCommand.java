/*
 * Command 10005; the logout type is sent as its decimal string under logoutType.
 */
package com.vivo.unionsdk.cmd;

public class ClientRequestLogoutCommand extends BaseCommand {

    public ClientRequestLogoutCommand() {
        super(10005);
    }

    public void setCommandParams(int type) {
        addParam("logoutType", String.valueOf(type));
    }
}
