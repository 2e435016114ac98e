/*
 * Shows a real-name verification prompt whose message and buttons come from a HeartArrivedBean in
 * the arguments. initView turns the server's button keys into two codes: submitType for the submit
 * button and exitType for the cancel button. onClick then acts on them by exiting the game,
 * logging out, or opening verification. The verification route depends on GlobalState.uiStyle and
 * GlobalState.enterByUrl. Every click that returns ends by dismissing the dialog.
 */
package com.zennolio.gamesdk.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zennolio.gamesdk.XxAPI;
import com.zennolio.gamesdk.net.model.HeartArrivedBean;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.redpacket.XxWebActivity_redpacket;
import com.zennolio.gamesdk.redpacket.jsnames.JsFunctionNames;
import com.zennolio.gamesdk.utils.XxUtils;

/**
 * Real-name verification prompt built from the HeartArrivedBean in the arguments. It cannot be
 * cancelled by the back key or an outside touch, so one of its buttons must close it.
 */
public class AuthenticationTipsDialog extends CompatDialogFragment implements View.OnClickListener {
    private Button cancelButton;
    private Button submitButton;
    /**
     * Server button keys. A count of one or two decides how many buttons show.
     */
    private String[] buttonTexts;
    private TextView tipsText;
    private HeartArrivedBean heartArrivedBean;
    private String message;
    private int submitType;
    /**
     * Cancel-button action: 0 only dismisses, 1 logs out, 2 exits the game.
     */
    private int exitType;
    /**
     * Submit types: 0x20 closes, 0x21 logs out, 0x22 and 0x23 open verification (0x23 as forced on
     * the debug path), 0x24 exits the game. The default of 0 only dismisses.
     */
    private final int TYPE_CLOSE_DIALOG = 0x20;
    private final int TYPE_LOGOUT = 0x21;

    @Override
    public String getLayoutName() {
        // ui_sanguo gets its own layout, and every other style uses the default one.
        switch (GlobalState.uiStyle) {
            case "ui_sanguo":
                return "slg_xinxin_dialog_authenticationtips";
            default:
                return "xinxin_dialog_authenticationtips";
        }
    }

