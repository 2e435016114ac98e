/*
 * Write-only container: every field has a setter and none has a getter, so it is filled field by
 * field and then written out as json. The field names, underscores included, are the keys the page
 * reads, so renaming a field changes what the page sees. All fields except bind_wx are strings and
 * stay null until they are set.
 */
package com.zennolio.gamesdk.redpacket.bean;

/**
 * 红包页读取的角色和账号数据，以 json 存入 XINXIN_REDPACKET_USERDATA 并交给网页
 */
public class UserData {
    private String role_id;
    private String role_name;
    private String role_level;
    private String server_id;
    private String server_name;
    private String addParamJs;
    private String eventType;
    private String fight;
    private String vipLevel;
    private String wx_app_id;
    private String user_id;
    private String session_id;
    private String user_name;
    private String phone;
    private String real_name;
    private String card_id;
    /**
     * The only numeric field; its default of 0 looks the same as an explicit setBind_wx(0).
     */
    private int bind_wx;

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public void setRole_level(String role_level) {
        this.role_level = role_level;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public void setAddParamJs(String addParamJs) {
        this.addParamJs = addParamJs;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setFight(String fight) {
        this.fight = fight;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setWx_app_id(String wx_app_id) {
        this.wx_app_id = wx_app_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }

    public void setBind_wx(int bind_wx) {
        this.bind_wx = bind_wx;
    }
}
