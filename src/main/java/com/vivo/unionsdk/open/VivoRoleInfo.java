/*
 * Holds a game role's id, level and name, and its server area id and name, all as strings. The
 * constructor sets them once and the getters only read them; there are no setters, so a changed
 * role needs a new instance.
 */
package com.vivo.unionsdk.open;

public class VivoRoleInfo {

    private String roleId;
    private String roleLevel;
    private String roleName;
    private String serviceAreaId;
    private String serviceAreaName;

    /**
     * Each argument is stored as given, nulls included; nothing here checks the values.
     */
    public VivoRoleInfo(String roleId, String roleLevel, String roleName, String serviceAreaId,
                        String serviceAreaName) {
        this.roleId = roleId;
        this.roleLevel = roleLevel;
        this.roleName = roleName;
        this.serviceAreaId = serviceAreaId;
        this.serviceAreaName = serviceAreaName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServiceAreaId() {
        return serviceAreaId;
    }

    public String getServiceAreaName() {
        return serviceAreaName;
    }
}
