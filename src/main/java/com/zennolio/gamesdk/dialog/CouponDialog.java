/*
 * Shows two coupon tabs as child fragments, a coupon selector and a coupon center, switched by a
 * radio group. onCreate runs before the view exists; it reads the pay flag and price, creates the
 * children or finds them again after recreation, and hooks up the selector's callback. initView
 * then checks the selector tab, and onCheckedChanged hides the center fragment, which needs the
 * fragments from onCreate. When a coupon is chosen, the selector's callback posts a PayCouponEvent
 * and closes the dialog.
 */
package com.zennolio.gamesdk.dialog;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zennolio.gamesdk.callback.CouponCallback;
import com.zennolio.gamesdk.coupon.CouponCenterFragment;
import com.zennolio.gamesdk.coupon.SelectCouponFragment;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.mobile.eventbus.PayCouponEvent;
import de.greenrobot.event.EventBus;

public class CouponDialog extends CompatDialogFragment
implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private RadioGroup giftGroup;
	private CouponCenterFragment couponCenterFragment;
	private SelectCouponFragment selectCouponFragment;
	private RadioButton giftRadio;
	private RadioButton caseRadio;
	private ImageView closeButton;
	/**
	 * fromPay and payPrice come from the "isFromPay" and "payPrice" arguments and default to false
	 * and 0 when there are none.
	 */
	private boolean fromPay;
	private float payPrice;

	@Override
	public String getLayoutName() {
		return "xinxin_dialog_coupon";
	}

	@Override
	public void initView(View view) {
		giftGroup = view.findViewById(XxUtils.addRInfo("id", "xinxin_rg_select_gift"));
		giftGroup.setOnCheckedChangeListener(this);
		giftRadio = view.findViewById(XxUtils.addRInfo("id", "xinxin_rb_select_gift"));
		// The listener is set first, so this call fires onCheckedChanged. That shows
		// selectCouponFragment and hides the other one.
		giftRadio.setChecked(true);
		caseRadio = view.findViewById(XxUtils.addRInfo("id", "xinxin_rb_select_case_number"));
		closeButton = view.findViewById(XxUtils.addRInfo("id", "xinxin_iv_close_dia"));
		closeButton.setOnClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupFragments(savedInstanceState);
	}

	private void setupFragments(Bundle bundle) {
		if (getArguments() != null) {
			fromPay = getArguments().getBoolean("isFromPay");
			payPrice = getArguments().getFloat("payPrice");
		}
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		if (bundle != null) {
			// After recreation the child manager restores both fragments, so they are found by the
			// same tags used when they were added.
			selectCouponFragment = (SelectCouponFragment) getChildFragmentManager().findFragmentByTag("xxGiftBagFragment");
			couponCenterFragment = (CouponCenterFragment) getChildFragmentManager().findFragmentByTag("xxNumberCaseFrgment");
		} else {
			selectCouponFragment = new SelectCouponFragment();
			couponCenterFragment = new CouponCenterFragment();
			// Both fragments share one container, and onCheckedChanged decides which of them
			// shows.
			transaction.add(XxUtils.addRInfo("id", "xinxin_fl_gift_content"), selectCouponFragment, "xxGiftBagFragment");
			transaction.add(XxUtils.addRInfo("id", "xinxin_fl_gift_content"), couponCenterFragment, "xxNumberCaseFrgment");
		}
		Bundle args = new Bundle();
		args.putBoolean("isFromPay", fromPay);
		args.putFloat("payPrice", payPrice);
		selectCouponFragment.setArguments(args);
		// The callback is set on both paths, so a restored selector gets one too.
		selectCouponFragment.setCallback(new CouponCallback() {
			@Override
			public void finish(String code, float price) {
				// The event takes the price first, then the code.
				EventBus.getDefault().post(new PayCouponEvent(price, code));
				dismissAllowingStateLoss();
			}
		});
		// On the restore path nothing was added, so this commit is empty.
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		// Any other checked id, including the -1 sent when the selection is cleared, changes
		// nothing.
		if (checkedId == giftRadio.getId()) {
			transaction.hide(couponCenterFragment);
			transaction.show(selectCouponFragment);
			transaction.commitAllowingStateLoss();
		} else if (checkedId == caseRadio.getId()) {
			transaction.show(couponCenterFragment);
			transaction.hide(selectCouponFragment);
			transaction.commitAllowingStateLoss();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == closeButton) {
			// Goes through CompatDialogFragment.dismiss, which uses a state-loss dismiss when the
			// fragment manager has already saved its state.
			dismiss();
		}
	}
}
