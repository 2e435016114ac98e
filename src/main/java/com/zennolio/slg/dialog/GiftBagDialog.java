/*
 * Shows a gift dialog with two tabs whose child fragments share one container and are switched by
 * hiding and showing. onCreate either creates and adds both fragments or finds them again by tag
 * after a restore. initView then checks the first tab, and the tab listener makes the gift list
 * visible. The dialog is registered on the default EventBus from initView to onDestroyView, and
 * while registered it closes itself when it gets a close-tagged event.
 */
package com.zennolio.slg.dialog;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zennolio.gamesdk.dialog.CompatDialogFragment;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.mobile.eventbus.EventString;
import de.greenrobot.event.EventBus;
import com.zennolio.slg.fragment.GiftListFragment;
import com.zennolio.slg.fragment.MyGiftFragment;
import com.zennolio.slg.widget.UnderLineRadioBtn;

public class GiftBagDialog extends CompatDialogFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private ImageView closeImage;
    private RadioGroup tabGroup;
    private FrameLayout contentLayout;
    private UnderLineRadioBtn uncollectedRadio, collectedRadio;
    /**
     * Set by initFragments in onCreate; onCheckedChanged needs both fragments to be non-null.
     */
    private GiftListFragment giftBagFragment;
    private MyGiftFragment numberCaseFragment;
    private TextView titleView;

    @Override
    public void initView(View view) {
        getDialog().getWindow().setWindowAnimations(XxUtils.addRInfo("style", "slg_xinxin_dialogWindowAnim"));
        titleView = (TextView) view.findViewById(XxUtils.addRInfo("id", "xinxin_tv_top_title_slg"));
        titleView.setText("领取礼包");
        closeImage = (ImageView) view.findViewById(XxUtils.addRInfo("id", "xinxin_iv_close_dia"));
        closeImage.setOnClickListener(this);
        contentLayout = (FrameLayout) view.findViewById(XxUtils.addRInfo("id", "xinxin_fl_gift_content"));
        uncollectedRadio = (UnderLineRadioBtn) view.findViewById(XxUtils.addRInfo("id", "rb_uncollected"));
        collectedRadio = (UnderLineRadioBtn) view.findViewById(XxUtils.addRInfo("id", "rb_collected"));
        tabGroup = (RadioGroup) view.findViewById(XxUtils.addRInfo("id", "rg"));
        // The listener must be attached before the first tab is checked, because checking it is
        // what first shows the gift list.
        tabGroup.setOnCheckedChangeListener(this);
        uncollectedRadio.setChecked(true);
        // Balanced by unregister in onDestroyView, so events are only received while the view
        // exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFragments(savedInstanceState);
    }

    private void initFragments(Bundle savedInstanceState) {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // On restore the child manager already holds both fragments, so they are found by the same
        // tags used in the add calls below. Renaming a tag in only one place would leave a field
        // null.
        if (savedInstanceState != null) {
            giftBagFragment = (GiftListFragment) getChildFragmentManager().findFragmentByTag("xxGiftBagFragment");
            numberCaseFragment = (MyGiftFragment) getChildFragmentManager().findFragmentByTag("xxNumberCaseFrgment");
        } else {
            giftBagFragment = new GiftListFragment();
            numberCaseFragment = new MyGiftFragment();
            fragmentTransaction.add(XxUtils.addRInfo("id", "xinxin_fl_gift_content"), giftBagFragment, "xxGiftBagFragment");
            fragmentTransaction.add(XxUtils.addRInfo("id", "xinxin_fl_gift_content"), numberCaseFragment, "xxNumberCaseFrgment");
        }
        // After a restore nothing was added, so this commits an empty transaction.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public String getLayoutName() {
        return "slg_xinxin_dialog_gift_bag";
    }

    @Override
    public void onClick(View v) {
        if (v == closeImage) {
            // Uses the state-loss variant, so closing still works when it happens after the host
            // has saved its state.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (getDialog() != null && getDialog().getWindow() != null) {
            if (dm.widthPixels > dm.heightPixels) {
                // Both branches give the same full-window size, whatever the orientation.
                getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Both fragments stay attached, and only their visibility changes, so each keeps its state
        // across tab switches. An id that matches neither tab leaves the transaction uncommitted.
        if (checkedId == uncollectedRadio.getId()) {
            transaction.hide(numberCaseFragment);
            transaction.show(giftBagFragment);
            transaction.commitAllowingStateLoss();
        } else if (checkedId == collectedRadio.getId()) {
            transaction.show(numberCaseFragment);
            transaction.hide(giftBagFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * greenrobot EventBus calls methods named onEventMainThread on the main thread for each posted
     * EventString. Only the close tag has an effect, and null events or other tags are ignored.
     */
    public void onEventMainThread(EventString eventString) {
        if (eventString != null) {
            if ("event_gift_dialog_close".equals(eventString.getTag())) {
                dismissAllowingStateLoss();
            }
        }
    }
}
