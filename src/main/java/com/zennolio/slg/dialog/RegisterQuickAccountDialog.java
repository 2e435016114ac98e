/*
 * Fetches a server-generated account name and password, shows both in plain text, and registers
 * with them once the agreement box is ticked. initView stores the root view, wires the widgets and
 * makes the first fetch. The refresh icon fetches a new pair, and the register button validates
 * the fields before sending the "reg" request. On success the result is reported, a
 * "close_login_dialog" event is posted on the default EventBus and the dialog closes. The close
 * icon opens a LoginAccountDialog when the stored login list exists but is empty, and dismisses
 * this dialog either way.
 */
package com.zennolio.slg.dialog;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolio.gamesdk.GameSdkHelper;
import com.zennolio.gamesdk.activity.XxCommonWebActivity;
import com.zennolio.gamesdk.callback.ClickCallback;
import com.zennolio.gamesdk.dialog.CompatDialogFragment;
import com.zennolio.gamesdk.dialog.DialogManager;
import com.zennolio.gamesdk.net.http.HttpClient;
import com.zennolio.gamesdk.net.http.JsonCallback;
import com.zennolio.gamesdk.net.cache.DomainConfig;
import com.zennolio.gamesdk.net.model.FastRegResult;
import com.zennolio.gamesdk.net.model.LoginReturn;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.toast.ToastUtil;
import com.zennolio.gamesdk.utils.LoginStore;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.gamesdk.widget.LoadingDialog;
import com.zennolio.logreport.LogReportUtils;
import com.zennolio.logreport.PointUtils;
import com.zennolio.mobile.eventbus.EventString;
import de.greenrobot.event.EventBus;

public class RegisterQuickAccountDialog extends CompatDialogFragment implements View.OnClickListener {

    /**
     * Set in initView before initViews and loadQuickAccount run, since both read widgets found
     * through it.
     */
    private View rootView;
    private EditText accountInput;
    private EditText passwordInput;
    private Button registerButton;
    private ImageView refreshButton;
    private TextView agreementText;
    private CheckBox agreementCheck;
    private ImageView closeButton;
    /**
     * Created on the first close that needs it, then reused by later closes.
     */
    private LoginAccountDialog loginDialog;

    /**
     * Requests "get_reg_user" behind a loading dialog and writes the returned name and password
     * into the two fields, replacing whatever they held. It runs once from initView and again on
     * each refresh tap. On failure the loading dialog is dismissed and the server message is shown
     * as a toast.
     */
    private void loadQuickAccount() {
        LoadingDialog.show(this.activity, "", true);
        HttpClient.getInstance().newRequest().action("get_reg_user").build().enqueue(new JsonCallback<FastRegResult>(FastRegResult.class) {
            @Override
            protected void onSuccess(FastRegResult result) {
                LoadingDialog.dismiss();
                Log.i("xinxin", result.toString());
                accountInput.setText(result.getUname());
                passwordInput.setText(result.getPwd());
                // HideReturnsTransformationMethod shows the password as readable text, so the user
                // can see the generated value.
                passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }

            @Override
            protected void onFailure(int errorCode, String message) {
                LoadingDialog.dismiss();
                ToastUtil.show(activity, message);
            }
        });
    }

