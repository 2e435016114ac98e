/*
 * Holds the JavaScript call strings that open each page section, plus a check for whether the
 * sanguo UI style applies.
 */
package com.zennolio.gamesdk.redpacket.jsnames;

import com.zennolio.gamesdk.net.session.GlobalState;

/**
 * 功能： 统一管理js方法名
 */
public class JsFunctionNames {

    public static String goBindPhoneJs = "goBindPhone()";
    public static String goRealNameAuthJs = "goRealNameAuthentication()";
    public static String goNoticeJs = "goNotice()";
    public static String goCashCouponJs = "goCashCoupon()";
    public static String goCustomerCenterJs = "goCustomerCenter()";
    public static String goRedEnvelopesJs = "goRedEnvelopes()";
    public static String goGiftBagJs = "goGiftBag()";

    public static boolean isSanguoUiEnabled() {
        // True only when the SDK was entered by URL and uiStyle is ui_sanguo; calling equals on
        // the literal keeps a null style false.
        return GlobalState.enterByUrl && "ui_sanguo".equals(GlobalState.uiStyle);
    }
}
