/*
 * Two plain fields read from the reply; show is 0 when it is missing.
 */
package com.zennolio.gamesdk.net.model;

/**
 * 登录后公告：show 为 1 时打开 url
 */
public class ShowPopImgData {
    private int show;
    private String url;

    public int getShow() {
        return show;
    }

    public String getUrl() {
        return url;
    }
}
