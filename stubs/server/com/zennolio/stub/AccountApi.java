// Stand-in of the platform server: accounts, sessions and SMS codes (face./mpsw/index.php and lyZt.php login).
// Accounts live in memory; SMS codes are printed to System.out and kept for tests (BackendStub.smsCode).
package com.zennolio.stub;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.zennolio.stub.BackendStub.accounts;
import static com.zennolio.stub.BackendStub.codes;
import static com.zennolio.stub.BackendStub.fail;
import static com.zennolio.stub.BackendStub.map;
import static com.zennolio.stub.BackendStub.ok;
import static com.zennolio.stub.BackendStub.on;
import static com.zennolio.stub.BackendStub.sessions;

class AccountApi {

    static final String INDEX = "face/mpsw/index.php#";
    static final SecureRandom random = new SecureRandom();

    static void register() {
        on(INDEX + "get_reg_user", r -> {
            String uname;
            do {
                uname = "xx" + (100000 + random.nextInt(900000));
            } while (accounts.containsKey(uname));
            return ok("uname", uname, "pwd", Integer.toString(10000000 + random.nextInt(90000000), 36));
        });
        on(INDEX + "reg", r -> {
            if (r.p("uname").isEmpty() || r.p("pwd").isEmpty()) {
                return fail("请输入账号和密码");
            }
            if (accounts.containsKey(r.p("uname"))) {
                return fail("账号已存在");
            }
            return loginAnswer(create(r.p("uname"), r.p("pwd"), null), "注册成功");
        });
        on(INDEX + "login", r -> {
            Map<String, String> a = accounts.get(r.p("uname"));
            String pwd = r.p("pwd");
            if (a == null) {
                return fail("账号不存在");
            }
            if (!pwd.equals(a.get("pwd")) && !("2".equals(r.p("type")) && pwd.equalsIgnoreCase(md5(a.get("pwd"))))) {
                return fail("密码错误");
            }
            return loginAnswer(a, "登录成功");
        });
        // 本机登录过的账号（密码给 32 位 md5，登录时 type=2）
        on(INDEX + "getuuid", r -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, String> a : accounts.values()) {
                list.add(map("u", a.get("uname"), "p", md5(a.get("pwd")), "s", true, "is_yyb", 0));
            }
            return ok("data", list);
        });
        on(INDEX + "unlogin", r -> ok("msg", "注销成功"));
        on(INDEX + "loginInitConfig", r -> ok("data", map("status", 1, "float_window", 1, "coupon_open", 1, "coupon_dot", 0,
                "ym_hb", 1, "club_state", 1, "club_url", image(r, "html/club.html"), "switch_official", 1,
                "official_url", image(r, "html/official.html"), "red_tip", 0, "internal_imeis", new String[0],
                "eventInfo", map("status", false, "icon", image(r, "img/redpacket.png"), "address", image(r, "html/redpacket.html")))));
        on("face/mpsw/lyZt.php#login", r -> ok("platform", "1"));
        // 其他渠道：extension 里的 sessionid 是本服务器登录得到的
        on(INDEX + "extLogin", r -> {
            Map<String, String> a = session(jsonField(r.p("extension"), "sessionid"));
            if (a == null) {
                return fail("登录验证失败");
            }
            return ok("userID", a.get("uid"), "thirdUserID", a.get("uid"), "username", a.get("uname"), "thirdUsername", a.get("uname"),
                    "token", jsonField(r.p("extension"), "sessionid"), "extension", r.p("extension"),
                    "bindPhone", a.containsKey("phone") ? "1" : "0", "adult", Integer.parseInt(a.get("adult")));
        });

        // ---- 短信验证码 ----
        on(INDEX + "get_login_phone_code", r -> {
            if (!r.p("phone").matches("1\\d{10}")) {
                return fail("手机号格式错误");
            }
            return ok("msg", "验证码已发送", "sessionid", sendCode("sms" + random.nextInt(Integer.MAX_VALUE), r.p("phone"), null));
        });
        on(INDEX + "reg_phone", r -> {
            Map<String, String> c = checkCode(r.p("phpsessid"), r.p("code"));
            if (c == null) {
                return fail("验证码错误");
            }
            // 手机号已注册时按它的密码登录
            Map<String, String> a = accounts.get(c.get("phone"));
            if (a != null && !r.p("pwd").equals(a.get("pwd"))) {
                return fail("该手机号已注册，密码错误");
            }
            return loginAnswer(a != null ? a : create(c.get("phone"), r.p("pwd"), c.get("phone")), a != null ? "登录成功" : "注册成功");
        });
        on(INDEX + "getpwd_mobile_code", r -> {
            Map<String, String> a = accounts.get(r.p("uname"));
            if (a == null) {
                return fail("账号不存在");
            }
            if (!r.p("phone").equals(a.get("phone"))) {
                return fail("手机号与账号绑定的手机不一致");
            }
            return ok("msg", "验证码已发送", "sessionid", sendCode("sms" + random.nextInt(Integer.MAX_VALUE), r.p("phone"), r.p("uname")));
        });
        on(INDEX + "getpwd_mobile_check", r -> {
            Map<String, String> c = checkCode(r.p("phpsessid"), r.p("code"));
            if (c == null || !r.p("uname").equals(c.get("uname"))) {
                return fail("验证码错误");
            }
            c.put("verified", "1");
            return ok("msg", "验证成功");
        });
        on(INDEX + "getpwd_mobile_reset", r -> {
            Map<String, String> c = codes.get(r.p("phpsessid"));
            if (c == null || !"1".equals(c.get("verified")) || !r.p("uname").equals(c.get("uname"))) {
                return fail("请先验证手机");
            }
            return setPassword(accounts.get(r.p("uname")), r.p("newpwd"));
        });
        on(INDEX + "getpwd_mobile_reset_with_code", r -> {
            Map<String, String> c = checkCode(r.p("phpsessid"), r.p("code"));
            if (c == null || !r.p("uname").equals(c.get("uname"))) {
                return fail("验证码错误");
            }
            return setPassword(accounts.get(r.p("uname")), r.p("newpwd"));
        });

        // ---- 登录后的账号操作（phpsessid = 登录 token，验证码挂在 token 上）----
        on(INDEX + "get_self_phone_code", r -> {
            Map<String, String> a = session(r.p("phpsessid"));
            if (a == null) {
                return fail("登录已失效");
            }
            if (!a.containsKey("phone")) {
                return fail("账号未绑定手机");
            }
            sendCode(r.p("phpsessid"), a.get("phone"), a.get("uname"));
            return ok("msg", "验证码已发送");
        });
        on(INDEX + "checkChangeBindPhoneCode", r -> checkCode(r.p("phpsessid"), r.p("code")) == null ? fail("验证码错误") : ok("msg", "验证成功"));
        on(INDEX + "bind_phone_code", r -> {
            Map<String, String> a = session(r.p("phpsessid"));
            if (a == null) {
                return fail("登录已失效");
            }
            if (!r.p("phone").matches("1\\d{10}")) {
                return fail("手机号格式错误");
            }
            sendCode(r.p("phpsessid"), r.p("phone"), a.get("uname"));
            return ok("msg", "验证码已发送");
        });
        on(INDEX + "bind_phone", r -> {
            Map<String, String> a = session(r.p("phpsessid"));
            Map<String, String> c = checkCode(r.p("phpsessid"), r.p("code"));
            if (a == null || c == null) {
                return fail("验证码错误");
            }
            a.put("phone", c.get("phone"));
            return ok("msg", "绑定成功");
        });
        on(INDEX + "password", r -> {
            Map<String, String> a = session(r.p("phpsessid"));
            if (a == null || !r.p("pwd").equals(a.get("pwd"))) {
                return fail("原密码错误");
            }
            return setPassword(a, r.p("newpwd"));
        });
        on(INDEX + "changePasswordWithCode", r -> {
            Map<String, String> a = session(r.p("phpsessid"));
            if (a == null || !r.p("pwd").equals(a.get("pwd"))) {
                return fail("原密码错误");
            }
            return checkCode(r.p("phpsessid"), r.p("code")) == null ? fail("验证码错误") : setPassword(a, r.p("newpwd"));
        });
        on(INDEX + "setFcm", r -> {
            Map<String, String> a = session(r.p("phpsessid"));
            String id = r.p("idcard");
            if (a == null) {
                return fail("登录已失效");
            }
            if (!id.matches("\\d{17}[\\dXx]") || r.p("truename").isEmpty()) {
                return fail("姓名或身份证号码有误");
            }
            LocalDate birth;
            try {
                birth = LocalDate.parse(id.substring(6, 10) + "-" + id.substring(10, 12) + "-" + id.substring(12, 14));
            } catch (Exception e) {
                return fail("身份证号码有误");
            }
            int adult = birth.plusYears(18).isAfter(LocalDate.now()) ? 2 : 1;
            a.put("adult", "" + adult);
            a.put("truename", r.p("truename"));
            a.put("idcard", id);
            return ok("msg", "认证成功", "data", map("adult", adult));
        });
        on(INDEX + "checkBindPhones", r -> {
            Map<String, String> a = session(r.p("phpsessid"));
            if (a == null) {
                return fail("登录已失效");
            }
            return a.containsKey("phone") ? ok("code", 1, "msg", "已绑定手机") : map("ret", -16, "code", -16, "msg", "请先绑定手机");
        });
        // 账号升级：验证码发到已绑定的手机，升级后换成新账号名和密码
        on(INDEX + "accountUpCode", r -> {
            Map<String, String> a = session(r.p("phpsessid"));
            if (a == null) {
                return fail("登录已失效");
            }
            if (!a.containsKey("phone")) {
                return map("ret", -16, "msg", "请先绑定手机");
            }
            if (!r.p("uname").equals(a.get("uname")) && accounts.containsKey(r.p("uname"))) {
                return fail("账号已存在");
            }
            sendCode(r.p("phpsessid"), a.get("phone"), a.get("uname"));
            return ok("msg", "验证码已发送");
        });
        on(INDEX + "accountUp", r -> {
            Map<String, String> a = session(r.p("phpsessid"));
            if (a == null) {
                return fail("登录已失效");
            }
            if ("1".equals(r.p("type"))) {
                return ok("state", a.containsKey("upgraded") ? 0 : 1);
            }
            if (checkCode(r.p("phpsessid"), r.p("phone_code")) == null) {
                return fail("验证码错误");
            }
            if (!r.p("uname").equals(a.get("uname")) && accounts.containsKey(r.p("uname"))) {
                return fail("账号已存在");
            }
            accounts.remove(a.get("uname"));
            a.put("uname", r.p("uname"));
            a.put("pwd", r.p("pwd"));
            a.put("upgraded", "1");
            accounts.put(r.p("uname"), a);
            return ok("msg", "升级成功");
        });
    }

    static Map<String, String> create(String uname, String pwd, String phone) {
        Map<String, String> a = new ConcurrentHashMap<>();
        a.put("uname", uname);
        a.put("pwd", pwd);
        a.put("uid", "" + (10001 + accounts.size()));
        a.put("adult", "0");
        if (phone != null) {
            a.put("phone", phone);
        }
        accounts.put(uname, a);
        System.out.println("[stub] account " + uname + " uid " + a.get("uid"));
        return a;
    }

    // LoginReturn 的字段；每次登录一个新 token
    private static Map<String, Object> loginAnswer(Map<String, String> a, String msg) {
        String token = new BigInteger(64, random).toString(16);
        Map<String, String> s = new ConcurrentHashMap<>();
        s.put("account", a.get("uid"));
        sessions.put(token, s);
        String phone = a.containsKey("phone") ? a.get("phone") : "";
        return ok("msg", msg, "sessionid", token, "uname", a.get("uname"), "uid", a.get("uid"),
                "bindPhone", phone.isEmpty() ? "0" : "1", "phone", phone,
                "mobile", phone.isEmpty() ? "" : phone.substring(0, 3) + "*****" + phone.substring(8),
                "bps", phone.isEmpty() ? 1 : 0, "adult", Integer.parseInt(a.get("adult")), "fcm", "0".equals(a.get("adult")) ? "0" : "1",
                "true_name", a.containsKey("truename") ? a.get("truename") : "", "id_card", a.containsKey("idcard") ? a.get("idcard") : "",
                "bind_wechat", 0, "is_sm_pop", 0);
    }

    static Map<String, String> session(String token) {
        Map<String, String> s = token == null ? null : sessions.get(token);
        if (s == null) {
            return null;
        }
        for (Map<String, String> a : accounts.values()) {
            if (a.get("uid").equals(s.get("account"))) {
                return a;
            }
        }
        return null;
    }

    private static String sendCode(String key, String phone, String uname) {
        String code = "" + (100000 + random.nextInt(900000));
        Map<String, String> c = new ConcurrentHashMap<>();
        c.put("phone", phone);
        c.put("code", code);
        if (uname != null) {
            c.put("uname", uname);
        }
        codes.put(key, c);
        BackendStub.smsByPhone.put(phone, code);
        System.out.println("[stub] SMS to " + phone + ": code " + code);
        return key;
    }

    private static Map<String, String> checkCode(String key, String code) {
        Map<String, String> c = codes.get(key);
        return c != null && !code.isEmpty() && code.equals(c.get("code")) ? c : null;
    }

    private static Map<String, Object> setPassword(Map<String, String> a, String pwd) {
        if (a == null || pwd.isEmpty()) {
            return fail("密码不能为空");
        }
        a.put("pwd", pwd);
        return ok("msg", "密码修改成功");
    }

    static String image(BackendStub.Req r, String file) {
        return "https://image." + r.domain + "/" + file;
    }

    static String md5(String s) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
    }

    private static String jsonField(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"?([^\",}]*)").matcher(json);
        return m.find() ? m.group(1) : null;
    }
}
