/*
 * Builds command 10019 for a game role: setCommandParams copies the role id, level and name and
 * the service area id and name from a VivoRoleInfo into params.
 */
package com.vivo.unionsdk.cmd;

import com.vivo.unionsdk.open.VivoRoleInfo;

public class RoleInfoReportCommand extends BaseCommand {

    public RoleInfoReportCommand() {
        super(10019);
    }

    public void setCommandParams(VivoRoleInfo roleInfo) {
        addParam("roleId", roleInfo.getRoleId());
        addParam("roleLevel", roleInfo.getRoleLevel());
        addParam("roleName", roleInfo.getRoleName());
        addParam("serviceAreaId", roleInfo.getServiceAreaId());
        addParam("serviceAreaName", roleInfo.getServiceAreaName());
    }
}
