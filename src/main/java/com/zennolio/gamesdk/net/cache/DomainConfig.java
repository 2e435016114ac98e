/*
 * Builds every SDK endpoint URL by putting a service subdomain in front of the mutable domain
 * field, so each getter reflects the value domain holds at call time. The one instance is created
 * on the first getInstance call, when the constructor picks the primary host from
 * GlobalState.uiStyle; that field must be set beforehand, because the choice is never made again.
 * getDomains supplies the candidate hosts, and callers may reassign domain to move all URLs at
 * once.
 */
package com.zennolio.gamesdk.net.cache;

import com.zennolio.gamesdk.net.HttpUtility;
import com.zennolio.gamesdk.net.session.GlobalState;

import java.util.ArrayList;

public class DomainConfig extends HttpUtility {

    public static String userAgreementUrl = "https://image.sdk-main.example/html/user_agreement.html";
    /**
     * Public and replaceable; getDomains rebuilds it whenever it is null or empty.
     */
    public ArrayList<String> domainList = new ArrayList<>();

    private String primaryDomain = "";
    /**
     * Reassigned in the constructor once primaryDomain is chosen; every URL getter except
     * getH5InGameUrl reads it.
     */
    public String domain = primaryDomain;

    /**
     * Read only by getH5InGameUrl, so changing domain does not move that URL.
     */
    public String backupDomain = "sdk-h5.example";

    private DomainConfig() {
        primaryDomain = "ui_haizei".equals(GlobalState.uiStyle) ? "sdk-alt.example" : "sdk-main.example";
        domain = primaryDomain;
    }

    /**
     * Returns the live list rather than a copy, so entries the caller adds persist; after a reset
     * the order is the primary host, then the fixed backup host.
     */
    public ArrayList<String> getDomains() {
        if (null == domainList || domainList.size() == 0) {
            domainList = new ArrayList<>();
            domainList.add(primaryDomain);
            domainList.add("sdk-backup.example");
        }
        return domainList;
    }

    /**
     * Class-loading rules create the instance once, on the first getInstance call, with no
     * explicit locking.
     */
    private static class InstanceHolder {
        private static DomainConfig instance = new DomainConfig();
    }

    public static DomainConfig getInstance() {
        return InstanceHolder.instance;
    }


    public String getH5InGameUrl() {
        // Ends with "?" so callers can append query parameters directly.
        return "https://face." + backupDomain + "/h5InGame/?";
    }

    public String getFaceIndexUrl() {
        return "https://face." + domain + "/mpsw/index.php";
    }

    public String getPosterUserInfoUrl() {
        return "https://poster." + domain + "/face/andUserInfo.php";
    }

    public String getFaceLyZtUrl() {
        return "https://face." + domain + "/mpsw/lyZt.php";
    }

    public String getFacePmUrl() {
        return "https://face." + domain + "/mpsw/pm.php";
    }

    public String getSdkErrorLogUrl() {
        return "https://face." + domain + "/mpsw/sdkErrorLog.php";
    }

    public String getPosterTjUrl() {
        return "https://poster." + domain + "/face/tj.php";
    }

    public String getAdnotifyReportRuleUrl() {
        return "https://adnotify." + domain + "/mvc/web/index.php?r=TouTiao/report-rule";
    }

    public String getAdnotifySuccessLogUrl() {
        return "https://adnotify." + domain + "/mvc/web/index.php?r=TouTiao/success-log";
    }

    public String getFacePChangeUrl() {
        return "https://face." + domain + "/mpsw/p_change.php";
    }

    public String getTouTiaoActivationUrl() {
        return "https://face." + domain + "/mpsw/tou_tiao_activation.php";
    }

    public String getPayCloseLogUrl() {
        return "https://face." + domain + "/mpsw/payCloseLog.php";
    }

    public String getBdlogsEventTraceUrl() {
        return "https://bdlogs." + domain + "/sdk/event_trace";
    }

    public String getBdlogsHeartUrl() {
        return "https://bdlogs." + domain + "/sdk/heart";
    }

    public String getBdlogsUpLogUrl() {
        return "https://bdlogs." + domain + "/sdk/up_log";
    }

    /**
     * 上报总线（ReportManager）的主机和路径，心跳即 getBdlogsHeartUrl()
     */
    public String getBusHost() {
        // Has no scheme; together with getBusPath it addresses the same endpoint as
        // getBdlogsHeartUrl.
        return "bdlogs." + domain;
    }

    public String getBusPath() {
        return "/sdk/heart";
    }

    /**
     * 获取授权返回地址
     */
    public String getPartnerAuthorizeCallbackUrl() {
        return "https://face." + domain + "/api/index.php?c=Third&a=partnerAuthorizeCallback";
    }
}
