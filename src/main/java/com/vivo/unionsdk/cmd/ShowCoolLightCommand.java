/*
 * Builds command 10014; setLevel adds the level as a decimal string.
 */
package com.vivo.unionsdk.cmd;

public class ShowCoolLightCommand extends BaseCommand {

    public ShowCoolLightCommand() {
        super(10014);
    }

    public void setLevel(int level) {
        addParam("level", String.valueOf(level));
    }
}
