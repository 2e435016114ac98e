/*
 * Adds a session id and three numeric fields to ret and msg; Gson matches them by their exact
 * underscored names, and missing numbers read as 0.
 */
package com.zennolio.gamesdk.net.model;

/**
 * 验证码、订单查询等的应答
 */
public class CommenHttpResult extends BaseData {
    private String sessionid;
    private int is_report;
    private float tou_tiao_money;
    private int bps;

    public String getSessionid() {
        return sessionid;
    }

    public int getIs_report() {
        return is_report;
    }

    public float getTou_tiao_money() {
        return tou_tiao_money;
    }

    public int getBps() {
        return bps;
    }
}
