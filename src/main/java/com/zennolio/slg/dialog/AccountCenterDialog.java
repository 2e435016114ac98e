/*
 * Account-center dialog that wires a set of text views to actions such as binding a phone,
 * identity verification, password change, logout, and news, gift and service dialogs. initView
 * reads the login result in GlobalState to fill the name and the verification label. Unless a
 * reminder was shown within the stored interval, it shows one tip dialog matching what is still
 * missing. It registers with EventBus in initView and unregisters in onDestroyView, and the
 * onEvent handlers refresh the label after verification or close and log out after a password
 * change. Password management first asks the server whether a phone is bound.
 */
package com.zennolio.slg.dialog;

import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolio.game.sdk.SdkCore;
import com.zennolio.game.sdk.channel.LoginDispatcher;
import com.zennolio.game.sdk.flow.SdkFlowController;
import com.zennolio.gamesdk.XxAPI;
import com.zennolio.gamesdk.utils.AppUtils;
import com.zennolio.gamesdk.callback.UnLoginServiceCallback;
import com.zennolio.gamesdk.toast.DeviceUtil;
import com.zennolio.gamesdk.toast.ToastUtil;
import com.zennolio.gamesdk.dialog.CompatDialogFragment;
import com.zennolio.gamesdk.log.Logger;
import com.zennolio.gamesdk.net.http.HttpClient;
import com.zennolio.gamesdk.net.http.JsonCallback2;
import com.zennolio.gamesdk.net.model.CheckBindPhonesBean;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.utils.LogoutHelper;
import com.zennolio.gamesdk.utils.SpHelper;
import com.zennolio.gamesdk.utils.TimeUtils;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.gamesdk.widget.LoadingDialog;
import com.zennolio.logreport.LogReportUtils;
import com.zennolio.mobile.eventbus.AuthenticationEvent;
import com.zennolio.mobile.eventbus.ChangePasswordEvent;
import de.greenrobot.event.EventBus;

public class AccountCenterDialog extends CompatDialogFragment implements View.OnClickListener {
    private TextView bindPhoneView;
    private TextView newsView;
    private TextView giftView;
    private TextView authenticationView;
    private TextView serviceView;
    private TextView nameView;
    private TextView titleView;
    private TextView passwordView;
    private TextView logoutView;
    private ImageView closeView;

    /**
     * Set from GlobalState.loginResult in initView; together with authenticated it picks which
     * reminder dialog, if any, is shown.
     */
    private boolean phoneBound;
    private boolean authenticated;
    /**
     * Counts taps on the name view; the fifth tap resets it and runs checkDeviceId.
     */
    private int clickCount;

