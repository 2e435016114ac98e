package com.zennolio.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zennolio.testutil.TestUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class StubReachTest {

    @Test
    public void okhttpReachesStub() throws Exception {
        BackendStub.start();
        OkHttpClient c = new OkHttpClient();
        String reg = c.newCall(new Request.Builder().url("https://face.sdk-main.example/mpsw/index.php")
                .post(new FormBody.Builder().add("action", "reg").add("uname", "tester1").add("pwd", "secret1").build()).build()).execute().body().string();
        System.out.println(reg);
        assertTrue(reg.contains("\"ret\":1"));
        String bad = c.newCall(new Request.Builder().url("https://face.sdk-main.example/mpsw/index.php")
                .post(new FormBody.Builder().add("action", "login").add("uname", "tester1").add("pwd", "nope").build()).build()).execute().body().string();
        assertTrue(bad, bad.contains("\"ret\":0"));
        String cfg = c.newCall(new Request.Builder().url("https://face.sdk-backup.example/mpsw/index.php?update=0").build()).execute().body().string();
        System.out.println(cfg);
        assertTrue(cfg.contains("\"domain_status\":1"));
        String code = c.newCall(new Request.Builder().url("https://face.sdk-main.example/mpsw/index.php")
                .post(new FormBody.Builder().add("action", "get_login_phone_code").add("phone", "13812345678").build()).build()).execute().body().string();
        assertNotNull(code, BackendStub.smsCode("13812345678"));
        assertEquals(1, BackendStub.requests("reg").size());
        HttpURLConnection u = (HttpURLConnection) new URL("https://image.sdk-h5.example/download/x.apk").openConnection();
        assertEquals(200, u.getResponseCode());
        assertEquals(65536, u.getContentLength());
        // async on OkHttp's thread, answer handed to the main looper
        final AtomicReference<String> got = new AtomicReference<>();
        final android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
        c.newCall(new Request.Builder().url("https://face.sdk-h5.example/h5InGame/?uname=u1").build()).enqueue(new Callback() {
            @Override public void onFailure(Call call, java.io.IOException e) { e.printStackTrace(); }
            @Override public void onResponse(Call call, Response r) throws java.io.IOException {
                final String s = r.body().string();
                main.post(() -> got.set(s));
            }
        });
        assertTrue(TestUtil.waitFor(5000, () -> got.get() != null));
        assertTrue(got.get().contains("xinAnd.getLoginToken"));
    }
}
