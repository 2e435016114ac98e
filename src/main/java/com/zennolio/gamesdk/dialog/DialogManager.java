/*
 * Shows the SDK's dialogs from one shared entry point, each call building a fresh dialog fragment
 * and attaching it to the given activity's framework FragmentManager. The two tip methods wrap
 * their content in a HeartArrivedBean under the "HeartArrivedBean" argument key and share one
 * AuthenticationTipsDialog field, so a newer tip replaces an older one that is still on screen.
 * showTipDialog and the native sanguo bind-phone path add the fragment through a transaction
 * committed with commitAllowingStateLoss, while the other paths call show. Which bind-phone flow
 * runs depends on GlobalState.uiStyle and GlobalState.enterByUrl.
 */
package com.zennolio.gamesdk.dialog;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zennolio.gamesdk.callback.AgreementCheckCallBack;
import com.zennolio.gamesdk.callback.ClickCallback;
import com.zennolio.gamesdk.net.model.DomainConfigBean;
import com.zennolio.gamesdk.net.model.HeartArrivedBean;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.redpacket.XxWebActivity_redpacket;
import com.zennolio.gamesdk.redpacket.jsnames.JsFunctionNames;
import com.zennolio.gamesdk.utils.Logger;

public class DialogManager {
    /**
     * Created lazily on the first getInstance call.
     */
    private static DialogManager instance;
    /**
     * The tip dialog last shown by either tip method, kept so the next tip can dismiss it before
     * showing its own.
     */
    private AuthenticationTipsDialog preventIndulgenceDialog;

    public static DialogManager getInstance() {
        // The outer check skips locking once the instance exists; the inner check inside the lock
        // stops two threads that both saw null from each building one.
        if (instance == null) {
            synchronized (DialogManager.class) {
                if (instance == null) {
                    instance = new DialogManager();
                }
            }
        }
        return instance;
    }

    /**
     * 显示带按钮提示弹窗
     */
    public void showTipsWithButtons(Context mActivity, String[] btns, String tip) {
        // A null context is replaced by GlobalState.appContext before the activity cast below.
        if (mActivity == null)
            mActivity = GlobalState.appContext;
        // With no button labels nothing is shown, and any tip already on screen is left alone.
        if (btns == null || btns.length == 0)
            return;
        // Wraps the buttons and message in a HeartArrivedBean so AuthenticationTipsDialog reads the
        // same argument shape that showPreventIndulgenceTips passes.
        HeartArrivedBean.InfoBean infoBean = new HeartArrivedBean.InfoBean();
        infoBean.setSm_buttons(btns);
        infoBean.setSm_message(tip);
        HeartArrivedBean heartArrivedBean = new HeartArrivedBean();
        heartArrivedBean.setInfo(infoBean);
        // Each level is checked, so a tip never created, one whose dialog was never built, or one
        // already hidden is simply replaced without a dismiss call.
        if (preventIndulgenceDialog != null) {
            if (preventIndulgenceDialog.getDialog() != null) {
                if (preventIndulgenceDialog.getDialog().isShowing()) {
                    preventIndulgenceDialog.dismissAllowingStateLoss();
                }
            }
        }
        preventIndulgenceDialog = new AuthenticationTipsDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("HeartArrivedBean", heartArrivedBean);
        preventIndulgenceDialog.setArguments(bundle);
        // Both tip methods use this same tag.
        preventIndulgenceDialog.show(((Activity) mActivity).getFragmentManager(), "showPreventIndulgenceTipsDialog");
    }

    /**
     * 防沉迷提示
     */
    public void showPreventIndulgenceTips(Context mActivity, HeartArrivedBean heartArrivedBean) {
        if (mActivity == null)
            mActivity = GlobalState.appContext;
        // A tip needs a bean, its info and a non-empty sm_message; otherwise the call returns and
        // any tip on screen stays.
        if (heartArrivedBean == null || heartArrivedBean.getInfo() == null || TextUtils.isEmpty(heartArrivedBean.getInfo().getSm_message()))
            return;
        if (preventIndulgenceDialog != null) {
            if (preventIndulgenceDialog.getDialog() != null) {
                if (preventIndulgenceDialog.getDialog().isShowing()) {
                    preventIndulgenceDialog.dismissAllowingStateLoss();
                }
            }
        }
        preventIndulgenceDialog = new AuthenticationTipsDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("HeartArrivedBean", heartArrivedBean);
        preventIndulgenceDialog.setArguments(bundle);
        preventIndulgenceDialog.show(((Activity) mActivity).getFragmentManager(), "showPreventIndulgenceTipsDialog");
    }

