/*
 * Shows a non-cancelable agreement dialog whose message turns every occurrence of up to two
 * delimiter strings into tappable links, each opening XxCommonWebActivity with its URL. Call
 * setData before the view is built, because initView reads those fields to fill the title and
 * build the linked message. Agreeing stores the "INSTALL_TREATY" preference, notifies the optional
 * callback and closes the dialog. Disagreeing finishes the host activity and ends the process.
 */
package com.zennolio.gamesdk.dialog;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zennolio.gamesdk.activity.XxCommonWebActivity;
import com.zennolio.gamesdk.callback.AgreementCheckCallBack;
import com.zennolio.gamesdk.utils.SpHelper;
import com.zennolio.gamesdk.utils.XxUtils;

import java.util.Arrays;
import java.util.regex.Pattern;

public class AgreementDialog extends CompatDialogFragment implements View.OnClickListener  {

    private TextView titleView;
    private TextView messageView;
    private TextView disagreeButton;
    private TextView agreeButton;
    private AgreementCheckCallBack callBack;
    private String title;
    private String message;
    private String firstLinkDelimiter;
    private String firstUrl;
    private String secondLinkDelimiter;
    private String secondUrl;

    public void setCallBack(AgreementCheckCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void initView(View view) {

        // Back presses and outside taps cannot close the dialog, so the two buttons are the only
        // way out.
        setCancelable(false);
        titleView = view.findViewById(XxUtils.addRInfo("id", "xinxin_agreement_tv_title"));
        messageView = view.findViewById(XxUtils.addRInfo("id", "xinxin_agreement_tv_message"));
        disagreeButton = view.findViewById(XxUtils.addRInfo("id", "xinxin_agreement_tv_not_agree"));
        disagreeButton.setOnClickListener(this);
        agreeButton = view.findViewById(XxUtils.addRInfo("id", "xinxin_agreement_tv_agree"));
        agreeButton.setOnClickListener(this);
        titleView.setText(title);
        messageView.setText(buildLinkText(message,firstLinkDelimiter,firstUrl,secondLinkDelimiter,secondUrl));
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod; without this
        // line the links would show but do nothing.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());

    }

    // Turns every occurrence of each delimiter into a link that opens its URL.
    private SpannableString buildLinkText(String message,String firstLinkDelimiter, String firstUrl,String secondLinkDelimiter, String secondUrl) {
        // Spans are placed on this copy, while split runs on the same message string, so piece
        // lengths map directly onto span positions.
        SpannableString spannableString = new SpannableString(message);

        // If firstLinkDelimiter is null, Pattern.quote throws. The catch absorbs it and the
        // message is shown without first links.
        try {
            // The -1 limit keeps trailing empty pieces, so n occurrences always give n+1 pieces,
            // even when the message ends with the delimiter. The delimiter is quoted, so it is
            // matched as plain text and each match is exactly delimiter.length() characters.
            String[] split = message.split(Pattern.quote(firstLinkDelimiter), -1);
            Log.e("xinxin", Arrays.toString(split));

            // With no match, split returns one piece, so links are only added when the delimiter
            // occurs at least once.
            if (split.length > 1) {
                int start = 0;
                for (int i = 0; i < split.length - 1; i++) {
                    // Example: message "Read A and A" with delimiter "A" splits into ["Read ", "
                    // and ", ""]. i=0 gives start 6 and span [5,6). i=1 gives start 6+5+1=12 and
                    // span [11,12). Both cover an "A".
                    start += split[i].length() + firstLinkDelimiter.length();
                    int end = start;
                    spannableString.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View view) {
                            // firstUrl here is the method parameter, which shadows the field, so
                            // its value is captured when the span is built.
                            getActivity().startActivity(new Intent(getActivity(), XxCommonWebActivity.class).putExtra("url", firstUrl));
                        }
                    }, end - firstLinkDelimiter.length(), end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The second link set is optional; a null or empty delimiter skips it entirely.
        if (!TextUtils.isEmpty(secondLinkDelimiter)) {
            try {
                String[] split1 = message.split(Pattern.quote(secondLinkDelimiter), -1);
                Log.e("xinxin", Arrays.toString(split1));
                if (split1.length > 1) {
                    int start = 0;
                    for (int i = 0; i < split1.length - 1; i++) {
                        start += split1[i].length() + secondLinkDelimiter.length();
                        int end = start;
                        spannableString.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View view) {
                                getActivity().startActivity(new Intent(getActivity(), XxCommonWebActivity.class).putExtra("url", secondUrl));
                            }
                        }, end - secondLinkDelimiter.length(), end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // This is returned even if both passes failed, in which case the message shows as plain
        // text.
        return spannableString;
    }

    /**
     * Argument order differs from the pairs used elsewhere: secondUrl comes before
     * secondLinkDelimiter.
     */
    public void setData(String title, String message, String firstLinkDelimiter,String firstUrl,String secondUrl,String secondLinkDelimiter) {
        this.title = title;
        this.message = message;
        this.firstLinkDelimiter = firstLinkDelimiter;
        this.firstUrl = firstUrl;
        this.secondUrl = secondUrl;
        this.secondLinkDelimiter = secondLinkDelimiter;
    }

    @Override
    public void onClick(View v) {
        if (v == agreeButton) {
            // The preference is written before the callback runs, so the callback already sees the
            // stored agreement.
            SpHelper.putPref(activity, "INSTALL_TREATY", "install");
            if (callBack!=null) {
                callBack.agreeClick();
            }
            dismissAllowingStateLoss();
        } else if (v == disagreeButton) {
            // The activity is finished and System.exit(0) ends the process, so nothing after this
            // branch runs.
            activity.finish();
            System.exit(0);
        }
    }

    @Override
    public String getLayoutName() {
        return "xinxin_dialog_agreement";
    }
}
