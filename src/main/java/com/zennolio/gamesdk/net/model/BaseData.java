/*
 * ret and msg are filled when Gson parses the reply; setRet lets code change ret afterwards, while
 * msg stays read-only.
 */
package com.zennolio.gamesdk.net.model;

/**
 * 接口应答的公共部分：ret 为 1 表示成功，msg 是给用户看的提示
 */
public class BaseData {
    private int ret;
    private String msg;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }
}
