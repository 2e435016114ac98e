/*
 * Saves two accounts through LoginStore and reads them back both through loadLoginInfos and
 * through a fresh XxLoginByAccountView. names keeps only entries that start with store_, so
 * accounts from elsewhere in the same storage don't change the string. shown builds a new view on
 * every call, so it reflects the store at that moment.
 */
package com.zennolio.gamesdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;

import com.zennolio.gamesdk.login.XxLoginByAccountView;
import com.zennolio.gamesdk.net.model.LoginInfo;
import com.zennolio.gamesdk.net.session.GlobalState;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** 保存的账号（应用私有目录的 logininfo.ini + SP）回到登录页：当前账号优先，不记密码的不带密码，移除后退回列表里的上一个 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginStoreTest {

    private static String[] shown(Activity activity) {
        XxLoginByAccountView view = new XxLoginByAccountView(activity);
        return new String[]{
                ((EditText) view.findViewById(XxUtils.addRInfo("id", "xinxin_account_login_account"))).getText().toString(),
                ((EditText) view.findViewById(XxUtils.addRInfo("id", "xinxin_account_login_password"))).getText().toString()};
    }

    private static String names() {
        StringBuilder sb = new StringBuilder();
        for (LoginInfo info : LoginStore.loadLoginInfos()) {
            // The comma goes before every name except the first, so two names give
            // "store_alice,store_bob".
            sb.append(info.getU().startsWith("store_") ? (sb.length() > 0 ? "," : "") + info.getU() : "");
        }
        return sb.toString();
    }

    @Test
    public void savedAccountsRoundTripToTheLoginScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // Both ContextHolder and GlobalState get the application before LoginStore is used.
        ContextHolder.getInstance().init(app);
        GlobalState.appContext = app;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        LoginStore.saveLogin(activity, "store_alice", "pw_alice", true);
        // store_bob is saved last and with false, so it becomes the current account with no stored
        // password.
        LoginStore.saveLogin(activity, "store_bob", "pw_bob", false);
        assertEquals("store_alice,store_bob", names());
        // 记住的密码不写到外部公共存储（其他应用可读）
        assertFalse(new File(LoginInfoPaths.LOGIN_INFO_FILE).exists());
        // The current account store_bob with an empty password field joins to "store_bob,".
        assertEquals("store_bob,", String.join(",", shown(activity)));

        // Removing the current account falls back to store_alice, and its remembered password
        // comes back.
        LoginStore.removeAccount("store_bob");
        assertEquals("store_alice", names());
        assertEquals("store_alice,pw_alice", String.join(",", shown(activity)));
    }
}
