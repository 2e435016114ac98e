/*
 * Holds a ret value, which is a String here rather than an int, and a list of message entries that
 * each print all their fields.
 */
package com.zennolio.gamesdk.net.model;

import java.util.List;

/**
 * Json 实体
 */
public class MsgFragmentJBean {
    private String ret;
    private List<Datas> data;

    @Override
    public String toString() {
        // A null data list prints as null; otherwise each entry's toString appears inside the
        // list's output.
        return "MsgFragmentJBean [ret=" + ret + ", data=" + data + "]";
    }

    public static class Datas {
        private String id;
        private String title;
        private String content;
        private String author;
        private String create_time;
        private String top;
        private String state;
        /**
         * read is an int and prints as a number, while every other entry field is a String.
         */
        private int read;

        @Override
        public String toString() {
            return "Datas [id=" + id + ", title=" + title + ", content="
                    + content + ", author=" + author + ", create_time="
                    + create_time + ", top=" + top + ", state=" + state
                    + ", read=" + read + "]";
        }

    }
}
