/*
 * Command 10015; the effect id is sent as its decimal string under effectId.
 */
package com.vivo.unionsdk.cmd;

public class GameVibrateCommand extends BaseCommand {

    public GameVibrateCommand() {
        super(10015);
    }

    public void setEffectID(int effectId) {
        addParam("effectId", String.valueOf(effectId));
    }
}
