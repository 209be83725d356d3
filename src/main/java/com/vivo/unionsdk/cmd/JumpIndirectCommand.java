/*
 * Builds command 10026, whose jumpType param carries the enum constant's name rather than a
 * numeric page type.
 */
package com.vivo.unionsdk.cmd;

import com.vivo.unionsdk.open.VivoConstants;

public class JumpIndirectCommand extends BaseCommand {

    public JumpIndirectCommand() {
        super(10026);
    }

    public void setParams(VivoConstants.JumpType type) {
        addParam("jumpType", type.name());
    }
}
