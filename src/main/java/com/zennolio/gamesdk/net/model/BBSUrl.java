/*
 * Holds three URL strings and a field k; toString prints the three URLs but leaves k out.
 */
package com.zennolio.gamesdk.net.model;

/**
 * Json 实体
 */
public class BBSUrl {
    private String notice_url;
    private String exchange_url;
    private String feedback_url;

    private String k;

    @Override
    public String toString() {
        return "BBSUrl [notice_url=" + notice_url + ", exchange_url="
                + exchange_url + ", feedback_url=" + feedback_url + "]";
    }

}