    @Override
    public void initView(View parentView) {
        // Every style and view id here is passed to XxUtils.addRInfo as a type and name pair
        // rather than as a generated constant, so these names must exist in the host package.
        getDialog().getWindow().setWindowAnimations(XxUtils.addRInfo("style", "slg_xinxin_dialogWindowAnim"));
        // Paired with the unregister in onDestroyView; without it the bus would keep delivering
        // events to a dialog whose views are gone.
        EventBus.getDefault().register(this);
        titleView = parentView.findViewById(XxUtils.addRInfo("id", "xinxin_tv_top_title_slg"));
        titleView.setText("账户中心");
        closeView = parentView.findViewById(XxUtils.addRInfo("id", "xinxin_iv_close_dia"));
        closeView.setOnClickListener(this);
        bindPhoneView = parentView.findViewById(XxUtils.addRInfo("id", "slg_tv_bind_phone"));
        passwordView = parentView.findViewById(XxUtils.addRInfo("id", "tv_password"));
        logoutView = parentView.findViewById(XxUtils.addRInfo("id", "tv_logout"));
        passwordView.setOnClickListener(this);
        logoutView.setOnClickListener(this);
        bindPhoneView.setOnClickListener(this);
        newsView = parentView.findViewById(XxUtils.addRInfo("id", "tv_news"));
        newsView.setOnClickListener(this);
        giftView = parentView.findViewById(XxUtils.addRInfo("id", "tv_gift"));
        giftView.setOnClickListener(this);
        authenticationView = parentView.findViewById(XxUtils.addRInfo("id", "tv_authentication"));
        authenticationView.setOnClickListener(this);
        serviceView = parentView.findViewById(XxUtils.addRInfo("id", "tv_service"));
        serviceView.setOnClickListener(this);
        nameView = parentView.findViewById(XxUtils.addRInfo("id", "tv_name"));
        nameView.setOnClickListener(this);

        // With no login result the name stays unset, both flags keep their false default, no
        // reminder is shown and only the view event is logged.
        if (GlobalState.loginResult != null) {
            nameView.setText(GlobalState.loginResult.getUname());
            // Any non-zero adult value counts as verified, and the label is made unclickable so it
            // cannot reopen verification.
            if (GlobalState.loginResult.getAdult() != 0) {    //是否实名认证
                authenticated = true;
                authenticationView.setText("实名认证(已认证)");
                authenticationView.setClickable(false);
            } else {
                authenticated = false;
                authenticationView.setText("实名认证");
                authenticationView.setClickable(true);
            }
            // Only the exact string "1" counts as bound; null or any other value leaves phoneBound
            // false.
            if ("1".equals(GlobalState.loginResult.getBindPhone())) {  //是否绑定手机号
                phoneBound = true;
            } else {
                phoneBound = false;
            }
            //是否在间隔内
            long currentTime = System.currentTimeMillis();
            // The last reminder time is stored under XINXIN_TIME with 0 as default, so the first
            // run compares the current time against 0.
            long lastTime = (long) SpHelper.getPref(activity, "XINXIN_TIME", 0L);
            // Inside the interval no reminder is shown, but the view event is still logged.
            if (TimeUtils.isWithinInterval(currentTime, lastTime)) {
                // Returning here skips the shared log call at the end, so the event is logged
                // exactly once on either path.
                logViewEvents(parentView, "200");
                return;
            }
            // Three of the four bind and verify combinations show a reminder; when both are done
            // no dialog appears and XINXIN_TIME is not updated.
            if (!phoneBound && !authenticated) {  //未绑定, 未实名
                // Declared final so the anonymous listeners below can dismiss this same tip
                // dialog.
                final BindTipDialog dialog = new BindTipDialog();
                // In every setParams call here, the second and third flags match which of the last
                // two listeners is non-null: true, true here with both the bind-phone and
                // verification listeners set.
                dialog.setParams("提示", "尊敬的用户，为了您的账号信息安全，请及时绑定手机和实名制证，以便后续密码的修改与找回",
                        true, true, true, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismissAllowingStateLoss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                BindPhoneDialog phoneDialog = new BindPhoneDialog();
                                if (!phoneDialog.isAdded() && !phoneDialog.isVisible() && !phoneDialog.isRemoving()
                                        && phoneDialog.getTag() == null) {
                                    FragmentTransaction transaction = activity.getFragmentManager()
                                            .beginTransaction();
                                    transaction.add(phoneDialog, "XxBindingPhoneDialog_slg");
                                    // commitAllowingStateLoss lets the add go through even after
                                    // the activity has saved its state, at the cost of the add
                                    // being lost if that state is restored.
                                    transaction.commitAllowingStateLoss();
                                }
                                // The tip is dismissed after the new dialog is queued, so the bind
                                // dialog takes its place.
                                dialog.dismissAllowingStateLoss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AuthenticationDialog authenticationDialog = new AuthenticationDialog();
                                if (!authenticationDialog.isAdded() && !authenticationDialog.isVisible()
                                        && !authenticationDialog.isRemoving() && authenticationDialog.getTag() == null) {
                                    FragmentTransaction transaction = activity
                                            .getFragmentManager().beginTransaction();
                                    transaction.add(authenticationDialog, "xxAuthenticationDialog");
                                    transaction.commitAllowingStateLoss();
                                }
                                dialog.dismissAllowingStateLoss();
                            }
                        });
                // The same tag is used by every reminder branch and by the bind tip in
                // checkBindPhones.
                dialog.show(activity.getFragmentManager(), "xxCommomWhiteDialog_slg");
                // The time is written only after a reminder is shown, which starts the interval
                // that suppresses the next one.
                SpHelper.putPref(activity, "XINXIN_TIME", System.currentTimeMillis());
            } else if (phoneBound && !authenticated) { //已绑定,未实名认证
                final BindTipDialog dialog = new BindTipDialog();
                dialog.setParams("提示", "尊敬的用户，为了您的账号信息安全，请及时进行实名制认证，以免防止进入防沉迷模式",
                        true, false, true, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismissAllowingStateLoss();
                            }
                        }, null, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AuthenticationDialog authenticationDialog = new AuthenticationDialog();
                                if (!authenticationDialog.isAdded() && !authenticationDialog.isVisible()
                                        && !authenticationDialog.isRemoving() && authenticationDialog.getTag() == null) {
                                    FragmentTransaction transaction = activity
                                            .getFragmentManager().beginTransaction();
                                    transaction.add(authenticationDialog, "xxAuthenticationDialog");
                                    transaction.commitAllowingStateLoss();
                                }
                                dialog.dismissAllowingStateLoss();
                            }
                        });
                dialog.show(activity.getFragmentManager(), "xxCommomWhiteDialog_slg");
                SpHelper.putPref(activity, "XINXIN_TIME", System.currentTimeMillis());
            } else if (!phoneBound && authenticated) {  //未绑定手机,已实名认证
                final BindTipDialog dialog = new BindTipDialog();
                dialog.setParams("提示", "尊敬的用户，为了您的账号信息安全，请及时绑定手机，以便后续密码的修改与找回",
                        true, true, false, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismissAllowingStateLoss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                BindPhoneDialog phoneDialog = new BindPhoneDialog();
                                if (!phoneDialog.isAdded() && !phoneDialog.isVisible() && !phoneDialog.isRemoving()
                                        && phoneDialog.getTag() == null) {
                                    FragmentTransaction transaction = activity.getFragmentManager()
                                            .beginTransaction();
                                    transaction.add(phoneDialog, "XxBindingPhoneDialog_slg");
                                    transaction.commitAllowingStateLoss();
                                }
                                dialog.dismissAllowingStateLoss();
                            }
                        }, null);
                dialog.show(activity.getFragmentManager(), "xxCommomWhiteDialog_slg");
                SpHelper.putPref(activity, "XINXIN_TIME", System.currentTimeMillis());
            }
        }
        // Reached after a reminder is shown, when none is needed, or when there is no login
        // result.
        logViewEvents(parentView, "200");
    }

    /**
     * Reads GlobalState rather than the event, so the label shows whatever the login result holds
     * when the event arrives; a null login result gives the unverified, clickable state.
     */
    public void onEvent(AuthenticationEvent event) {
        if (GlobalState.loginResult != null && GlobalState.loginResult.getAdult() != 0) {
            authenticationView.setText("实名认证(已认证)");
            authenticationView.setClickable(false);
        } else {
            authenticationView.setText("实名认证");
            authenticationView.setClickable(true);
        }
    }

    public void onEvent(ChangePasswordEvent mEvent) {
        //关闭当前Fragment
        dismissAllowingStateLoss();
        //注销
        XxAPI.getInstance().logout(getActivity());
    }

    @Override
    public String getLayoutName() {
        return "slg_xinxin_dialog_account_center";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both orientations fill the window; the width and height check only
        // picks which branch runs.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm); //获取手机宽高
        // getDialog() and its window are both checked for null before the layout is set.
        if (getDialog() != null && getDialog().getWindow() != null) {
            if (dm.widthPixels > dm.heightPixels) {
                //横屏
                getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                //竖屏
                getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    /**
     * Asks the server whether the account has a bound phone before allowing a password change:
     * code 1 opens ChangePasswordDialog, code -16 from either onSuccess or onError shows a
     * bind-phone tip, and any other result shows the server message as a toast.
     */
    private void checkBindPhones() {
        // A missing user or token sends an empty phpsessid, and a missing uid sends an empty uid,
        // so the request is made in every case.
        String phpSessid = "";
        if (SdkCore.getInstance().getUser() != null && !TextUtils.isEmpty(SdkCore.getInstance().getUser().getToken())) {
            phpSessid = SdkCore.getInstance().getUser().getToken();
        }
        String uid = "";
        if (GlobalState.loginResult != null && !TextUtils.isEmpty(GlobalState.loginResult.getUid())) {
            uid = GlobalState.loginResult.getUid();
        }
        LoadingDialog.show(activity, "正在加载", false);
        HttpClient.getInstance().newRequest()
                .setApi("checkBindPhones")
                .addParam("phpsessid", phpSessid)
                .addParam("uid", uid)
                .build()
                .execute(new JsonCallback2<CheckBindPhonesBean>(CheckBindPhonesBean.class) {
                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                        Logger.error("xinxin", "checkBindPhones onError： " + errorMsg);
                        // An error code of -16 is handled the same as a -16 code in a successful
                        // response, so the user sees the bind tip however the server reports it.
                        if (errorCode == -16) {
                            LogReportUtils.getInstance().sendEvent("270");
                            final BindTipDialog dialog = new BindTipDialog();
                            dialog.setParams("提示", "尊敬的用户,您尚未绑定手机,为了账户安全,请绑定后再进行密码管理",
                                    true, true, false, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismissAllowingStateLoss();
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            BindPhoneDialog phoneDialog = new BindPhoneDialog();
                                            if (!phoneDialog.isAdded() && !phoneDialog.isVisible() && !phoneDialog.isRemoving()
                                                    && phoneDialog.getTag() == null) {
                                                FragmentTransaction transaction = activity.getFragmentManager()
                                                        .beginTransaction();
                                                transaction.add(phoneDialog, "XxBindingPhoneDialog_slg");
                                                transaction.commitAllowingStateLoss();
                                            }
                                            dialog.dismissAllowingStateLoss();
                                        }
                                    }, null);
                            dialog.show(activity.getFragmentManager(), "xxCommomWhiteDialog_slg");
                        } else {
                            ToastUtil.show(getActivity(), errorMsg);
                        }
                    }

                    @Override
                    protected void onSuccess(CheckBindPhonesBean response) {
                        if (response.getCode() == 1) {
                            new ChangePasswordDialog().show(activity.getFragmentManager()
                                    .beginTransaction(), "XxChangePsdDialog_slg");
                        } else if (response.getCode() == -16) {
                            LogReportUtils.getInstance().sendEvent("270");
                            final BindTipDialog dialog = new BindTipDialog();
                            dialog.setParams("提示", "尊敬的用户,您尚未绑定手机,为了账户安全,请绑定后再进行密码管理",
                                    true, true, false, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismissAllowingStateLoss();
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            BindPhoneDialog phoneDialog = new BindPhoneDialog();
                                            if (!phoneDialog.isAdded() && !phoneDialog.isVisible() && !phoneDialog.isRemoving()
                                                    && phoneDialog.getTag() == null) {
                                                FragmentTransaction transaction = activity.getFragmentManager()
                                                        .beginTransaction();
                                                transaction.add(phoneDialog, "XxBindingPhoneDialog_slg");
                                                transaction.commitAllowingStateLoss();
                                            }
                                            dialog.dismissAllowingStateLoss();
                                        }
                                    }, null);
                            dialog.show(activity.getFragmentManager(), "xxCommomWhiteDialog_slg");
                        } else {
                            ToastUtil.show(getActivity(), response.getMsg());
                        }
                    }
                });
    }

    /**
     * Dispatches by comparing the clicked view with the stored fields; several branches first log
     * a numeric event through LogReportUtils and then add a dialog with commitAllowingStateLoss.
     */
    @Override
    public void onClick(View view) {
        if (view == bindPhoneView) {
            LogReportUtils.getInstance().sendEvent("300");
            BindPhoneDialog phoneDialog = new BindPhoneDialog();
            if (!phoneDialog.isAdded() && !phoneDialog.isVisible() && !phoneDialog.isRemoving()
                    && phoneDialog.getTag() == null) {
                FragmentTransaction transaction = activity.getFragmentManager()
                        .beginTransaction();
                transaction.add(phoneDialog, "XxBindingPhoneDialog_slg");
                transaction.commitAllowingStateLoss();
            }
        } else if (view == newsView) {
            LogReportUtils.getInstance().sendEvent("460");
            NewsDialog newsDialog = new NewsDialog();
            if (!newsDialog.isAdded() && !newsDialog.isVisible() && !newsDialog.isRemoving()
                    && newsDialog.getTag() == null) {
                FragmentTransaction transaction = activity.getFragmentManager()
                        .beginTransaction();
                transaction.add(newsDialog, "xxNewsDialog");
                transaction.commitAllowingStateLoss();
            }
        } else if (view == giftView) {
            // Unlike news and bind phone, opening gifts logs no event.
            GiftBagDialog giftBagDialog = new GiftBagDialog();
            if (!giftBagDialog.isAdded() && !giftBagDialog.isVisible() && !giftBagDialog.isRemoving()
                    && giftBagDialog.getTag() == null) {
                FragmentTransaction transaction = activity
                        .getFragmentManager().beginTransaction();
                transaction.add(giftBagDialog, "xxGiftBagDialog");
                transaction.commitAllowingStateLoss();
            }
        } else if (view == authenticationView) {
            // Unlike the other branches, verification is opened with show() on this fragment's own
            // manager and gets an "action" argument of "350".
            LogReportUtils.getInstance().sendEvent("340");
            AuthenticationDialog authenticationDialog = new AuthenticationDialog();
            Bundle args = new Bundle();
            args.putString("action", "350");
            authenticationDialog.setArguments(args);
            authenticationDialog.show(getFragmentManager(), "XxAuthenticationDialog");
        } else if (view == serviceView) {
            ContactServiceDialog serviceDialog = new ContactServiceDialog();
            if (!serviceDialog.isAdded() && !serviceDialog.isVisible() && !serviceDialog.isRemoving()
                    && serviceDialog.getTag() == null) {
                getFragmentManager().beginTransaction().add(serviceDialog, "xxContactCustomerServicesDialog")
                        .commitAllowingStateLoss();
            }
        } else if (view == passwordView) {
            LogReportUtils.getInstance().sendEvent("260");
            // The change dialog is not opened directly; it is reached only through the server bind
            // check.
            checkBindPhones();
        } else if (view == logoutView) {
            // Only the xinxin channel logs out through the SDK's own request; other channels hand
            // logout to LoginDispatcher.
            if (SdkFlowController.getInstance().isXinxinChannel()) {
                // Without a network the logout request is never sent and the dialog stays open.
                if (!AppUtils.isNetworkAvailable(activity)) {
                    ToastUtil.show(activity, "网络错误");
                    return;
                }
                LogReportUtils.getInstance().sendEvent("370");
                LogoutHelper.requestLogout(activity, new UnLoginServiceCallback() {
                    @Override
                    public void onNext() {
                        // On success, error code 8 is dispatched with a logout message and
                        // auto-login is switched off in preferences.
                        SdkCore.getInstance().dispatchError(8, "logout success");
                        SpHelper.putPref(activity, "isautologin", false);
                        // The account center closes only after the server confirms the logout; on
                        // error it stays open and shows the message.
                        dismissAllowingStateLoss();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        ToastUtil.show(activity, errorMsg);
                    }
                });
            } else {
                LoginDispatcher.getInstance().logout();
            }
        } else if (view == closeView) {
            dismissAllowingStateLoss();
        } else if (view == nameView) {
            clickCount++;
            // Taps one to four only count; the fifth resets the count to 0 and runs the check, so
            // every fifth tap triggers it.
            if (clickCount >= 5) {
                clickCount = 0;
                checkDeviceId();
            }
        }
    }

    /**
     * Reads a device id, then looks for an entry of GlobalState.imeiList that the id contains; the
     * first match calls simulatePay with that id and stops. Each failure (empty id, empty list,
     * missing jrtt_appiid string, no match) ends with its own toast.
     */
    private void checkDeviceId() {
        String deviceId;
        // On Android Q and later the id comes from GlobalState.oaid instead of the IMEI.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                deviceId = GlobalState.oaid;
        }else {
            deviceId = DeviceUtil.getImei(activity);
        }
        Log.i("xinxin", "deviceId: " + deviceId);
        if (TextUtils.isEmpty(deviceId)){
            ToastUtil.show(activity, "获取设备id失败");
            return;
        }
        // A null or empty list goes straight to the empty-list toast without reading the app id.
        if (GlobalState.imeiList != null && GlobalState.imeiList.length > 0){
            String appId = "";
            try {
                // getIdentifier returns 0 when no string has this name, so the read is skipped and
                // appId stays empty; an exception is printed and also leaves it empty.
                if (activity.getResources().getIdentifier("jrtt_appiid", "string", activity.getPackageName()) > 0) {
                    appId = activity.getString(XxUtils.addRInfo(activity,"string", "jrtt_appiid"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(appId)){
                ToastUtil.show(activity, "获取头条id失败");
                return;
            }
            for (int i = 0; i < GlobalState.imeiList.length; i++) {
                // Matching uses contains, not equals: an entry "123" matches the id "A123B", and
                // an empty entry matches any id; with no match the loop ends at the no-match
                // toast.
                if (deviceId.contains(GlobalState.imeiList[i])) {
                    LogReportUtils.getInstance().simulatePay(deviceId, true);
                    return;
                }
            }
            ToastUtil.show(activity, "没有匹配到设备id");
        }else {
            ToastUtil.show(activity, "设备id列表为空");
        }
    }
}
