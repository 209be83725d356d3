/*
 * Builds command 10021, carrying a free-form type and msg pair as its params.
 */
package com.vivo.unionsdk.cmd;

public class VivoUnionCommand extends BaseCommand {

    public VivoUnionCommand() {
        super(10021);
    }

    public void setCommandParams(String type, String msg) {
        addParam("type", type);
        addParam("msg", msg);
    }
}
