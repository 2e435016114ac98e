/*
 * Wraps a login configuration object with int switches, two URLs, a string array and a nested
 * event block. The outer class only gets and sets that object, the nested classes expose read-only
 * getters, and ints that were never set read as 0.
 */
package com.zennolio.gamesdk.net.model;

public class LoginConfigBean extends BaseData {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private int coupon_open;
        private int coupon_dot;
        private int ym_hb;
        private String club_url;
        private int club_state;
        private int float_window;
        private int switch_official;
        private String official_url;
        private int red_tip;
        /**
         * Public and also returned by getEventInfo, so both paths reach the same object.
         */
        public EventInfo eventInfo;

        public int getClubState() {
            return club_state;
        }

        public String getClubUrl() {
            return club_url;
        }

        public int getYmHb() {
            return ym_hb;
        }

        public int getCouponOpen() {
            return coupon_open;
        }

        public int getCouponDot() {
            return coupon_dot;
        }

        /**
         * Returns the array itself, so writing into its slots changes the array this object holds.
         */
        public String[] getInternalImeis() {
            return internal_imeis;
        }

        private String[] internal_imeis;

        public int getFloatWindow() {
            return float_window;
        }

        public int getRedTip() {
            return red_tip;
        }

        public int getSwitchOfficial() {
            return switch_official;
        }

        public String getOfficialUrl() {
            return official_url;
        }


        public EventInfo getEventInfo() {
            return eventInfo;
        }


        /**
         * Icon, address and a boolean status; status reads false when it was never set.
         */
        public static class EventInfo {
            private String icon;
            private String address;
            private boolean status;

            public String getIcon() {
                return icon;
            }

            public String getAddress() {
                return address;
            }

            public boolean getStatus() {
                return status;
            }
        }
    }
}
