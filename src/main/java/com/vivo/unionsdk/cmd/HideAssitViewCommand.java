/*
 * Builds command 10010 to hide the assist view; setCommandParams adds the delay, as a decimal
 * string, and a reason.
 */
package com.vivo.unionsdk.cmd;

public class HideAssitViewCommand extends BaseCommand {

    public HideAssitViewCommand() {
        super(10010);
    }

    public void setCommandParams(long delay, String why) {
        addParam("delay", String.valueOf(delay));
        addParam("why", why);
    }
}
