/*
 * Acts as the account hub. initView registers with EventBus, wires each entry and sets the
 * visibility of the upgrade, real-name and bind-phone entries from GlobalState. onClick opens the
 * matching dialog, starts a logout request or runs the upgrade check. Dialogs opened from here
 * report back through EventBus events, and the onEvent handlers use them to update visibility or
 * log out. onDestroyView unregisters, so registration lasts as long as the view. Five taps on the
 * title check the device id against GlobalState.imeiList. The upgrade entry first asks the server
 * through checkBindPhones, then opens the upgrade or hint dialog depending on the reply code.
 */
package com.zennolio.gamesdk.dialog;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolio.game.sdk.SdkCore;
import com.zennolio.gamesdk.XxAPI;
import com.zennolio.gamesdk.callback.LogOutListern;
import com.zennolio.gamesdk.callback.UnLoginServiceCallback;
import com.zennolio.gamesdk.log.Logger;
import com.zennolio.gamesdk.net.http.HttpClient;
import com.zennolio.gamesdk.net.http.JsonCallback2;
import com.zennolio.gamesdk.net.model.CheckBindPhonesBean;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.toast.DeviceUtil;
import com.zennolio.gamesdk.toast.ToastUtil;
import com.zennolio.gamesdk.utils.LogoutHelper;
import com.zennolio.gamesdk.utils.SpHelper;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.gamesdk.widget.LoadingDialog;
import com.zennolio.logreport.LogReportUtils;
import com.zennolio.mobile.eventbus.AccountUpgradeEvent;
import com.zennolio.mobile.eventbus.AuthenticationEvent;
import com.zennolio.mobile.eventbus.BindPhoneEvent;
import com.zennolio.mobile.eventbus.ChangePasswordEvent;
import de.greenrobot.event.EventBus;

/**
 * 功能：用户中心
 *
 */

public class UserCenterDialog extends CompatDialogFragment implements View.OnClickListener {
    private TextView tvChangePassword;
    private TextView tvTopTitle;
    private TextView tvBindPhone;
    private TextView tvRegistration;
    private TextView tvUnsubscribe;
    private ImageView ivClose;
    private TextView tvAccountUpgrade;

    /**
     * Counts taps on the title for this dialog instance. It resets to 0 on the fifth tap, so the
     * device check runs on taps 5, 10, 15 and so on.
     */
    private int clickCount;
    /**
     * Optional; called only after a successful unsubscribe request.
     */
    private LogOutListern logOutListener;

    public void setLogOutListener(LogOutListern logOutListener) {
        this.logOutListener = logOutListener;
    }

    @Override
    public void initView(View view) {
        // Registered while the views are set up here. The onEvent handlers below change these
        // views and receive events until onDestroyView unregisters.
        EventBus.getDefault().register(this);

        tvChangePassword = (TextView) view.findViewById(XxUtils.addRInfo("id", "xinxin_change_psd"));
        tvChangePassword.setOnClickListener(this);

        tvTopTitle = (TextView) view.findViewById(XxUtils.addRInfo("id", "xinxin_tv_top_title"));
        tvTopTitle.setOnClickListener(this);

        tvBindPhone = (TextView) view.findViewById(XxUtils.addRInfo("id", "xinxin_tv_binding_phone"));
        tvBindPhone.setOnClickListener(this);

        tvRegistration = (TextView) view.findViewById(XxUtils.addRInfo("id", "xinxin_tv_registration"));
        tvRegistration.setOnClickListener(this);

        tvUnsubscribe = (TextView) view.findViewById(XxUtils.addRInfo("id", "xinxin_tv_unsubscribe"));
        tvUnsubscribe.setOnClickListener(this);

        ivClose = (ImageView) view.findViewById(XxUtils.addRInfo("id", "xinxin_iv_close_dia"));
        ivClose.setOnClickListener(this);

        tvAccountUpgrade = (TextView) view.findViewById(XxUtils.addRInfo("id", "xinxin_tv_account_upgrade"));
        tvAccountUpgrade.setOnClickListener(this);

        // The upgrade entry shows only while accountUpgradeState is exactly 1. AccountUpgradeDialog sets it
        // to 0 on success, so onEvent(AccountUpgradeEvent) hides the entry again.
        if (GlobalState.accountUpgradeState == 1) {
            tvAccountUpgrade.setVisibility(View.VISIBLE);
        } else {
            tvAccountUpgrade.setVisibility(View.GONE);
        }

        // Any non-zero adult value hides the real-name entry. With no login result the entry stays
        // visible.
        if (GlobalState.loginResult != null && GlobalState.loginResult.getAdult() != 0) {
            tvRegistration.setVisibility(View.GONE);
        } else {
            tvRegistration.setVisibility(View.VISIBLE);
        }

        // Only the exact string "1" hides the bind-phone entry; a null, empty or other value shows
        // it.
        if (GlobalState.loginResult != null && !TextUtils.isEmpty(GlobalState.loginResult.getBindPhone())) {
            String bindPhone = GlobalState.loginResult.getBindPhone();
            if (bindPhone.equals("1")) {
                tvBindPhone.setVisibility(View.GONE);
            } else {
                tvBindPhone.setVisibility(View.VISIBLE);
            }
        } else {
            tvBindPhone.setVisibility(View.VISIBLE);
        }

        // Logs view events under code 200.
        logViewEvents(view, "200");
    }

