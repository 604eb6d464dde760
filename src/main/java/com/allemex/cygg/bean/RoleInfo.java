/*
 * A plain holder for the game role that pays. PayPresenter.createOrder copies its role id and
 * server id into the order parameters.
 */
package com.allemex.cygg.bean;

public class RoleInfo {
    private String roleId;
    private String serverId;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }
}
