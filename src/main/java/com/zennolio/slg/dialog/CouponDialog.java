/*
 * A full-screen coupon dialog that hosts CouponFragment and CouponCenterFragment in one container
 * and switches between them with a two-button RadioGroup. onCreate builds or recovers the two
 * child fragments and passes on the isFromPay and payPrice arguments. initView then wires the tabs
 * and checks the first one, which shows CouponFragment. Picking a coupon posts a PayCouponEvent on
 * the default EventBus and closes the dialog.
 */
package com.zennolio.slg.dialog;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zennolio.gamesdk.dialog.CompatDialogFragment;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.mobile.eventbus.PayCouponEvent;
import de.greenrobot.event.EventBus;
import com.zennolio.slg.fragment.CouponFragment;
import com.zennolio.slg.fragment.CouponCenterFragment;
import com.zennolio.slg.callback.CouponSelectListener;
import com.zennolio.slg.widget.UnderLineRadioBtn;

public class CouponDialog extends CompatDialogFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private TextView titleView;
    private ImageView closeIcon;
    private RadioGroup radioGroup;
    private UnderLineRadioBtn uncollectedBtn;
    private UnderLineRadioBtn collectedBtn;
    private CouponFragment couponFragment;
    private CouponCenterFragment couponCenterFragment;
    /**
     * Copied from the isFromPay and payPrice arguments and handed on to CouponFragment; they stay
     * false and 0 when no arguments are set.
     */
    private boolean fromPay;
    private float payPrice;

    @Override
    public void initView(View rootView) {
        getDialog().getWindow().setWindowAnimations(XxUtils.addRInfo("style", "slg_xinxin_dialogWindowAnim"));
        titleView=rootView.findViewById(XxUtils.addRInfo("id","xinxin_tv_top_title_slg"));
        titleView.setText("代金券");
        closeIcon=rootView.findViewById(XxUtils.addRInfo("id","xinxin_iv_close_dia"));
        closeIcon.setOnClickListener(this);
        uncollectedBtn=rootView.findViewById(XxUtils.addRInfo("id","rb_uncollected"));
        collectedBtn=rootView.findViewById(XxUtils.addRInfo("id","rb_collected"));
        radioGroup=rootView.findViewById(XxUtils.addRInfo("id","rg"));
        // The listener is attached before setChecked, so the initial check runs onCheckedChanged
        // and hides CouponCenterFragment. Both fragments were added to the same container and
        // would otherwise be shown together.
        radioGroup.setOnCheckedChangeListener(this);
        uncollectedBtn.setChecked(true);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupFragments(savedInstanceState);
    }

    private void setupFragments(Bundle savedInstanceState) {
        if (getArguments() != null) {
            fromPay=getArguments().getBoolean("isFromPay");
            payPrice=getArguments().getFloat("payPrice");
        }
        FragmentTransaction tx = getChildFragmentManager().beginTransaction();
        // After a restore, the child fragment manager has already re-added both fragments, so they
        // are looked up by the tags used when they were added instead of being created again.
        if (savedInstanceState != null) {
            couponFragment = (CouponFragment)
                    getChildFragmentManager().findFragmentByTag("xxGiftBagFragment");
            couponCenterFragment = (CouponCenterFragment)
                    getChildFragmentManager().findFragmentByTag("xxNumberCaseFrgment");

        } else {
            couponFragment = new CouponFragment();
            couponCenterFragment = new CouponCenterFragment();

            tx.add(XxUtils.addRInfo("id","xinxin_fl_gift_content"), couponFragment, "xxGiftBagFragment");
            tx.add(XxUtils.addRInfo("id","xinxin_fl_gift_content"), couponCenterFragment, "xxNumberCaseFrgment");

        }
        // The arguments and the select listener are applied in both branches, so a restored
        // CouponFragment gets them again as well.
        Bundle bundle=new Bundle();
        bundle.putBoolean("isFromPay",fromPay);
        bundle.putFloat("payPrice",payPrice);
        couponFragment.setArguments(bundle);
        couponFragment.setOnCouponSelectListener(new CouponSelectListener() {
            @Override
            public void onCouponSelected(String couponCode, float privilegedPrice) {
                // The chosen coupon code and reduced price go out as a PayCouponEvent to any
                // EventBus subscriber, and the dialog closes right after.
                EventBus.getDefault().post(new PayCouponEvent(privilegedPrice,couponCode));
                dismissAllowingStateLoss();
            }
        });
        // commitAllowingStateLoss keeps the commit from throwing if state was already saved; the
        // two adds in the new-instance branch take effect through this single commit.
        tx.commitAllowingStateLoss();
    }


    @Override
    public void onClick(View v) {
        if(v==closeIcon){
            dismissAllowingStateLoss();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (getDialog() !=null && getDialog().getWindow() != null) {
            // Both branches request MATCH_PARENT in each direction, so the dialog fills the window
            // in either orientation.
            if( dm.widthPixels > dm.heightPixels) {
                getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }else {
                getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }


    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        FragmentTransaction tx = getChildFragmentManager().beginTransaction();
        // The checked id is compared against the two buttons, and an id matching neither leaves
        // the fragments as they are.
        if (i == uncollectedBtn.getId()) {
            tx.hide(couponCenterFragment);
            tx.show(couponFragment);
            tx.commitAllowingStateLoss();
        }else if (i == collectedBtn.getId()) {
            tx.show(couponCenterFragment);
            tx.hide(couponFragment);
            tx.commitAllowingStateLoss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public String getLayoutName() {
        return "slg_xinxin_dialog_coupon";
    }
}
