/*
 * Hosts the gift centre as a dialog with two tabs over one FrameLayout: a gift list and a
 * gift-code entry page. Both child fragments are added once in onCreate and then toggled with hide
 * and show as the radio selection changes, so each keeps its state while hidden. On re-creation
 * the children are looked up by tag instead of being added again.
 */
package com.zennolio.gamesdk.dialog;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.logreport.LogReportUtils;

public class GiftBagDialog extends CompatDialogFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private RadioGroup giftTypeGroup;
    private RadioButton giftRadio;
    private RadioButton caseRadio;
    private ImageView closeButton;

    private FrameLayout contentLayout;
    private GiftBagListFragment giftBagFragment;
    private GiftCodeFragment caseNumberFragment;


    @Override
    public void initView(View view) {
        giftTypeGroup = view.findViewById(XxUtils.addRInfo("id", "xinxin_rg_select_gift"));
        // The listener is attached before the gift tab is checked, so if checking changes the
        // selection onCheckedChanged runs and hides the code page; caseRadio is still unassigned
        // at that point, which the gift branch never touches.
        giftTypeGroup.setOnCheckedChangeListener(this);
        giftRadio = view.findViewById(XxUtils.addRInfo("id", "xinxin_rb_select_gift"));
        giftRadio.setChecked(true);
        caseRadio = view.findViewById(XxUtils.addRInfo("id", "xinxin_rb_select_case_number"));
        closeButton = view.findViewById(XxUtils.addRInfo("id", "xinxin_iv_close_dia"));
        closeButton.setOnClickListener(this);
        contentLayout = view.findViewById(XxUtils.addRInfo("id", "xinxin_fl_gift_content"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addFragments(savedInstanceState);
    }

    private void addFragments(Bundle savedInstanceState) {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // After re-creation the framework has already restored both children, so adding new ones
        // would stack duplicates in the same container; the tags link the two paths.
        if (savedInstanceState != null) {
            giftBagFragment = (GiftBagListFragment) getChildFragmentManager().findFragmentByTag("xxGiftBagFragment");
            caseNumberFragment = (GiftCodeFragment) getChildFragmentManager().findFragmentByTag("xxNumberCaseFrgment");
        } else {
            giftBagFragment = new GiftBagListFragment();
            caseNumberFragment = new GiftCodeFragment();
            fragmentTransaction.add(XxUtils.addRInfo("id", "xinxin_fl_gift_content"), giftBagFragment, "xxGiftBagFragment");
            fragmentTransaction.add(XxUtils.addRInfo("id", "xinxin_fl_gift_content"), caseNumberFragment, "xxNumberCaseFrgment");
        }
        fragmentTransaction.commitAllowingStateLoss();
    }


    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (id == giftRadio.getId()) {
            fragmentTransaction.hide(caseNumberFragment);
            fragmentTransaction.show(giftBagFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else if (id == caseRadio.getId()) {
            LogReportUtils.getInstance().sendEvent("440");
            //输入兑换码
            fragmentTransaction.show(caseNumberFragment);
            fragmentTransaction.hide(giftBagFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the close icon is wired to this listener, and the check keeps any other view from
        // dismissing.
        if (view == closeButton)
            dismissAllowingStateLoss();
    }

    @Override
    public String getLayoutName() {
        return "xinxin_dialog_gift_bag";
    }
}
