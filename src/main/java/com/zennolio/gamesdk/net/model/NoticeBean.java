/*
 * Parses data as a list of objects that each hold one content string; getData() is null when data
 * is absent.
 */
package com.zennolio.gamesdk.net.model;

import java.util.List;

/**
 * 支付页跑马灯公告
 */
public class NoticeBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String content;

        public String getContent() {
            return content;
        }
    }
}