    private void initViews() {
        closeButton = rootView.findViewById(XxUtils.addRInfo("id", "xinxin_iv_close_dia"));
        closeButton.setOnClickListener(this);
        accountInput = rootView.findViewById(XxUtils.addRInfo("id", "xinxin_account_login_account"));
        passwordInput = rootView.findViewById(XxUtils.addRInfo("id", "xinxin_account_login_password"));
        registerButton = rootView.findViewById(XxUtils.addRInfo("id", "xinxin_account_login_reg"));
        // Register and refresh get their own listeners; the class-level onClick only handles the
        // close icon.
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRegister();
            }
        });
        refreshButton = rootView.findViewById(XxUtils.addRInfo("id", "iv_login_refurbish"));
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Event "50" is logged on every refresh tap, before the new request is sent.
                LogReportUtils.getInstance().sendEvent("50");
                loadQuickAccount();
            }
        });

        agreementText = rootView.findViewById(XxUtils.addRInfo("id", "tvAgreement"));
        agreementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("xinxin", "url:" + DomainConfig.userAgreementUrl);
                // The agreement page opens in XxCommonWebActivity, with
                // DomainConfig.userAgreementUrl passed under the "url" extra.
                activity.startActivity(new Intent(activity, XxCommonWebActivity.class).putExtra("url", DomainConfig.userAgreementUrl));
            }
        });

        agreementCheck = rootView.findViewById(XxUtils.addRInfo("id", "xinxin_cb_register_agreement"));
        // The box is cleared only when the flag is 0; any other value leaves the state that the
        // layout set.
        if (GlobalState.agreementChecked == 0) {
            agreementCheck.setChecked(false);
        }
        logViewEvents(rootView, "20");

    }

    /**
     * Checks run in order: account, then password, then agreement. The first one that fails shows
     * a toast and returns without sending a request. The two empty-field toasts carry empty text.
     */
    protected void submitRegister() {
        if (TextUtils.isEmpty(accountInput.getText())) {
            ToastUtil.show(activity, "");
            return;
        }
        if (TextUtils.isEmpty(passwordInput.getText())) {
            ToastUtil.show(activity, "");
            return;
        }
        if (!agreementCheck.isChecked()) {
            ToastUtil.show(this.activity, "请先同意协议");
            return;
        }
        // Event "60" is sent only after all three checks pass.
        LogReportUtils.getInstance().sendEvent("60");
        // The request sends the current field text, so a user edit to the generated values is
        // registered as typed.
        HttpClient.getInstance().newRequest().action("reg").param("uname", accountInput.getText().toString()).param("pwd", passwordInput.getText().toString()).showLoading(true, activity).build().enqueue(new JsonCallback<LoginReturn>(LoginReturn.class) {
            @Override
            protected void onSuccess(LoginReturn mLoginReturn) {
                // The field text is read again at response time, so edits made while the request
                // was pending are what get reported.
                GameSdkHelper.getInstance().reportEvent(activity, accountInput.getText().toString(), passwordInput.getText().toString(), mLoginReturn.getSessionid(), true);

                LogReportUtils.getInstance().onRegister(mLoginReturn);
                PointUtils.reportPointEmpty("Register_success", "");
                EventBus.getDefault().post(new EventString("close_login_dialog"));
                // dismissAllowingStateLoss avoids the exception a plain dismiss throws after the
                // activity has saved its state.
                dismissAllowingStateLoss();
            }

            @Override
            protected void onFailure(int errorCode, String message) {
                ToastUtil.show(activity, message);
                PointUtils.reportPointEmpty("Register_error", "");
            }

            @Override
            public void onError(int code, String msg) {
                // onError is handled apart from onFailure. The base handling runs first, then the
                // error point is logged, then a tip dialog shows the code and message.
                super.onError(code, msg);

                PointUtils.reportPointEmpty("Register_error", "");

                // No tip dialog is shown once the activity is gone or finishing.
                if (activity != null && !activity.isFinishing()) {
                    String tipMsg = "亲爱的玩家，您好！注册异常，如有需要请联系客服\n错误码：" + code + "\n" + msg;
                    // Both button callbacks are empty, so neither choice triggers any further
                    // action here.
                    DialogManager.getInstance().showTipDialog(activity, "", tipMsg, true, true, true, new ClickCallback() {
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
        // Logged as soon as the request is queued, before any response, and only when validation
        // passed.
        PointUtils.reportPointEmpty("Register_click", "");
    }

    @Override
    public String getLayoutName() {
        return "slg_xinxin_register_quick_account";
    }

    /**
     * The order matters: the widgets must be wired before loadQuickAccount writes into the input
     * fields.
     */
    @Override
    public void initView(View rootView) {
        this.rootView = rootView;
        initViews();
        loadQuickAccount();
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            // The login dialog is added only when the stored list is non-null and has size 0; a
            // null list skips it.
            if (LoginStore.loadLoginInfos() != null && LoginStore.loadLoginInfos().size() == 0) {
                if (loginDialog == null) {
                    loginDialog = new LoginAccountDialog();
                }
                FragmentManager fm = activity.getFragmentManager();
                // These checks keep the same instance from being added while it is already
                // attached, showing, being removed or tagged from an earlier add.
                if (!loginDialog.isAdded() && !loginDialog.isVisible() && !loginDialog.isRemoving() && loginDialog.getTag() == null) {
                    fm.beginTransaction().add(loginDialog, "logindialog").commitAllowingStateLoss();
                }
            }
            dismissAllowingStateLoss();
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

    /**
     * Sizes the window from the shorter screen side: width is 85% and height 90% of it. For a
     * 1920x1080 landscape screen the base is 1080, which gives 918x972. A 1080x1920 portrait
     * screen gives the same size.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Any exception is printed and ignored, and the window keeps its default size.
        try {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            if (getDialog() != null && getDialog().getWindow() != null) {
                if (dm.widthPixels > dm.heightPixels) {
                    getDialog().getWindow().setLayout((int) (dm.heightPixels * 0.85), (int) (dm.heightPixels * 0.9));

                } else {
                    getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.85), (int) (dm.widthPixels * 0.9));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
