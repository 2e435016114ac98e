/*
 * Lets a player register either with an account name and password or with a phone number, password
 * and SMS code, switching between the two forms inside one layout. initView stores the root view
 * and calls initViews, which binds the widgets and picks the starting form from the "position"
 * argument; the tab buttons later change registerType and the visible layouts through onClick.
 * submitRegister checks the fields for the current form and then either sends the "reg" request
 * itself or hands off to registerByPhone. registerByPhone submits only after a successful
 * sendVerifyCode has filled codeResult. On success, either path reports the registration, posts a
 * "close_login_dialog" event and dismisses the dialog.
 */
package com.zennolio.slg.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolio.gamesdk.GameSdkHelper;
import com.zennolio.gamesdk.activity.XxCommonWebActivity;
import com.zennolio.gamesdk.callback.ClickCallback;
import com.zennolio.gamesdk.dialog.CompatDialogFragment;
import com.zennolio.gamesdk.dialog.DialogManager;
import com.zennolio.gamesdk.net.cache.DomainConfig;
import com.zennolio.gamesdk.net.model.CommenHttpResult;
import com.zennolio.gamesdk.net.model.LoginReturn;
import com.zennolio.gamesdk.net.http.HttpClient;
import com.zennolio.gamesdk.net.http.JsonCallback;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.toast.ToastUtil;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.gamesdk.widget.CountDownTimerButton;
import com.zennolio.gamesdk.widget.LoadingDialog;
import com.zennolio.logreport.LogReportUtils;
import com.zennolio.logreport.PointUtils;
import com.zennolio.mobile.eventbus.EventString;
import de.greenrobot.event.EventBus;

/**
 * 账号注册Dialog
 */

public class AccountRegisterDialog extends CompatDialogFragment implements View.OnClickListener {
    /**
     * Root view given to initView; initViews looks up every widget through it, so it must be set
     * before initViews runs.
     */
    private View rootView;
    private EditText accountEdit;
    private EditText codeEdit;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private Button registerButton;
    private TextView agreementView;
    private CheckBox agreementCheck;
    /**
     * Whether the password is shown as plain text; it starts false and is flipped after each
     * toggle press so that the next press applies the other transformation.
     */
    private boolean passwordVisible;
    private ImageView passwordToggle;
    private ImageView closeView;
    private CountDownTimerButton getCodeButton;
    private LinearLayout phoneLayout;
    private LinearLayout codeLayout;
    private LinearLayout accountLayout;
    private Button accountTabButton;
    private Button phoneTabButton;
    /**
     * Result of the last successful code request; its session id goes with the phone registration,
     * and while it is null registerByPhone sends nothing. It is assigned only on success, so a
     * failed later request keeps the earlier value.
     */
    private CommenHttpResult codeResult;
    /**
     * Form selector: 0 is the account form; initViews shows the phone form for any other value,
     * while submitRegister acts only on 0 and 1. It stays 0 when the fragment has no arguments.
     */
    private int registerType;

