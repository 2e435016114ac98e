/*
 * Gson target for the reply to a gift claim: code is a top-level string beside ret and msg, and
 * the nested data object holds three booleans that are false when absent.
 */
package com.zennolio.gamesdk.net.model;

/**
 * 领取礼包的应答：code 为礼包码，data 里是要弹的提示
 */
public class GiftCodeJBean extends BaseData {
    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private boolean showTip;
        private boolean needBindPhone;
        private boolean needAuthentication;

        public boolean isShowTip() {
            return showTip;
        }

        public boolean isNeedBindPhone() {
            return needBindPhone;
        }

        public boolean isNeedAuthentication() {
            return needAuthentication;
        }
    }
}
