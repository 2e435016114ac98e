/*
 * Mutable account record: setters let code fill u, p and s itself, while is_yyb has no setter and
 * so comes only from parsing, defaulting to 0.
 */
package com.zennolio.gamesdk.net.model;

/**
 * 保存的账号：u 账号，p 密码，s 是否记住密码
 */
public class LoginInfo {
    private String u;
    private String p;
    private boolean s;
    private int is_yyb;

    public String getU() {
        return u;
    }

    public void setU(String u) {
        this.u = u;
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }

    public boolean isS() {
        return s;
    }

    public void setS(boolean s) {
        this.s = s;
    }

    public int getIs_yyb() {
        return is_yyb;
    }
}