    @Override
    public void onClick(View v) {
        if (tvChangePassword == v) {  //修改密码
            LogReportUtils.getInstance().sendEvent("260");
            ChangePasswordDialog dialog = new ChangePasswordDialog();
            // A successful change posts ChangePasswordEvent, and the onEvent for it below closes
            // this dialog and logs out.
            dialog.show(getFragmentManager(), "twUserCenterDialog");
        } else if (ivClose == v) {//关闭
            dismiss();
        } else if (v == tvBindPhone) {    //绑定手机
            LogReportUtils.getInstance().sendEvent("300");
            // A successful bind posts BindPhoneEvent, which hides this entry.
            DialogManager.getInstance().showBindingPhoneDialog(activity, null);
        } else if (v == tvRegistration) { //实名认证
            LogReportUtils.getInstance().sendEvent("340");
            // Passes only an action code, so AuthenticationDialog opens in its non-forced mode
            // with type 0.
            AuthenticationDialog authentication = new AuthenticationDialog();
            Bundle bundle = new Bundle();
            bundle.putString("action", "350");
            authentication.setArguments(bundle);
            authentication.show(getFragmentManager(), "XxAuthenticationDialog");
        } else if (v == tvUnsubscribe) {//注销
            LogReportUtils.getInstance().sendEvent("370");
            // On success the steps run in this order: dispatch code 8 through SdkCore, call the
            // optional listener, turn off auto-login, remove the stored user info, then close.
            LogoutHelper.requestLogout(activity, new UnLoginServiceCallback() {
                @Override
                public void onNext() {

                    SdkCore.getInstance().dispatchError(8, "logout success");
                    if (logOutListener != null) {
                        logOutListener.logOut();
                    }
                    SpHelper.putPref(activity, "isautologin", false);
                    SpHelper.removePref(activity, "game_usr_info");
                    UserCenterDialog.this.dismissAllowingStateLoss();
                }

                @Override
                public void onError(int code, String msg) {
                    // A failed logout only shows the message; the dialog and the stored login stay
                    // as they are.
                    ToastUtil.show(activity, msg);
                }
            });
        } else if (v == tvAccountUpgrade) { //账号升级
            LogReportUtils.getInstance().sendEvent("210");
            onAccountUpgradeClick();
        } else if (v == tvTopTitle) {
            // For example, the fifth tap sets the count to 5, the count resets to 0 and the check
            // runs. Taps six to nine do nothing.
            clickCount++;
            if (clickCount >= 5) {
                clickCount = 0;
                checkAndReportDeviceId();
            }
        }
    }

    /**
     * 检验当前设备id是否在设置的列表里面，如果是则上报此设备信息
     */
    private void checkAndReportDeviceId() {
        // On Android 10 (Q) and later the id is the OAID held in GlobalState. Earlier versions use
        // the IMEI from DeviceUtil.
        String deviceId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            deviceId = GlobalState.oaid;
        }else {
            deviceId = DeviceUtil.getImei(activity);
        }

        Log.i("xinxin", "deviceId: " + deviceId);
        // An empty id stops the check before the list is read.
        if (TextUtils.isEmpty(deviceId)) {
            ToastUtil.show(activity, "获取设备id失败");
            return;
        }

