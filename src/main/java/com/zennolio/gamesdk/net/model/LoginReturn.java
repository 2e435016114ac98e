/*
 * Holds the result of a login: session id, user name and id, contact and identity strings, int
 * flags, a pop-up message with its button labels, and a nested Sm_s block. Every outer field has
 * both a getter and a setter that store and return values as given. Unset strings and arrays read
 * as null, and unset ints as 0.
 */
package com.zennolio.gamesdk.net.model;

public class LoginReturn extends BaseData {
    private String sessionid;
    private String uname;
    private String uid;
    /**
     * bindPhone, mobile and phone are three separate fields; setting one leaves the other two
     * unchanged.
     */
    private String bindPhone;
    private String fcm;
    private String p;
    private int isNew;
    private int adult;
    private String true_name;
    private String id_card;
    private int bind_wechat;
    private String next_step;
    private int bps;
    private String mobile;
    private String phone;
    private int is_sm_pop;
    private String sm_message;
    private String[] sm_buttons;
    /**
     * Public as well as reachable through getSm_s and setSm_s, so it can be replaced without the
     * setter.
     */
    public Sm_s sm_s;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTrue_name() {
        return true_name;
    }

    public void setTrue_name(String true_name) {
        this.true_name = true_name;
    }

    public String getId_card() {
        return id_card;
    }

    public void setId_card(String id_card) {
        this.id_card = id_card;
    }

    public int getBind_wechat() {
        return bind_wechat;
    }

    public void setBind_wechat(int bind_wechat) {
        this.bind_wechat = bind_wechat;
    }

    public String getNext_step() {
        return next_step;
    }

    public void setNext_step(String next_step) {
        this.next_step = next_step;
    }

    public int getBps() {
        return bps;
    }

    public void setBps(int bps) {
        this.bps = bps;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile() {
        return mobile;
    }

    public int getIs_sm_pop() {
        return is_sm_pop;
    }

    public void setIs_sm_pop(int is_sm_pop) {
        this.is_sm_pop = is_sm_pop;
    }

    public String getSm_message() {
        return sm_message;
    }

    public void setSm_message(String sm_message) {
        this.sm_message = sm_message;
    }

    /**
     * Returns the stored array itself, so changing an element through the result changes this
     * object's buttons; the setter likewise keeps the caller's array rather than a copy.
     */
    public String[] getSm_buttons() {
        return sm_buttons;
    }

    public void setSm_buttons(String[] sm_buttons) {
        this.sm_buttons = sm_buttons;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public int getAdult() {
        return adult;
    }

    public void setAdult(int adult) {
        this.adult = adult;
    }

    public Sm_s getSm_s() {
        return sm_s;
    }

    public void setSm_s(Sm_s sm_s) {
        this.sm_s = sm_s;
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }

    public String getFcm() {
        return fcm;
    }

    public void setFcm(String fcm) {
        this.fcm = fcm;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getBindPhone() {
        return bindPhone;
    }

    public void setBindPhone(String bindPhone) {
        this.bindPhone = bindPhone;
    }

    @Override
    public String toString() {
        // Prints only the fields from sessionid through adult, plus sm_s; the identity, phone and
        // pop-up fields are left out. Sm_s does not override toString, so sm_s prints as its class
        // name and hash code, or as null when unset.
        return "LoginReturn{" +
                "sessionid='" + sessionid + '\'' +
                ", uname='" + uname + '\'' +
                ", uid='" + uid + '\'' +
                ", bindPhone='" + bindPhone + '\'' +
                ", fcm='" + fcm + '\'' +
                ", p='" + p + '\'' +
                ", isNew=" + isNew +
                ", adult=" + adult +
                ", sm_s=" + sm_s +
                '}';
    }

    /**
     * Nested block with two ints; only login has a getter, and it reads 0 when the value was never
     * set.
     */
    public static class Sm_s {

        private int login;
        private int ys_0001;

        public int getLogin() {
            return login;
        }
    }
}
