/*
 * Gson fills ret and msg from BaseData plus the nested data object; getData() returns null when
 * the reply has no data object.
 */
package com.zennolio.gamesdk.net.model;

/**
 * 实名认证的应答，data.adult 为是否成年
 */
public class AuthenticationBean extends BaseData {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int adult;

        public int getAdult() {
            return adult;
        }
    }
}
