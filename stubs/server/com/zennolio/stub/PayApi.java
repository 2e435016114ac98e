// Stand-in of the platform server: orders and payment (face./mpsw/pm.php, lyZt.php pay, p_change.php).
// Orders are created and stay unpaid: Payquery answers unpaid unless a test calls BackendStub.payOrder.
package com.zennolio.stub;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static com.zennolio.stub.BackendStub.accounts;
import static com.zennolio.stub.BackendStub.fail;
import static com.zennolio.stub.BackendStub.map;
import static com.zennolio.stub.BackendStub.ok;
import static com.zennolio.stub.BackendStub.on;
import static com.zennolio.stub.BackendStub.orders;

class PayApi {

    static final String PM = "face/mpsw/pm.php#";

    static void register() {
        on(PM + "get_oi", r -> {
            float money;
            try {
                money = Float.parseFloat(r.p("oiM"));
            } catch (NumberFormatException e) {
                money = 0;
            }
            if (!accounts.containsKey(r.p("urN"))) {
                return fail("用户未登录");
            }
            if (money <= 0) {
                return fail("金额错误");
            }
            String oi = "XX" + (100000 + orders.size());
            Map<String, String> o = new ConcurrentHashMap<>(r.p);
            orders.put(oi, o);
            System.out.println("[stub] order " + oi + " " + money + " for " + r.p("urN"));
            return ok("data", map("oi", oi, "extension", r.p("ext"), "ntfUrl", "https://face." + r.domain + "/mpsw/notify.php",
                    "discount", map("has_discount", 0), "is_sm_pop", 0,
                    "showObj", map("title_block", r.p("srvrN") + " " + r.p("rlN"), "body_block", r.p("oiM") + "元", "desc_block", r.p("prdtN"))));
        });
        on("face/mpsw/lyZt.php#pay", r -> ok("platform", "1"));
        on("face/mpsw/p_change.php#ali_switch", r -> ok("pay_do", "alipay_aop", "hb_pay_do", "ym_hb_aop"));
        // 收银台页面（H5 支付、扫码的内容）
        for (String op : new String[]{"w_htm", "w_ym", "hb_w_ym", "qr_htm", "qr_ym"}) {
            on(PM + op, r -> orders.containsKey(r.p("oi"))
                    ? ok("data", "https://image." + r.domain + "/html/pay.html?op=" + r.p("op") + "&oi=" + r.p("oi"))
                    : fail("订单不存在"));
        }
        // 支付宝 SDK 的订单串
        for (String op : new String[]{"alipay_aop", "hb_aop_ym"}) {
            on(PM + op, r -> orders.containsKey(r.p("oi"))
                    ? ok("data", "app_id=stub&method=alipay.trade.app.pay&out_trade_no=" + r.p("oi") + "&total_amount=" + r.p("oiM"))
                    : fail("订单不存在"));
        }
        on(PM + "Payquery", r -> {
            Map<String, String> o = orders.get(r.p("oi"));
            if (o == null) {
                return fail("订单不存在");
            }
            if (!"1".equals(o.get("paid"))) {
                return fail("订单未支付");
            }
            Map<String, String> a = accounts.get(o.get("urN"));
            return ok("msg", "支付成功", "is_report", 0, "tou_tiao_money", Float.parseFloat(o.get("oiM")),
                    "bps", a != null && !a.containsKey("phone") ? 1 : 0);
        });
        // 支付页的跑马灯公告
        on(PM + "pmd", r -> ok("data", Collections.singletonList(map("content", "充值公告：充值即时到账，如有问题请联系客服"))));
    }
}
