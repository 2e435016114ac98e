/*
 * Plain holder for uname and pwd; each is null when the reply lacks it.
 */
package com.zennolio.gamesdk.net.model;

/**
 * 快速注册分配的账号和密码
 */
public class FastRegResult {
    private String uname;
    private String pwd;

    public String getUname() {
        return uname;
    }

    public String getPwd() {
        return pwd;
    }
}
