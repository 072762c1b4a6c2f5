// Stand-in for the channel SDK core's game role.
package com.fenrotec.entity;

public class QGRoleInfo {
    private final String roleLevel;

    public QGRoleInfo(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleLevel() {
        return roleLevel;
    }
}
