/*
 * Checks the first-launch agreement flow. With no stored agreement flag, initSDK shows
 * XxAgreementDialog, whose message holds two clickable links. The first link starts
 * XxCommonWebActivity with the user-agreement page in its url extra. Tapping agree dismisses the
 * dialog and stores the INSTALL_TREATY preference that the other tests write up front.
 */
package com.zennolio.gamesdk.dialog;

import static com.zennolio.gamesdk.dialog.LoginPaySteps.click;
import static com.zennolio.gamesdk.dialog.LoginPaySteps.startHost;
import static com.zennolio.gamesdk.dialog.LoginPaySteps.view;
import static com.zennolio.gamesdk.dialog.LoginPaySteps.waitDialog;
import static com.zennolio.gamesdk.dialog.LoginPaySteps.waitGone;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.zennolio.game.sdk.XxSDKCallBack;
import com.zennolio.game.sdk.verify.XxUser;
import com.zennolio.gamesdk.XxAPI;
import com.zennolio.gamesdk.activity.XxCommonWebActivity;
import com.zennolio.gamesdk.utils.SpHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 首次启动的协议确认：XxAPI.initSDK → 协议框，链接打开网页，同意后记下并继续初始化。 */
@RunWith(RobolectricTestRunner.class)
public class AgreementDialogTest {

    @Test
    public void agreeIsStoredAndLinksOpenTheWebPage() throws Exception {
        // Unlike AccountSteps.loggedIn and PayDialogTest, no INSTALL_TREATY preference is written
        // before initSDK, so the agreement dialog is expected to appear.
        Activity activity = startHost("");
        XxAPI.getInstance().initSDK(activity, null, new XxSDKCallBack() {
            public void onInitResult(int code) {
            }

            public void onLoginResult(XxUser user, boolean success) {
            }

            public void onLogoutResult(int code) {
            }

            public void onPayResult(int code) {
            }

            public void onExitResult(boolean exit) {
            }
        });
        View root = waitDialog(activity, "XxAgreementDialog");
        TextView message = (TextView) view(root, "xinxin_agreement_tv_message");
        // Collects every ClickableSpan over the whole message text; the assert below expects
        // exactly two links.
        ClickableSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // Calling onClick directly acts as a tap on the first link, so getNextStartedActivity then
        // returns the intent that link started.
        links[0].onClick(message);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(XxCommonWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://image.sdk-main.example/html/user_agreement.html", page.getStringExtra("url"));
        click(root, "xinxin_agreement_tv_agree");
        waitGone(activity, "XxAgreementDialog");
        // The stored value must equal the one that AccountSteps and PayDialogTest pre-store to
        // skip this dialog.
        assertEquals("install", SpHelper.getPref(activity, "INSTALL_TREATY", ""));
    }
}
