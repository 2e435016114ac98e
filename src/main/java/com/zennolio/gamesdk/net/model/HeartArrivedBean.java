/*
 * Carries an info object with an int popup flag, a message and button labels. Both classes are
 * Serializable, so the bean can be put into an Intent or Bundle, and the setters let code build or
 * change one without parsing a reply.
 */
package com.zennolio.gamesdk.net.model;

import java.io.Serializable;

/**
 * 心跳下发的防沉迷提示，也用作 AuthenticationTipsDialog 的参数
 */
public class HeartArrivedBean implements Serializable {
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public void setInfo(InfoBean info) {
        this.info = info;
    }

    public static class InfoBean implements Serializable {
        private int is_sm_pop;
        private String sm_message;
        /**
         * Button labels arrive as a JSON array and stay null when the reply has none.
         */
        private String[] sm_buttons;

        public int getIs_sm_pop() {
            return is_sm_pop;
        }

        public String getSm_message() {
            return sm_message;
        }

        public void setSm_message(String sm_message) {
            this.sm_message = sm_message;
        }

        public String[] getSm_buttons() {
            return sm_buttons;
        }

        public void setSm_buttons(String[] sm_buttons) {
            this.sm_buttons = sm_buttons;
        }
    }
}
