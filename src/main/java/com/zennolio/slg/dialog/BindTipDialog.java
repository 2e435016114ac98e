/*
 * A dialog fragment whose buttons, by their labels, offer to bind later, bind now or verify a real
 * name; setParams supplies its title, body text, button visibility and click handlers. initView
 * reads the stored fields when the view is built, so setParams has to be called before the dialog
 * is shown. onStart then sizes the window from the shorter screen side.
 */
package com.zennolio.slg.dialog;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zennolio.gamesdk.dialog.BaseDialogFragment;
import com.zennolio.gamesdk.utils.XxUtils;

public class BindTipDialog extends BaseDialogFragment {
    private String title;
    private String content;
    private TextView titleView;
    private TextView contentView;
    private TextView laterView;
    private TextView bindView;
    private TextView realNameView;
    /**
     * The show flags default to false, and initView only ever switches a button to VISIBLE, so a
     * false flag leaves that button as the layout defines it.
     */
    private boolean showLater = false;
    private boolean showBind = false;
    private boolean showRealName = false;
    /**
     * Defaults to true, which centers the body text; when false the text is left-aligned and
     * vertically centered.
     */
    private boolean contentCentered = true;

    @Override
    public void initView(View rootView) {
        titleView=rootView.findViewById(XxUtils.addRInfo(getActivity(),"id","xinxin_tv_dialog_title"));
        titleView.setText(title);
        contentView=rootView.findViewById(XxUtils.addRInfo(getActivity(),"id","xinxin_tv_dialog_content"));
        contentView.setText(content);
        if(contentCentered){
            contentView.setGravity(Gravity.CENTER);
        }else {
            contentView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
        laterView=rootView.findViewById(XxUtils.addRInfo(getActivity(),"id","xinxin_tv_dialog_lift"));
        laterView.setText("稍后绑定");
        // A null listener leaves the button without a click handler; the same holds for the other
        // two buttons.
        if(laterClickListener!=null){
            laterView.setOnClickListener(laterClickListener);
        }
        realNameView=rootView.findViewById(XxUtils.addRInfo(getActivity(),"id","xinxin_tv_dialog_right"));
        realNameView.setText("实名认证");
        if(realNameClickListener!=null){
            realNameView.setOnClickListener(realNameClickListener);
        }
        bindView=rootView.findViewById(XxUtils.addRInfo(getActivity(),"id","xinxin_tv_dialog_center"));
        if(bindClickListener!=null){
            bindView.setOnClickListener(bindClickListener);
        }
        bindView.setText("立即绑定");

        if(showLater){
            laterView.setVisibility(View.VISIBLE);
        }
        if(showBind){
            bindView.setVisibility(View.VISIBLE);
        }
        if(showRealName){
            realNameView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * These listeners are held here until initView attaches them to the three buttons.
     */
    private View.OnClickListener laterClickListener;
    private View.OnClickListener bindClickListener;
    private View.OnClickListener realNameClickListener;


    /**
     * Only stores values and touches no views, so calling it after initView has run does not
     * update what is on screen.
     */
    public void setParams(String title, String content ,boolean showLater, boolean showBind, boolean showRealName, View.OnClickListener laterClick, View.OnClickListener bindClick,View.OnClickListener realNameClick) {
        this.title=title;
        this.content=content;
        this.showLater=showLater;
        this.showBind=showBind;
        this.showRealName=showRealName;
        this.laterClickListener=laterClick;
        this.bindClickListener=bindClick;
        this.realNameClickListener=realNameClick;
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (getDialog() !=null && getDialog().getWindow() != null) {
            // The window size comes from the shorter screen side: a 1920x1080 landscape screen
            // uses 1080 and gives 810 by 540, and a 1080x1920 portrait screen gives the same 810
            // by 540.
            if( dm.widthPixels > dm.heightPixels) {
                getDialog().getWindow().setLayout((int)(dm.heightPixels * 0.75), (int) (dm.heightPixels * 0.5));
            }else {
                getDialog().getWindow().setLayout((int)(dm.widthPixels * 0.75), (int) (dm.widthPixels * 0.5));
            }
        }
    }

    @Override
    public String getLayoutName() {
        return "slg_xinxin_dialog_commom_white";
    }
}
