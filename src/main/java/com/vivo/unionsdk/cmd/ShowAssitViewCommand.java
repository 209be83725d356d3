/*
 * Builds command 10009 to show the assist view; setCommandParams adds x, y, the effect flag and a
 * reason, the numbers and the flag as strings.
 */
package com.vivo.unionsdk.cmd;

public class ShowAssitViewCommand extends BaseCommand {

    public ShowAssitViewCommand() {
        super(10009);
    }

    public void setCommandParams(int x, int y, boolean effect, String why) {
        addParam("x", String.valueOf(x));
        addParam("y", String.valueOf(y));
        addParam("effect", String.valueOf(effect));
        addParam("why", why);
    }
}
