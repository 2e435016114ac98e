/*
 * Models a coupon response: a session id plus a data object whose list splits coupons into active
 * and inactive entries. A caller walks getData, then getList, then getActive or getInactive. Any
 * step can return null, because object fields that were never assigned default to null.
 */
package com.zennolio.gamesdk.net.model;

import java.util.List;

public class CouponBean extends BaseData {

    private String sessionid;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    /**
     * Holds the coupon list and an open flag; open has no getter, so only code inside DataBean can
     * read it.
     */
    public static class DataBean {

        private int open;
        private ListBean list;

        public ListBean getList() {
            return list;
        }

        /**
         * Keeps active and inactive coupons in two separate lists; each getter returns the stored
         * list itself, so changes a caller makes through it show up here too.
         */
        public static class ListBean {
            private List<ActiveBean> active;
            private List<InactiveBean> inactive;

            public List<ActiveBean> getActive() {
                return active;
            }

            public List<InactiveBean> getInactive() {
                return inactive;
            }

            /**
             * Entry for an inactive coupon; unlike ActiveBean it exposes the coupon id and the
             * one_more value, but it has no getter for dot or status.
             */
            public static class InactiveBean {

                private String coupon_id;
                private String title;
                private String coupon_code;
                private String expire_date;
                private String description;
                /**
                 * Amounts are float, so a value such as 0.1 is held as the nearest binary
                 * fraction, and sums of several amounts can drift by small fractions.
                 */
                private float min_order_money;
                private float coupon_money;
                private int status;
                private int one_more;
                private String expire_date_text;
                private int dot;

                public String getCouponId() {
                    return coupon_id;
                }

                public int getOneMore() {
                    return one_more;
                }

                public String getExpireDateText() {
                    return expire_date_text;
                }

                public String getTitle() {
                    return title;
                }

                public String getDescription() {
                    return description;
                }

                public float getMinOrderMoney() {
                    return min_order_money;
                }

                public float getCouponMoney() {
                    return coupon_money;
                }

                public String getCouponCode() {
                    return coupon_code;
                }

                public String getExpireDate() {
                    return expire_date;
                }
            }

            /**
             * Entry for an active coupon; it exposes dot and the expiry display text, while
             * coupon_id, status and one_more have no getter here.
             */
            public static class ActiveBean {

                private String title;
                private String coupon_code;
                private String expire_date;
                private String description;
                private float min_order_money;
                private float coupon_money;
                private int dot;
                private int status;
                private String expire_date_text;
                private String coupon_id;
                private int one_more;

                public String getExpireDateText() {
                    return expire_date_text;
                }

                public int getDot() {
                    return dot;
                }

                public String getTitle() {
                    return title;
                }

                public String getDescription() {
                    return description;
                }

                public float getMinOrderMoney() {
                    return min_order_money;
                }

                public float getCouponMoney() {
                    return coupon_money;
                }

                public String getCouponCode() {
                    return coupon_code;
                }

                public String getExpireDate() {
                    return expire_date;
                }
            }
        }
    }
}
