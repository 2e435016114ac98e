/*
 * Response shapes for ordering. Order wraps one DataBean holding the order id, extension, notify
 * URL, DisCount, ShowObj and the optional pop-up fields. Every field is read through getters only.
 * Order and DataBean are not Serializable, while DisCount and ShowObj are, so only those two can
 * be passed along inside XXPayParams.
 */
package com.zennolio.game.sdk.order;

import java.io.Serializable;

/**
 * 下单（get_oi）的应答：data.oi 为订单号；is_sm_pop 为 1 时弹 sm_message 和 sm_buttons
 */
public class Order {
    /**
     * Stays null when the response had no data, so callers must check before reading the order id.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String oi;
        private String extension;
        private String ntfUrl;
        private DisCount discount;
        private ShowObj showObj;
        /**
         * It defaults to 0, which means no pop-up. sm_buttons may be null even when the flag is 1.
         */
        private int is_sm_pop;
        private String sm_message;
        private String[] sm_buttons;

        public String getOi() {
            return oi;
        }

        public String getExtension() {
            return extension;
        }

        public String getNtfUrl() {
            return ntfUrl;
        }

        public DisCount getDiscount() {
            return discount;
        }

        public ShowObj getShowObj() {
            return showObj;
        }

        public int getIs_sm_pop() {
            return is_sm_pop;
        }

        public String getSm_message() {
            return sm_message;
        }

        public String[] getSm_buttons() {
            return sm_buttons;
        }
    }

    /**
     * 支付页显示的文字：标题、金额、说明
     */
    public static class ShowObj implements Serializable {
        private String title_block;
        private String body_block;
        private String desc_block;

        public String getTitle_block() {
            return title_block;
        }

        public String getBody_block() {
            return body_block;
        }

        public String getDesc_block() {
            return desc_block;
        }
    }
}