    @Override
    public void initView(View rootView) {
        // Ids are resolved by name through XxUtils.addRInfo, so each layout must define
        // xinxin_btn_cancel, tvTips and xinxin_btn_submit.
        cancelButton = rootView.findViewById(XxUtils.addRInfo("id", "xinxin_btn_cancel"));
        cancelButton.setOnClickListener(this);
        tipsText = (TextView) rootView.findViewById(XxUtils.addRInfo("id", "tvTips"));
        // Lets a long server message scroll inside the text view.
        tipsText.setMovementMethod(ScrollingMovementMethod.getInstance());
        submitButton = rootView.findViewById(XxUtils.addRInfo("id", "xinxin_btn_submit"));
        submitButton.setOnClickListener(this);
        // This label stays for an unknown single key and for the two-button case, which never
        // relabels submit.
        submitButton.setText("立即实名");

        if (getArguments() != null) {
            // If arguments exist they must hold the bean, or getInfo throws.
            heartArrivedBean = (HeartArrivedBean) getArguments().getSerializable("HeartArrivedBean");
            buttonTexts = heartArrivedBean.getInfo().getSm_buttons();
            message = heartArrivedBean.getInfo().getSm_message();
            // Concatenating with "" shows the text "null" when the server sends no message.
            tipsText.setText(message + "");
        }

        // The server's button keys decide what the buttons say and do
        if (buttonTexts != null) {
            // Any other length, like a missing list, keeps the defaults: submit reads "立即实名" with
            // submitType 0, so a click only dismisses.
            switch (buttonTexts.length) {
                case 1:
                    // With one key only submit shows, and that key alone sets its label and code.
                    // An unknown key leaves submitType at 0.
                    cancelButton.setVisibility(View.GONE);
                    switch (buttonTexts[0]) {
                        case "btn_autonym":
                            submitButton.setText("立即实名");
                            submitType = 0x23;
                            break;
                        case "btn_submit_quit":
                            submitButton.setText("退出游戏");
                            submitType = 0x24;
                            break;
                        case "btn_submit_logout":
                            submitButton.setText("确认");
                            submitType = TYPE_LOGOUT;
                            break;
                        case "btn_submit_close_dialog":
                            submitButton.setText("确认");
                            submitType = TYPE_CLOSE_DIALOG;
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    // Both buttons show. The cancel label and exitType come from the keys, while
                    // submit keeps its default label.
                    cancelButton.setVisibility(View.VISIBLE);
                    submitButton.setVisibility(View.VISIBLE);
                    // Keys are applied in order, so exitType comes from the last matching key. A
                    // logout or quit key also turns submit into the forced 0x23.
                    submitType = 0x22;
                    // Example: keys {"btn_wait_autonym", "btn_submit_logout"} end with submitType
                    // 0x23, cancel reading "退出游戏" and exitType 1. Keys {"btn_wait_autonym", x},
                    // with x unknown, end with 0x22, "稍后实名" and 0.
                    for (String str : buttonTexts) {
                        switch (str) {
                            case "btn_wait_autonym":
                                cancelButton.setText("稍后实名");
                                exitType = 0;
                                break;
                            case "btn_submit_logout":
                                submitType = 0x23;
                                cancelButton.setText("退出游戏");
                                exitType = 1;
                                break;
                            case "btn_submit_quit":
                                submitType = 0x23;
                                cancelButton.setText("退出游戏");
                                exitType = 2;
                                break;
                        }
                    }
                    break;
            }

        }
    }

    /**
     * System.exit runs even when finish() throws, for example when no activity is attached.
     */
    private void exitGame() {
        try {
            getActivity().finish();
            // System.exit ends the whole process, not just this activity.
            System.exit(0);
        } catch (Exception e) {
            System.exit(0);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            // exitType 0 ("稍后实名") only dismisses.
            if (exitType == 1) {
                // Without an attached activity, GlobalState.appContext must be an Activity for
                // this cast to succeed.
                XxAPI.getInstance().logout(getActivity() == null ? (Activity) GlobalState.appContext : getActivity());
            } else if (exitType == 2) {
                // The process ends inside exitGame, so dismiss below is not reached on this path.
                exitGame();
            }
            dismiss();
        } else if (v == submitButton) {
            // Example: a single btn_submit_quit key gave 0x24 and exits the game. A single
            // btn_autonym gave 0x23 and opens verification.
            switch (submitType) {
                case 0x24:
                    exitGame();
                    break;
                case 0x23:
                case 0x22:
                    switch (GlobalState.uiStyle) {
                        case "ui_sanguo":
                            // enterByUrl picks between two routes: the web page at
                            // GlobalState.mixedSdkUrl with the real-name JS entry, or the slg
                            // AuthenticationDialog.
                            if (GlobalState.enterByUrl) {
                                boolean isForced = false;
                                if (submitType == 0x23) {
                                    isForced = true;
                                }
                                // isForced is true only for 0x23, meaning one of the buttons was a
                                // logout or quit key.
                                XxWebActivity_redpacket.startForced(activity, GlobalState.mixedSdkUrl, JsFunctionNames.goRealNameAuthJs, isForced);
                            } else {
                                // The full name is required because this package has its own
                                // AuthenticationDialog, used unqualified in the default branch.
                                com.zennolio.slg.dialog.AuthenticationDialog authenticationDialog = new com.zennolio.slg.dialog.AuthenticationDialog();
                                Bundle bundle = new Bundle();
                                // The follow-up dialog gets submitType and exitType unchanged, so
                                // it can repeat the same exit choice.
                                bundle.putString("action", "130");
                                bundle.putInt("type", submitType);
                                bundle.putInt("exitType", exitType);
                                authenticationDialog.setArguments(bundle);
                                authenticationDialog.show(getFragmentManager(), "AuthenticationDialog");
                            }
                            break;
                        default:
                            AuthenticationDialog authenticationDialog = new AuthenticationDialog();
                            Bundle bundle = new Bundle();
                            // Same arguments as the ui_sanguo dialog: action "130", submitType as
                            // "type", and exitType.
                            bundle.putString("action", "130");
                            bundle.putInt("type", submitType);
                            bundle.putInt("exitType", exitType);
                            authenticationDialog.setArguments(bundle);
                            authenticationDialog.show(getFragmentManager(), "AuthenticationDialog");
                            break;
                    }
                    break;
                case TYPE_LOGOUT:
                    // Same logout call, with the same activity fallback, as the cancel path for
                    // exitType 1.
                    XxAPI.getInstance().logout(getActivity() == null ? (Activity) GlobalState.appContext : getActivity());
                    break;
                case TYPE_CLOSE_DIALOG:
                default:
                    break;
            }
            // Reached for every submit code except 0x24, whose exitGame ends the process first.
            dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The null check covers a fragment with no dialog. The lock is reapplied on every start.
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setCancelable(false);
        }
    }
}
