// Stand-in of the platform server: domain config, version update, notices, customer service, gifts, coupons,
// articles, report/log endpoints (poster./adnotify./bdlogs.), the game page and the image. host's files.
package com.zennolio.stub;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.zennolio.stub.AccountApi.INDEX;
import static com.zennolio.stub.AccountApi.image;
import static com.zennolio.stub.AccountApi.session;
import static com.zennolio.stub.BackendStub.accounts;
import static com.zennolio.stub.BackendStub.fail;
import static com.zennolio.stub.BackendStub.map;
import static com.zennolio.stub.BackendStub.coupons;
import static com.zennolio.stub.BackendStub.ok;
import static com.zennolio.stub.BackendStub.on;

class ContentApi {

    // 礼包：hd, 名称, 领取条件
    static final String[][] GIFTS = {{"1", "新手礼包", ""}, {"2", "绑定手机礼包", "phone"}, {"3", "实名礼包", "realname"}};
    // 优惠券：id, 名称, 面额, 最低订单金额
    static final Object[][] COUPONS = {{"1", "6元代金券", 6, 30}, {"2", "10元代金券", 10, 68}};

    static void register() {
        // 初始化：index.php 不带 action（update=0）
        on(INDEX, r -> ok("domain_status", 1, "domain_list", new String[]{r.domain, "sdk-backup.example"},
                "gamenotice", 1, "gamedict", map("gametitle", "用户协议与隐私政策",
                        "gametext", "欢迎进入游戏！请阅读《用户协议》和《隐私政策》，同意后开始游戏。",
                        "gametextment", "《用户协议》", "gameage", image(r, "html/user_agreement.html"),
                        "gametextpriv", "《隐私政策》", "gamepriv", image(r, "html/privacy.html")),
                "agreement_url", image(r, "html/user_agreement.html"), "agreement_checked", 0,
                "mixed_sdk_url", image(r, "html/mixed_sdk.html"), "use_heart", 1, "heart_time", 60, "show_buoy", 1));
        on(INDEX + "forcedUpdate", r -> ok("data", map("update", 1, "type", 1, "down_type", 0,
                "url", image(r, "download/xinxin_update.apk"), "text", "1. 修复已知问题\n2. 优化游戏体验")));
        // 登录前公告
        on(INDEX + "news", r -> ok("show", 1, "url", image(r, "html/notice.html")));
        on(INDEX + "kf", r -> ok("data", map("kft", "400-800-8000", "kfq", "800012345", "kfq_url", "mqqwpa://im/chat?chat_type=wpa&uin=800012345",
                "pyq", "123456789", "pyq_key", "stubgroupkey", "pyq_url", "mqqapi://card/show_pslcard?uin=123456789&card_type=group",
                "contactURL", image(r, "html/kf.html"), "gamePlayer", "xinxin_kefu")));

        on(INDEX + "gamecode", r -> gifts(r, false));
        on(INDEX + "my", r -> gifts(r, true));
        on(INDEX + "get_gamecode", r -> {
            Map<String, String> a = session(r.p("phpsessid"));
            String[] gift = null;
            for (String[] g : GIFTS) {
                gift = g[0].equals(r.p("hd")) ? g : gift;
            }
            if (a == null || gift == null) {
                return fail(a == null ? "登录已失效" : "礼包不存在");
            }
            if (gift[2].equals("phone") && !a.containsKey("phone")) {
                return map("ret", 2, "msg", "绑定手机后才能领取该礼包", "data", map("showTip", false, "needBindPhone", true, "needAuthentication", false));
            }
            if (gift[2].equals("realname") && "0".equals(a.get("adult"))) {
                return map("ret", 2, "msg", "实名认证后才能领取该礼包", "data", map("showTip", false, "needBindPhone", false, "needAuthentication", true));
            }
            a.putIfAbsent("gift" + gift[0], "GIFT" + gift[0] + "-" + a.get("uid") + "-" + (1000 + AccountApi.random.nextInt(9000)));
            return ok("msg", "领取成功", "code", a.get("gift" + gift[0]));
        });

        // 优惠券请求不带用户，领取状态按本设备（本 JVM）记
        on(INDEX + "couponList", r -> {
            List<Object> active = new ArrayList<>();
            List<Object> inactive = new ArrayList<>();
            for (Object[] c : COUPONS) {
                boolean mine = coupons.containsKey(c[0]);
                (mine ? active : inactive).add(map("coupon_id", c[0], "title", c[1], "coupon_code", mine ? coupons.get(c[0]) : "",
                        "coupon_money", c[2], "min_order_money", c[3], "description", "满" + c[3] + "元可用",
                        "expire_date", "2099-12-31", "expire_date_text", "有效期至2099-12-31", "status", mine ? 1 : 0, "one_more", mine ? 0 : 1, "dot", 0));
            }
            return ok("data", map("open", 1, "list", map("active", active, "inactive", inactive)));
        });
        on(INDEX + "receiveCoupon", r -> {
            boolean known = false;
            for (Object[] c : COUPONS) {
                known |= c[0].equals(r.p("coupon_id"));
            }
            if (!known) {
                return fail("优惠券不存在");
            }
            return coupons.putIfAbsent(r.p("coupon_id"), "CP" + r.p("coupon_id")) == null ? ok("msg", "领取成功") : fail("已领取过该优惠券");
        });

        // 资讯：每类 12 篇，每页 10 篇
        on(INDEX + "getArticleList", r -> {
            int page = r.p("page").isEmpty() ? 1 : Integer.parseInt(r.p("page"));
            List<Object> list = new ArrayList<>();
            for (int i = (page - 1) * 10 + 1; i <= Math.min(page * 10, 12); i++) {
                String id = r.p("type") + String.format("%02d", i);
                list.add(map("id", id, "title", title(id), "image", image(r, "img/news" + id + ".png"), "create_time", "2024-01-" + String.format("%02d", i)));
            }
            return ok("data", map("list", list, "total", 12));
        });
        on(INDEX + "getArticleDetail", r -> r.p("id").isEmpty() ? fail("文章不存在") : ok("data", map("title", title(r.p("id")),
                "subTitle", "游戏运营团队", "time", "2024-01-01",
                "content", "<p>" + title(r.p("id")) + "</p><img src=\"" + image(r, "img/news" + r.p("id") + ".png") + "\"/>")));

        // 上报和日志：只记下来
        for (String key : new String[]{"poster/face/andUserInfo.php#", "poster/face/tj.php#", "face/mpsw/sdkErrorLog.php#",
                "face/mpsw/tou_tiao_activation.php#", "face/mpsw/payCloseLog.php#", "adnotify/mvc/web/index.php#TouTiao/success-log",
                "bdlogs/sdk/up_log#", "bdlogs/sdk/event_trace#"}) {
            on(key, r -> ok());
        }
        on("adnotify/mvc/web/index.php#TouTiao/report-rule", r -> {
            Matcher money = Pattern.compile("\"money\":\"?(\\d+)").matcher(r.p("content"));
            return ok("data", map("report", 1, "is_report_reg", 0, "ext", map("money", money.find() ? money.group(1) : "0")));
        });
        // 心跳：未实名或未成年的账号弹防沉迷提示
        on("bdlogs/sdk/heart#", r -> {
            Map<String, String> a = accounts.get(r.p("uname"));
            String adult = a == null ? "1" : a.get("adult");
            return ok("info", "1".equals(adult) ? map("is_sm_pop", 0) : map("is_sm_pop", 1,
                    "sm_message", "0".equals(adult) ? "根据国家防沉迷规定，请先完成实名认证" : "根据国家防沉迷规定，未成年人当前时段不能进行游戏",
                    "sm_buttons", "0".equals(adult) ? new String[]{"btn_autonym", "btn_wait_autonym"} : new String[]{"btn_submit_quit"}));
        });

        on("face/h5InGame/#", r -> page("H5 Game", "<p>账号：" + r.p("uname").replace("<", "&lt;") + "</p><p id=\"token\"></p><p id=\"device\"></p>"
                + "<button onclick=\"xinAnd.pay(JSON.stringify({srvri:'1',srvrN:'一区',ext:'ext',prdti:'p60',prdtN:'60元宝',prdtD:'60元宝',rli:'r1',rlN:'勇士',oiM:'6'}))\">充值</button>"
                + "<button onclick=\"xinAnd.switchUser()\">切换账号</button>"
                + "<script>function onToken(t){document.getElementById('token').innerText='token: '+t;}"
                + "function onDevice(d){document.getElementById('device').innerText='device: '+d;}"
                + "xinAnd.getLoginToken('onToken');xinAnd.getDeviceInfo('onDevice');"
                + "xinAnd.reportUserInfo(JSON.stringify({dataType:'3',serverID:'1',serverName:'一区',roleID:'r1',roleName:'勇士',roleLevel:'1',moneyNum:'0'}));</script>"));
        // image. 主机的文件：页面、图片、更新包
        on("image", r -> {
            if (r.path.startsWith("/img/")) {
                return new BackendStub.Reply("image/png", Base64.getDecoder().decode(
                        "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
            }
            if (r.path.startsWith("/download/") && r.path.endsWith(".apk")) {
                byte[] apk = new byte[64 * 1024];
                for (int i = 0; i < apk.length; i++) {
                    apk[i] = (byte) i;
                }
                return new BackendStub.Reply("application/vnd.android.package-archive", apk);
            }
            String name = r.path.replaceFirst("^/html/", "").replaceFirst("\\.html$", "");
            String[] pages = {"user_agreement", "用户协议", "privacy", "隐私政策", "notice", "游戏公告", "kf", "在线客服", "pay", "收银台",
                    "club", "玩家社区", "official", "官方网站", "redpacket", "红包活动", "mixed_sdk", "活动中心"};
            for (int i = 0; i < pages.length; i += 2) {
                if (pages[i].equals(name) && r.path.startsWith("/html/")) {
                    return page(pages[i + 1], "<p>" + pages[i + 1] + "</p>");
                }
            }
            return new BackendStub.Reply("text/plain", null);
        });
    }

    private static Object gifts(BackendStub.Req r, boolean mine) {
        Map<String, String> a = session(r.p("phpsessid"));
        if (a == null) {
            return fail("登录已失效");
        }
        List<Object> list = new ArrayList<>();
        for (String[] g : GIFTS) {
            String code = a.get("gift" + g[0]);
            if (!mine || code != null) {
                list.add(map("hd", g[0], "name", g[1], "num", "99", "s_date", "2024-01-01", "e_date", "2099-12-31",
                        "content", g[1] + "：元宝x100，金币x1000", "usage", "在游戏设置-兑换码中输入", "img", image(r, "img/gift" + g[0] + ".png"),
                        "had", code == null ? 0 : 1, "code", code == null ? "" : code, "remain_per", 0.99));
            }
        }
        return ok("data", list);
    }

    private static String title(String id) {
        return (id.startsWith("1") ? "新闻" : id.startsWith("2") ? "活动" : "攻略") + " " + id;
    }

    private static BackendStub.Reply page(String title, String body) throws Exception {
        return new BackendStub.Reply("text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>").getBytes("UTF-8"));
    }
}