        if (GlobalState.imeiList != null && GlobalState.imeiList.length > 0) {
            // The jrtt_appiid string resource is looked up by name. getIdentifier returns 0 when
            // it is absent, which leaves this empty and ends the check with a toast. Its value is
            // only tested, never sent.
            String jrttAppId = "";
            try {
                int jrttAppIdRes = activity.getResources().getIdentifier("jrtt_appiid", "string", activity.getPackageName());
                if (jrttAppIdRes > 0) {
                    jrttAppId = activity.getString(XxUtils.addRInfo(activity, "string", "jrtt_appiid"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(jrttAppId)) {
                ToastUtil.show(activity, "获取头条id失败");
                return;
            }

            // Matching is by substring: an entry found anywhere inside deviceId counts. For
            // example, the entry "1234" matches the id "ab1234cd". The first match is reported
            // through simulatePay and ends the method.
            for (int i = 0; i < GlobalState.imeiList.length; i++) {
                if (deviceId.contains(GlobalState.imeiList[i])) {
                    LogReportUtils.getInstance().simulatePay(deviceId, true);
                    return;
                }
            }
            ToastUtil.show(activity, "没有匹配到设备id");

        } else {
            ToastUtil.show(activity, "设备id列表为空");
        }
    }

    /**
     * 功能：账号升级
     */
    private void onAccountUpgradeClick() {
        //判断手机是否绑定
        checkBindPhones();
    }

    /**
     * 功能：校验绑定信息
     */
    private void checkBindPhones() {
        // Token and uid fall back to empty strings, so the check request is sent even without a
        // user or login result.
        String phpsessid = "";
        if (SdkCore.getInstance().getUser() != null && !TextUtils.isEmpty(SdkCore.getInstance().getUser().getToken())) {
            phpsessid = SdkCore.getInstance().getUser().getToken();
        }

        String uid = "";
        if (GlobalState.loginResult != null && !TextUtils.isEmpty(GlobalState.loginResult.getUid())) {
            uid = GlobalState.loginResult.getUid();
        }


        LoadingDialog.show(activity, "正在加载", false);
        HttpClient.getInstance().newRequest()
                .action("checkBindPhones")
                .param("phpsessid", phpsessid)
                .param("uid", uid)
                .build()
                .execute(new JsonCallback2<CheckBindPhonesBean>(CheckBindPhonesBean.class) {
                    @Override
                    protected void onSuccess(CheckBindPhonesBean bean) {
                        // Code 1 opens AccountUpgradeDialog. Code -16, whether it arrives as the
                        // body code or as the error code, opens the hint dialog. Any other code
                        // shows the server message.
                        if (bean.getCode() == 1) {  //手机已绑定，验证账号
                            AccountUpgradeDialog dialog = new AccountUpgradeDialog();
                            dialog.show(getFragmentManager(), "twAccountUpgradeDialog");
                        } else if (bean.getCode() == -16) {
                            AccountUpgradeHintDialog accountUpgradeHintDialog = new AccountUpgradeHintDialog();
                            accountUpgradeHintDialog.show(getFragmentManager(), "XxAccountUpgradeHintDialog");
                        } else {
                            ToastUtil.show(getActivity(), bean.getMsg());
                        }
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        Logger.error("xinxin", "checkBindPhones onError： " + msg);
                        if (code == -16) {
                            AccountUpgradeHintDialog accountUpgradeHintDialog = new AccountUpgradeHintDialog();
                            accountUpgradeHintDialog.show(getFragmentManager(), "XxAccountUpgradeHintDialog");
                        } else {
                            ToastUtil.show(getActivity(), msg);
                        }
                    }
                });
    }

    @Override
    public String getLayoutName() {
        return "xinxin_dialog_account";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in initView, so a recreated view registers once more and
        // never twice.
        EventBus.getDefault().unregister(this);
    }

    /**
     * The de.greenrobot EventBus finds these handlers by the name onEvent and the event parameter
     * type, so renaming one stops its delivery.
     */
    public void onEvent(AccountUpgradeEvent event) {
        // accountUpgradeState is set to 0 before this event is posted, so this normally hides the entry
        // before the forced logout.
        if (GlobalState.accountUpgradeState == 1) {
            tvAccountUpgrade.setVisibility(View.VISIBLE);
        } else {
            tvAccountUpgrade.setVisibility(View.GONE);
        }
        // After the toast it logs out and closes the hub, so the upgraded account has to log in
        // again.
        ToastUtil.show(activity, "账号升级成功，请重新登录");
        XxAPI.getInstance().logout(activity);
        UserCenterDialog.this.dismissAllowingStateLoss();
    }

    public void onEvent(AuthenticationEvent event) {
        // Reads the adult value that AuthenticationDialog set before posting. With no login result
        // the entry keeps its current visibility.
        if (GlobalState.loginResult != null) {
            if (GlobalState.loginResult.getAdult() != 0) {
                tvRegistration.setVisibility(View.GONE);
            } else {
                tvRegistration.setVisibility(View.VISIBLE);
            }
        }
    }

    public void onEvent(ChangePasswordEvent event) {
        // A finished password change always ends the session. The hub closes first, then logout
        // runs with getActivity().
        UserCenterDialog.this.dismissAllowingStateLoss();
        XxAPI.getInstance().logout(getActivity());
    }

    public void onEvent(BindPhoneEvent event) {
        if (event!=null){
            // This only hides the entry. An event with isBindPhone false leaves it as it is.
            if (event.isBindPhone()) {
                tvBindPhone.setVisibility(View.GONE);
            }
        }
    }
}