    /**
     * The left and right buttons call the matching ClickCallback method when a callback is given,
     * and dismiss the dialog either way; isCancelable decides whether the dialog can be cancelled
     * without a button.
     */
    public void showTipDialog(Activity mActivity, String title, String msg, boolean isHideCancel, boolean isCancelable, boolean centerContent, ClickCallback clickCallback) {
        if (mActivity == null || mActivity.isFinishing()) {
            Logger.logError("mActivity is null");
            return;
        }
        CommonDialog dialog = new CommonDialog();
        dialog.setDialogData(title, msg, isHideCancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickCallback != null)
                    clickCallback.onLeftClick();
                dialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickCallback != null)
                    clickCallback.onRightClick();
                dialog.dismiss();
            }
        }, centerContent);
        dialog.setCancelable(isCancelable);
        // Committing with commitAllowingStateLoss means the call does not throw when the activity
        // has already saved its state.
        if (!dialog.isAdded() && !dialog.isVisible() && !dialog.isRemoving() && dialog.getTag() == null) {
            FragmentTransaction ft = mActivity.getFragmentManager().beginTransaction();
            ft.add(dialog, "showTipDialog");
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * 显示绑定手机弹窗
     */
    public void showBindingPhoneDialog(Activity mActivity, Bundle bundle) {
        if (mActivity == null || mActivity.isFinishing()) {
            Logger.logError("mActivity is null");
            return;
        }
        // The flow is chosen by GlobalState.uiStyle. Only "ui_sanguo" has its own path; every other
        // value gets the default BindPhoneDialog.
        switch (GlobalState.uiStyle) {
            case "ui_sanguo":
                // In enter-by-URL mode this opens the web page with goBindPhoneJs instead of the native
                // dialog. isForce stays false when no bundle is given.
                if (GlobalState.enterByUrl){
                    boolean isForce = false;
                    if (bundle!=null)
                        isForce = bundle.getBoolean("isForce");
                    XxWebActivity_redpacket.startForced(mActivity,GlobalState.mixedSdkUrl, JsFunctionNames.goBindPhoneJs,isForce);
                }else {
                    com.zennolio.slg.dialog.BindPhoneDialog mDialog = new com.zennolio.slg.dialog.BindPhoneDialog();
                    if (bundle!=null)
                        mDialog.setArguments(bundle);
                    if (!mDialog.isAdded() && !mDialog.isVisible() && !mDialog.isRemoving() && mDialog.getTag() == null) {
                        FragmentTransaction ft = mActivity.getFragmentManager().beginTransaction();
                        ft.add(mDialog, "XxBindingPhoneDialog_slg");
                        ft.commitAllowingStateLoss();
                    }
                }
                break;
            default:
                // Every style other than "ui_sanguo" uses show, passing the bundle on only when
                // one is given.
                BindPhoneDialog dialog = new BindPhoneDialog();
                if (bundle != null)
                    dialog.setArguments(bundle);
                dialog.show(mActivity.getFragmentManager(), "XxBindingPhoneDialog");
                break;
        }
    }

    /**
     * 显示实名认证弹窗
     */
    public void showAuthenticationDialog(Activity mActivity) {
        // The bundle carries the action "350" for AuthenticationDialog to read.
        AuthenticationDialog dialog = new AuthenticationDialog();
        Bundle bundle = new Bundle();
        bundle.putString("action", "350");
        dialog.setArguments(bundle);
        dialog.show(mActivity.getFragmentManager(), "xxAuthenticationDialog");
    }

    public void showAgreementDialog(Activity mActivity, DomainConfigBean.Gamedict configData, AgreementCheckCallBack callBack) {
        // Without config data no dialog is shown and the callback is never called.
        if (configData == null)
            return;

        AgreementDialog dialog = new AgreementDialog();
        // The callback and the six text values are set before show, so they are in place before
        // the dialog appears.
        dialog.setCallBack(callBack);

        dialog.setData(configData.getGametitle(), configData.getGametext(), configData.getGametextment(), configData.getGameage(), configData.getGamepriv(), configData.getGametextpriv());

        dialog.show(mActivity.getFragmentManager(), "XxAgreementDialog");
    }
}
