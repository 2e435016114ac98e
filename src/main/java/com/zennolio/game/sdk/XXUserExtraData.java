/*
 * Mutable bean describing a game role's state, with fields left null or 0 until set. Server, role,
 * level and money have getters. Create time, user id, vip, power, event type, extra parameters,
 * profession and gender have only setters, so no code here reads them back. roleLevel and moneyNum
 * are kept as text, not numbers.
 */
package com.zennolio.game.sdk;

/**
 * 角色数据上报（XxAPI.submitExtendData / submitData）
 */
public class XXUserExtraData {
    /**
     * An int code whose values are not defined here. It defaults to 0 until setDataType runs.
     */
    private int dataType;
    private String serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    private String roleLevel;
    private String moneyNum;
    /**
     * A long with no unit stated here. It defaults to 0 when never set.
     */
    private long roleCreateTime;
    private int userId;
    private int vip;
    private long power;
    private String eventType;
    private String additionalParameters;
    private String profession;
    private String gender;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getMoneyNum() {
        return moneyNum;
    }

    public void setMoneyNum(String moneyNum) {
        this.moneyNum = moneyNum;
    }

    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public void setPower(long power) {
        this.power = power;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setAdditionalParameters(String additionalParameters) {
        this.additionalParameters = additionalParameters;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