    /**
     * Binds the widgets, wires the click handlers, applies the starting form and reports that the
     * view was shown.
     */
    private void initViews() {
        closeView = (ImageView) rootView.findViewById(XxUtils.addRInfo("id", "xinxin_iv_close_dia"));
        closeView.setOnClickListener(this);
        getCodeButton = (CountDownTimerButton) rootView.findViewById(XxUtils.addRInfo("id", "xinxin_btn_get_code"));
        getCodeButton.setOnClickListener(this);
        //查看密码
        passwordToggle = (ImageView) rootView.findViewById(XxUtils.addRInfo("id", "xinxin_login_del_password"));
        passwordToggle.setOnClickListener(this);
        phoneLayout = (LinearLayout) rootView.findViewById(XxUtils.addRInfo("id", "xinxin_linearlayout_phone"));
        codeLayout = (LinearLayout) rootView.findViewById(XxUtils.addRInfo("id", "xinxin_linearlayout_code"));
        accountLayout = (LinearLayout) rootView.findViewById(XxUtils.addRInfo("id", "xinxin_linearlayout_account"));
        accountTabButton = (Button) rootView.findViewById(XxUtils.addRInfo("id",
                "btn_register_account"));
        phoneTabButton = (Button) rootView.findViewById(XxUtils.addRInfo("id",
                "btn_register_phone"));
        accountTabButton.setOnClickListener(this);
        phoneTabButton.setOnClickListener(this);
        // With no arguments, or a Bundle without "position" (getInt then returns 0), the account
        // form is used.
        if (getArguments() != null) {
            registerType = getArguments().getInt("position");
        }
        // Same visibility and tab styling as the account-tab branch of onClick; keep the two in
        // step when changing either.
        if (registerType == 0) {// 账号注册
            phoneLayout.setVisibility(View.GONE);
            codeLayout.setVisibility(View.GONE);
            accountLayout.setVisibility(View.VISIBLE);
            accountTabButton.setBackgroundResource(XxUtils.addRInfo("drawable",
                    "slg_xinxin_register_btn_bg_sel"));
            phoneTabButton.setBackgroundResource(XxUtils.addRInfo("drawable",
                    "slg_xinxin_register_btn_bg_normal"));
            phoneTabButton.setTextColor(activity.getResources().getColor(
                    XxUtils.addRInfo("color",
                            "slg_xinxin_btn_text_color_normal")));
            accountTabButton.setTextColor(activity.getResources().getColor(
                    XxUtils.addRInfo("color", "slg_xinxin_btn_text_color_sel")));
        } else { //手机注册
            phoneLayout.setVisibility(View.VISIBLE);
            codeLayout.setVisibility(View.VISIBLE);
            accountLayout.setVisibility(View.GONE);
            accountTabButton.setBackgroundResource(XxUtils.addRInfo("drawable",
                    "slg_xinxin_register_btn_bg_normal"));
            phoneTabButton.setBackgroundResource(XxUtils.addRInfo("drawable",
                    "slg_xinxin_register_btn_bg_sel"));
            phoneTabButton.setTextColor(activity.getResources().getColor(
                    XxUtils.addRInfo("color", "slg_xinxin_btn_text_color_sel")));
            accountTabButton.setTextColor(activity.getResources().getColor(
                    XxUtils.addRInfo("color",
                            "slg_xinxin_btn_text_color_normal")));
        }
        accountEdit = (EditText) rootView.findViewById(XxUtils.addRInfo("id",
                "xinxin_account_login_account"));
        phoneEdit = (EditText) rootView.findViewById(XxUtils.addRInfo("id",
                "xinxin_account_login_phone"));
        codeEdit = (EditText) rootView.findViewById(XxUtils.addRInfo("id",
                "xinxin_account_login_code"));
        passwordEdit = (EditText) rootView.findViewById(XxUtils.addRInfo("id",
                "xinxin_account_login_password"));
        registerButton = (Button) rootView.findViewById(XxUtils.addRInfo("id",
                "xinxin_account_login_reg"));
        // The register button has its own listener instead of the dialog-wide onClick, so onClick
        // never sees it.
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRegister();
            }
        });
        agreementView = (TextView) rootView.findViewById(XxUtils.addRInfo("id",
                "tvAgreement"));
        // DomainConfig.userAgreementUrl is read at click time, so the current value is opened in
        // the web activity.
        agreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("xinxin", "url:" + DomainConfig.userAgreementUrl);
                activity.startActivity(new Intent(activity,
                        XxCommonWebActivity.class).putExtra(
                        "url", DomainConfig.userAgreementUrl));
            }
        });
        agreementCheck = (CheckBox) rootView.findViewById(XxUtils.addRInfo("id",
                "xinxin_cb_register_agreement"));
        // When agreementChecked is 0 the box starts unchecked, so the user has to tick it. Other values
        // keep the box's state from the layout.
        if (GlobalState.agreementChecked == 0) {
            agreementCheck.setChecked(false);
        }
        // Show events are reported only after every widget is bound and the form is chosen.
        PointUtils.reportPointEmpty("XxRegisterQuickView_show", "");
        logViewEvents(rootView, "20");
    }

    /**
     * Checks run in a fixed order (account name, or phone then code; then password; then
     * agreement) and stop at the first failure with a toast. For example, on the phone form with
     * an empty code, "请输入验证码" is shown and nothing is sent, even if the password is also empty.
     */
    protected void submitRegister() {
        //判断非空
        if (registerType == 0) {
            // TextUtils.isEmpty rejects only zero-length text; a name of spaces passes.
            if (TextUtils.isEmpty(accountEdit.getText())) {
                ToastUtil.show(activity, "请输入账号");
                return;
            }
        } else if (registerType == 1) {
            if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
                ToastUtil.show(activity, "请输入手机号");
                return;
            }
            if (TextUtils.isEmpty(codeEdit.getText().toString())) {
                ToastUtil.show(activity, "请输入验证码");
                return;
            }
        }
        if (TextUtils.isEmpty(passwordEdit.getText())) {
            ToastUtil.show(activity, "请输入密码");
            return;
        }
        // The agreement is checked after the fields, so a message about an empty field always
        // comes first.
        if (!agreementCheck.isChecked()) {
            ToastUtil.show(activity, "请先同意协议");
            return;
        }

        // The account path sends uname and pwd exactly as typed, without trimming, and shows a
        // loading indicator tied to the activity.
        if (registerType == 0) {
            //上报注册事件
            LogReportUtils.getInstance().sendEvent("60");
            HttpClient.getInstance().newBuilder().setAction("reg")
                    .addParam("uname", accountEdit.getText().toString())
                    .addParam("pwd", passwordEdit.getText().toString())
                    .withLoading(true, activity).build().execute(new JsonCallback<LoginReturn>(LoginReturn.class) {
                @Override
                protected void onSuccess(LoginReturn loginReturn) {
                    // The name and password are read from the fields again here, so any edits made
                    // while the request ran are what gets reported, together with the session id
                    // from the response.
                    GameSdkHelper
                            .getInstance()
                            .reportEvent(
                                    activity,
                                    accountEdit.getText().toString(),
                                    passwordEdit.getText().toString(),
                                    loginReturn.getSessionid(), true);
                    //注册成功上报数据
                    LogReportUtils.getInstance().onRegister(loginReturn);
                    PointUtils.reportPointEmpty("Register_success", "");
                    EventBus.getDefault().post(
                            new EventString("close_login_dialog"));
                    // dismissAllowingStateLoss does not throw if the response arrives after the
                    // host saved its state, unlike dismiss.
                    dismissAllowingStateLoss();
                }

                @Override
                protected void onFailure(int code, String msg) {
                    ToastUtil.show(activity, msg);
                    PointUtils.reportPointEmpty("Register_error", "");
                }

                @Override
                public void onError(int code, String msg) {
                    super.onError(code, msg);
                    PointUtils.reportPointEmpty("Register_error", "");
                    // A window shown for a finishing or missing activity can fail, so the tip is
                    // skipped in that case.
                    if (activity != null && !activity.isFinishing()) {
                        String tipMsg = "亲爱的玩家，您好！注册异常，如有需要请联系客服\n错误码：" + code + "\n" + msg;
                        DialogManager.getInstance().showTipDialog(activity,
                                "登录提示", tipMsg, true, true, true,
                                new ClickCallback() {
                                    @Override
                                    public void onLeftClick() {
                                    }

                                    @Override
                                    public void onRightClick() {
                                    }
                                });
                    }
                }
            });
        } else if (registerType == 1) {
            // Phone registration is delegated; a registerType other than 0 or 1 sends no request.
            registerByPhone();
        }
    }

    @Override
    public void initView(View rootView) {
        this.rootView = rootView;
        initViews();
    }

    @Override
    public String getLayoutName() {
        return "slg_xinxin_register_account";
    }

    @Override
    public void onClick(View v) {
        if (v == accountTabButton) {// 账号注册tab点击
            registerType = 0;
            // Switching tabs clears only the password; the account, phone and code fields and
            // codeResult are kept.
            passwordEdit.setText("");
            phoneLayout.setVisibility(View.GONE);
            codeLayout.setVisibility(View.GONE);
            accountLayout.setVisibility(View.VISIBLE);
            accountTabButton.setBackgroundResource(XxUtils.addRInfo("drawable",
                    "slg_xinxin_register_btn_bg_sel"));
            phoneTabButton.setBackgroundResource(XxUtils.addRInfo("drawable",
                    "slg_xinxin_register_btn_bg_normal"));
            phoneTabButton.setTextColor(activity.getResources().getColor(
                    XxUtils.addRInfo("color",
                            "slg_xinxin_btn_text_color_normal")));
            accountTabButton.setTextColor(activity.getResources().getColor(
                    XxUtils.addRInfo("color", "slg_xinxin_btn_text_color_sel")));
        } else if (v == phoneTabButton) {// 手机注册tab点击
            registerType = 1;
            passwordEdit.setText("");
            phoneLayout.setVisibility(View.VISIBLE);
            codeLayout.setVisibility(View.VISIBLE);
            accountLayout.setVisibility(View.GONE);
            accountTabButton.setBackgroundResource(XxUtils.addRInfo("drawable",
                    "slg_xinxin_register_btn_bg_normal"));
            phoneTabButton.setBackgroundResource(XxUtils.addRInfo("drawable",
                    "slg_xinxin_register_btn_bg_sel"));
            phoneTabButton.setTextColor(activity.getResources().getColor(
                    XxUtils.addRInfo("color", "slg_xinxin_btn_text_color_sel")));
            accountTabButton.setTextColor(activity.getResources().getColor(
                    XxUtils.addRInfo("color",
                            "slg_xinxin_btn_text_color_normal")));
        } else if (v == closeView) {
            dismissAllowingStateLoss();
        } else if (v == passwordToggle) {//设置密码显不显示
            // HideReturnsTransformationMethod shows the text in plain form, and
            // PasswordTransformationMethod masks it again.
            if (!passwordVisible) {
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
                passwordToggle.setImageResource(XxUtils.addRInfo("drawable",
                        "slg_xinxin_eye_open_icon"));
            } else {
                passwordEdit.setTransformationMethod(PasswordTransformationMethod
                        .getInstance());
                passwordToggle.setImageResource(XxUtils.addRInfo("drawable",
                        "slg_xinxin_eye_close_icon"));
            }
            // The flag is flipped after the change, so it describes what was just applied.
            passwordVisible = !passwordVisible;
        } else if (getCodeButton == v) {//获取验证码
            // A code request needs both the phone and the password filled in, and uses the same
            // toast texts as submitRegister.
            if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
                ToastUtil.show(getActivity(), "请输入手机号");
                return;
            }
            if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
                ToastUtil.show(getActivity(), "请输入密码");
                return;
            }
            sendVerifyCode();
        }
    }

    /**
     * Reports the request event, shows a loading dialog and sends the trimmed phone number to
     * get_login_phone_code. On success it starts the button countdown and stores the result for
     * registerByPhone; on failure it only shows the server message.
     */
    private void sendVerifyCode() {
        //上报获取验证码事件
        LogReportUtils.getInstance().sendEvent("80");
        LoadingDialog.show(activity, "验证码发送中", true);
        HttpClient.getInstance()
                .newBuilder()
                .setAction("get_login_phone_code")
                .addParam("phone", phoneEdit.getText().toString().trim()).build()
                .execute(new JsonCallback<CommenHttpResult>(CommenHttpResult.class) {
                    @Override
                    protected void onSuccess(CommenHttpResult data) {
                        // The countdown starts only on success, so after a failed request the
                        // button can be pressed again at once.
                        getCodeButton.startCountDown();
                        codeResult = data;
                        ToastUtil.show(activity, "发送验证码成功");
                    }

                    @Override
                    protected void onFailure(int code, String msg) {
                        ToastUtil.show(activity, msg);
                    }
                });
    }

    /**
     * Sends the password, the trimmed code and the session id from codeResult to reg_phone, with a
     * loading indicator. Without a prior successful code request it only shows a toast.
     */
    private void registerByPhone() {
        if (codeResult != null) {// 注册
            HttpClient
                    .getInstance()
                    .newBuilder()
                    .setAction("reg_phone")
                    .addParam("pwd", passwordEdit.getText().toString())
                    .addParam("code", codeEdit.getText().toString().trim())
                    .addParam("phpsessid", codeResult.getSessionid())
                    .withLoading(true, activity).build()
                    .execute(new JsonCallback<LoginReturn>(LoginReturn.class) {
                        @Override
                        protected void onSuccess(LoginReturn data) {
                            // The phone field is reported here in the place where the account path
                            // reports the account name.
                            GameSdkHelper
                                    .getInstance()
                                    .reportEvent(
                                            activity,
                                            phoneEdit.getText().toString(),
                                            passwordEdit.getText().toString(),
                                            data.getSessionid(), true);
                            //注册成功上报数据
                            LogReportUtils.getInstance().onRegister(data);
                            EventBus.getDefault().post(
                                    new EventString("close_login_dialog"));
                            dismissAllowingStateLoss();
                        }

                        @Override
                        protected void onFailure(int code, String msg) {
                            ToastUtil.show(activity, msg);
                            PointUtils.reportPointEmpty("Register_error", "");
                        }

                        @Override
                        public void onError(int code, String msg) {
                            super.onError(code, msg);
                            PointUtils.reportPointEmpty("Register_error", "");
                            if (activity != null && !activity.isFinishing()) {
                                String tipMsg = "亲爱的玩家，您好！注册异常，如有需要请联系客服\n错误码：" + code + "\n" + msg;
                                DialogManager.getInstance().showTipDialog(
                                        activity, "登录提示", tipMsg, true, true,
                                        true, new ClickCallback() {
                                            @Override
                                            public void onLeftClick() {
                                            }

                                            @Override
                                            public void onRightClick() {
                                            }
                                        });
                            }
                        }
                    });
        } else {
            // Reached when no code request has succeeded yet in this dialog instance.
            ToastUtil.show(activity, "请先获取验证码");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Any exception while sizing, such as getActivity() returning null, is printed, and the
        // window keeps its default size.
        try {
            DisplayMetrics outMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay()
                    .getMetrics(outMetrics);
            if (getDialog() != null && getDialog().getWindow() != null) {
                if (outMetrics.widthPixels > outMetrics.heightPixels) {
                    getDialog()
                            .getWindow()
                            .setLayout(
                                    (int) (outMetrics.heightPixels * 0.85),
                                    (int) (outMetrics.heightPixels * 0.9));
                } else {
                    getDialog()
                            .getWindow()
                            .setLayout(
                                    (int) (outMetrics.widthPixels * 0.85),
                                    (int) (outMetrics.widthPixels * 0.9));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
