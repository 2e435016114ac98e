/*
 * Gson target for one article: a single data object holds the four strings, each null when
 * missing, and getData() itself is null when data is absent.
 */
package com.zennolio.gamesdk.net.model;

/**
 * 文章详情，content 为 html
 */
public class NewsDetailsBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String title;
        private String subTitle;
        private String time;
        private String content;

        public String getTitle() {
            return title;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public String getTime() {
            return time;
        }

        public String getContent() {
            return content;
        }
    }
}
