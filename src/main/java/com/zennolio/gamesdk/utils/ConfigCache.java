/*
 * Serves the domain config and the login config, parsed from JSON strings saved in preferences
 * under "INITDATA" and "INITLOGINDATA". Each parsed object is cached in a static field after the
 * first successful read. The getters below read login config fields and return a fixed default of
 * 0, null or false when no login config is stored, while getShowBuoy defaults to 1. This class
 * never clears the cache, so preference writes after the first successful read are not seen.
 */
package com.zennolio.gamesdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zennolio.game.sdk.SdkCore;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.net.model.DomainConfigBean;
import com.zennolio.gamesdk.net.model.LoginConfigBean;

public class ConfigCache {

    private static ConfigCache instance;

    public static ConfigCache getInstance() {
        if (instance == null) {
            instance = new ConfigCache();
        }
        return instance;
    }

    /**
     * Static, so the cached values are shared no matter how many instances exist.
     */
    private static DomainConfigBean domainData;
    private static LoginConfigBean.DataBean loginData;

    /**
     * Falls back to the SdkCore application when GlobalState.appContext is null. An empty string
     * or a parse failure returns null and leaves the cache empty, so the next call reads the
     * preferences again.
     */
    public DomainConfigBean getDomainConfig() {
        if (domainData != null) {
            return domainData;
        }
        Context context = GlobalState.appContext;
        if (context == null) {
            context = SdkCore.getInstance().getApplication();
        }
        try {
            String jsonStr = (String) SpHelper.getPref(context, "INITDATA", "");
            if (!TextUtils.isEmpty(jsonStr)) {
                DomainConfigBean bean = (DomainConfigBean) JsonUtils.fromJson(jsonStr, DomainConfigBean.class);
                domainData = bean;
                return bean;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public LoginConfigBean.DataBean getLoginConfig() {
        if (loginData != null) {
            return loginData;
        }
        Context context = GlobalState.appContext;
        if (context == null) {
            context = SdkCore.getInstance().getApplication();
        }
        try {
            String jsonStr = (String) SpHelper.getPref(context, "INITLOGINDATA", "");
            if (!TextUtils.isEmpty(jsonStr)) {
                LoginConfigBean.DataBean bean = (LoginConfigBean.DataBean) JsonUtils.fromJson(jsonStr, LoginConfigBean.DataBean.class);
                loginData = bean;
                return bean;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public int getYmHb() {
        // Calls getLoginConfig twice; after the first successful load both calls return the cached
        // object.
        return getLoginConfig() == null ? 0 : getLoginConfig().getYmHb();
    }

    public int getCouponOpen() {
        return getLoginConfig() == null ? 0 : getLoginConfig().getCouponOpen();
    }

    public int getClubState() {
        return getLoginConfig() == null ? 0 : getLoginConfig().getClubState();
    }

    public String getClubUrl() {
        return getLoginConfig() == null ? null : getLoginConfig().getClubUrl();
    }

    /**
     * False when there is no login config or no event info; otherwise returns the event's status
     * flag.
     */
    public boolean isRedPacketEventOn() {
        if (getLoginConfig() == null) {
            return false;
        }
        if (getLoginConfig().getEventInfo() == null) {
            return false;
        }
        return getLoginConfig().getEventInfo().getStatus();
    }

    public int getRedTip() {
        return getLoginConfig() == null ? 0 : getLoginConfig().getRedTip();
    }

    public int getCouponDot() {
        return getLoginConfig() == null ? 0 : getLoginConfig().getCouponDot();
    }

    public int getSwitchOfficial() {
        return getLoginConfig() == null ? 0 : getLoginConfig().getSwitchOfficial();
    }

    /**
     * 是否显示浮窗，无配置时默认1
     */
    public int getShowBuoy() {
        return getDomainConfig() == null ? 1 : getDomainConfig().getShow_buoy();
    }
}
