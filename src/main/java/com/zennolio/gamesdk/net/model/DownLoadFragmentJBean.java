/*
 * Holds a ret code and a list of downloadable game entries, each of which prints its seven string
 * fields in toString.
 */
package com.zennolio.gamesdk.net.model;

import java.util.List;

public class DownLoadFragmentJBean {
    private int ret;
    private List<DownLoadList> data;

    @Override

    public String toString() {
        // Appends data through the list's own toString; for standard collections this prints each
        // DownLoadList's toString inside brackets, and a null list prints as null.
        return "DownLoadFragmentJBean [ret=" + ret + ", data=" + data + "]";
    }

    public static class DownLoadList {
        private String game_id;
        private String game_name;
        private String game_short;
        private String game_intr;
        private String game_url;
        private String game_img;
        private String game_down;

        @Override
        public String toString() {
            return "DownLoadList [game_id=" + game_id + ", game_name="
                    + game_name + ", game_short=" + game_short + ", game_intr="
                    + game_intr + ", game_url=" + game_url + ", game_img="
                    + game_img + ", game_down=" + game_down + "]";
        }

    }
}
