/*
 * A mutable holder for six role fields, filled through setters only; with no getters, nothing in
 * the shown code reads the values back out.
 */
package com.yp.mutilbase;

/**
 * Role data reported to the multi-channel SDK when a role enters a server.
 */
public class RoleReportInfo {
    private int roleLevel;
    private String roleId;
    private String roleName;
    private String userId;
    private String serverId;
    private String serverName;

    /**
     * The strings start null and roleLevel 0 until their setters are called.
     */
    public RoleReportInfo() {
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
