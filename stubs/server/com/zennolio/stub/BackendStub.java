// Stand-in of the platform server (face./poster./bdlogs./adnotify./image. hosts) for tests and the start:
// HTTPS on port 443 of the address the stubs/hosts file gives the host names. Not the real server.
package com.zennolio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendStub {

    static final String[] DOMAINS = {"sdk-main.example", "sdk-alt.example", "sdk-backup.example", "sdk-h5.example"};
    static final String[] SUBS = {"face", "poster", "bdlogs", "adnotify", "image"};

    // 状态放在 System properties 里：Robolectric 每个沙箱各自加载本类，服务器和数据每个 JVM 只有一份
    static final Map<String, Map<String, String>> accounts = shared("accounts");
    static final Map<String, Map<String, String>> sessions = shared("sessions");  // token -> {uname}
    static final Map<String, Map<String, String>> codes = shared("codes");        // 短信会话或登录 token -> {phone, code, ...}
    static final Map<String, Map<String, String>> orders = shared("orders");
    static final Map<String, String> coupons = shared("coupons");                 // 本设备已领的优惠券 id -> code
    static final Map<String, String> smsByPhone = shared("sms");
    static final List<Map<String, String>> requestLog = sharedList();

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static final Map<String, Handler> routes = new HashMap<>();

    /** 一个请求：主机的前缀（face/poster/...）、域名、路径和合并后的 query + 表单参数 */
    static class Req {
        String sub, domain, path;
        Map<String, String> p = new LinkedHashMap<>();

        String p(String key) {
            String v = p.get(key);
            return v == null ? "" : v;
        }
    }

    /** 非 JSON 的应答（页面、图片、APK） */
    static class Reply {
        final String type;
        final byte[] body;

        Reply(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    static void on(String key, Handler h) {
        routes.put(key, h);
    }

    public static synchronized void start() {
        if (System.getProperties().get("com.zennolio.stub.server") != null) {
            return;
        }
        try {
            AccountApi.register();
            PayApi.register();
            ContentApi.register();
            InetAddress addr = InetAddress.getByName("face." + DOMAINS[0]);
            HttpsServer server = HttpsServer.create(new InetSocketAddress(addr, 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            server.createContext("/", BackendStub::serve);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stub");
                t.setDaemon(true);
                return t;
            }));
            // 在守护线程里启动，服务器的分发线程也是守护线程
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            System.getProperties().put("com.zennolio.stub.server", server);
            System.out.println("[stub] listening on https://" + addr.getHostAddress() + ":443");
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    // 自签名证书：keytool 生成到 javax.net.ssl.trustStore，同一个文件既是 keystore 也是 truststore
    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("javax.net.ssl.trustStore");
        String pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit");
        if (path == null) {
            throw new IllegalStateException("-Djavax.net.ssl.trustStore is not set");
        }
        File file = new File(path);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        if (!file.exists()) {
            StringBuilder san = new StringBuilder("SAN=");
            for (String d : DOMAINS) {
                for (String s : SUBS) {
                    san.append(san.length() > 4 ? "," : "").append("dns:").append(s).append('.').append(d);
                }
            }
            file.getAbsoluteFile().getParentFile().mkdirs();
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "stub",
                    "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=face." + DOMAINS[0], "-ext", san.toString(),
                    "-storetype", "PKCS12", "-keystore", file.getAbsolutePath(), "-storepass", pass, "-keypass", pass, "-noprompt")
                    .redirectErrorStream(true).start();
            String out = new String(readAll(p.getInputStream()), "UTF-8");
            if (p.waitFor() != 0) {
                throw new IllegalStateException("keytool failed: " + out);
            }
        }
        try (InputStream in = new FileInputStream(file)) {
            ks.load(in, pass.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, pass.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        // 马上建一个 SSLEngine：Robolectric 之后才装 Conscrypt，SunJSSE 在那之后才初始化会失败
        ctx.createSSLEngine();
        return ctx;
    }

    private static void serve(HttpExchange ex) {
        try {
            Req r = new Req();
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            int dot = host.indexOf('.');
            r.sub = dot < 0 ? host : host.substring(0, dot);
            r.domain = dot < 0 ? "" : host.substring(dot + 1);
            r.path = ex.getRequestURI().getRawPath();
            parse(ex.getRequestURI().getRawQuery(), r.p);
            parse(new String(readAll(ex.getRequestBody()), "UTF-8"), r.p);
            String name = !r.p("op").isEmpty() ? r.p("op") : !r.p("action").isEmpty() ? r.p("action") : r.p("r");
            System.out.println("[stub] " + ex.getRequestMethod() + " " + host + r.path + " " + r.p);
            Map<String, String> entry = new LinkedHashMap<>(r.p);
            entry.put("_name", name.isEmpty() ? r.path : name);
            entry.put("_host", host);
            entry.put("_path", r.path);
            requestLog.add(entry);

            Handler h = routes.get(r.sub + r.path + "#" + name);
            if (h == null && r.sub.equals("image")) {
                h = routes.get("image");
            }
            Object result = h == null ? fail("stand-in has no answer for " + r.sub + r.path + "#" + name) : h.handle(r);
            if (h == null) {
                System.out.println("[stub] no handler: " + r.sub + r.path + "#" + name);
            }
            Reply reply = result instanceof Reply ? (Reply) result
                    : new Reply("application/json; charset=utf-8", json(result).getBytes("UTF-8"));
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.body == null ? 404 : 200, reply.body == null ? -1 : reply.body.length);
            if (reply.body != null) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(reply.body);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace(System.out);
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static void parse(String form, Map<String, String> into) throws Exception {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            into.put(URLDecoder.decode(k, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---- answers ----

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = map("ret", 1, "msg", "ok");
        m.putAll(map(kv));
        return m;
    }

    static Map<String, Object> fail(String msg) {
        return map("ret", 0, "msg", msg);
    }

    static String json(Object o) {
        if (o == null) {
            return "null";
        }
        if (o instanceof Number || o instanceof Boolean) {
            return o.toString();
        }
        StringBuilder sb = new StringBuilder();
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                sb.append(sb.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return sb.length() == 0 ? "{}" : sb.append('}').toString();
        }
        if (o instanceof List || o instanceof Object[]) {
            for (Object e : o instanceof List ? (List<?>) o : java.util.Arrays.asList((Object[]) o)) {
                sb.append(sb.length() == 0 ? "[" : ",").append(json(e));
            }
            return sb.length() == 0 ? "[]" : sb.append(']').toString();
        }
        sb.append('"');
        for (char c : o.toString().toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    @SuppressWarnings("unchecked")
    private static <V> Map<String, V> shared(String name) {
        System.getProperties().putIfAbsent("com.zennolio.stub." + name, new ConcurrentHashMap<String, V>());
        return (Map<String, V>) System.getProperties().get("com.zennolio.stub." + name);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, String>> sharedList() {
        System.getProperties().putIfAbsent("com.zennolio.stub.requests", Collections.synchronizedList(new ArrayList<Map<String, String>>()));
        return (List<Map<String, String>>) System.getProperties().get("com.zennolio.stub.requests");
    }

    // ---- for tests ----

    /** 最近发到这个手机号的短信验证码，没有则 null */
    public static String smsCode(String phone) {
        return smsByPhone.get(phone);
    }

    /** 收到的请求的参数（按 action / op 名，没有名字的按路径），另有 _name、_host、_path */
    public static List<Map<String, String>> requests(String name) {
        List<Map<String, String>> out = new ArrayList<>();
        synchronized (requestLog) {
            for (Map<String, String> e : requestLog) {
                if (name.equals(e.get("_name"))) {
                    out.add(e);
                }
            }
        }
        return out;
    }

    /** 事先注册一个账号（phone 可为 null），返回 uid */
    public static String register(String uname, String pwd, String phone) {
        return AccountApi.create(uname, pwd, phone).get("uid");
    }

    /** 测试自己把一个订单标为已支付（平时订单一直未支付） */
    public static void payOrder(String orderId) {
        orders.get(orderId).put("paid", "1");
    }
}
