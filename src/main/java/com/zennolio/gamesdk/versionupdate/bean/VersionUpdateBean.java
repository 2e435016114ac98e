/*
 * A response holder with the flags in the nested DataBean. Only type has a setter, so it is the
 * one field callers can change after reading. Unset int fields read as 0 and strings as null, so
 * update 0 means no update.
 */
package com.zennolio.gamesdk.versionupdate.bean;

/**
 * 版本更新（forcedUpdate）：update 为 1 时更新，type 1 静默下载、2 提示、3 强制；down_type 为 1 时用浏览器下载
 */
public class VersionUpdateBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int update;
        private int type;
        private String url;
        private String text;
        private int down_type;

        public int getUpdate() {
            return update;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public String getText() {
            return text;
        }

        public int getDown_type() {
            return down_type;
        }
    }
}
