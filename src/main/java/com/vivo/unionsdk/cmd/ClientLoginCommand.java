/*
 * Command 10004; both flags are sent as the strings "true" or "false" through String.valueOf.
 */
package com.vivo.unionsdk.cmd;

public class ClientLoginCommand extends BaseCommand {

    public ClientLoginCommand() {
        super(10004);
    }

    public void setCommandParams(boolean loginState, boolean clientControl) {
        addParam("loginState", String.valueOf(loginState));
        addParam("clientControl", String.valueOf(clientControl));
    }
}
