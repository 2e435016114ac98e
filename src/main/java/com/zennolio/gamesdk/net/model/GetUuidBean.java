/*
 * Only data is exposed; source and ret have no getters, and data is null when the reply has no
 * array.
 */
package com.zennolio.gamesdk.net.model;

import java.util.List;

/**
 * 账号历史（getuuid）：data 为该设备登录过的账号
 */
public class GetUuidBean {
    private String source;
    private int ret;
    private List<LoginInfo> data;

    public List<LoginInfo> getData() {
        return data;
    }
}
