/*
 * Mutable holder for a login result. The full constructor sets every field, while the short one
 * leaves the sdk ids and extension null. The sdkUsername and extension fields have setters but no
 * getters, and adult can only be set through a constructor, so these three show up only in
 * toString. toString lists every field except token.
 */
package com.zennolio.game.sdk.verify;

/**
 * 登录用户。userID/username/token 是平台账号，sdkUserID/sdkUsername 是渠道账号。
 */
public class XxUser {
    private int userID;
    private String sdkUserID;
    private String username;
    private String sdkUsername;
    private String token;
    private String extension;
    /**
     * The success flag passed in by whoever built the user.
     */
    private boolean suc;
    private String bindPhone;
    /**
     * There is no getter or setter, so it only appears in toString.
     */
    private int adult;

    public XxUser(int userID, String sdkUserID, String username, String sdkUsername, String token,
                  String extension, boolean suc, String bindPhone, int adult) {
        this.userID = userID;
        this.sdkUserID = sdkUserID;
        this.username = username;
        this.sdkUsername = sdkUsername;
        this.token = token;
        this.extension = extension;
        this.suc = suc;
        this.bindPhone = bindPhone;
        this.adult = adult;
    }

    public XxUser(int userID, String username, String token, boolean suc, String bindPhone, int adult) {
        // Passes null for sdkUserID, sdkUsername and extension.
        this(userID, null, username, null, token, null, suc, bindPhone, adult);
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public String getSdkUserID() {
        return sdkUserID;
    }

    public void setSdkUserID(String sdkUserID) {
        this.sdkUserID = sdkUserID;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setSdkUsername(String sdkUsername) {
        this.sdkUsername = sdkUsername;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public boolean isSuc() {
        return suc;
    }

    public void setSuc(boolean suc) {
        this.suc = suc;
    }

    public String getBindPhone() {
        return bindPhone;
    }

    public void setBindPhone(String bindPhone) {
        this.bindPhone = bindPhone;
    }

    @Override
    public String toString() {
        return "XxUser{userID=" + userID + ", sdkUserID=" + sdkUserID + ", username=" + username
                + ", sdkUsername=" + sdkUsername + ", extension=" + extension + ", suc=" + suc
                + ", bindPhone=" + bindPhone + ", adult=" + adult + "}";
    }
}
