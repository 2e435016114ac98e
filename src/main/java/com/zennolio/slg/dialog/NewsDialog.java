/*
 * Shows a full-screen dialog with three radio tabs that swap child fragments inside one container.
 * onCreate builds the fragment list, and initView wires the RadioGroup and checks the notice tab,
 * which fires onCheckedChanged. onCheckedChanged maps the checked id to an index into the list and
 * calls switchFragment with the fragment shown so far. Each fragment is added on its first
 * selection and after that only hidden or shown, so it is never recreated while the dialog lives.
 */
package com.zennolio.slg.dialog;

import android.app.Fragment;
import android.app.FragmentManager;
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
import com.zennolio.slg.fragment.NewsFragment;
import com.zennolio.slg.fragment.NoticeFragment;
import com.zennolio.slg.fragment.StrategyFragment;
import com.zennolio.slg.widget.UnderLineRadioBtn;

import java.util.ArrayList;
import java.util.List;

public class NewsDialog extends CompatDialogFragment implements
		RadioGroup.OnCheckedChangeListener {
	private TextView titleView;
	private ImageView closeView;
	private FrameLayout contentLayout;
	private RadioGroup tabGroup;
	private UnderLineRadioBtn noticeButton, activityButton, strategyButton;

	/**
	 * Index into fragments: 0 is the notice tab, 1 the rb_activity tab (NewsFragment) and 2 the
	 * strategy tab.
	 */
	private int selectedIndex;
	private List<Fragment> fragments;
	/**
	 * Null until the first switch, which is why switchFragment allows a null from.
	 */
	private Fragment currentFragment;

	@Override
	public String getLayoutName() {
		return "slg_xinxin_dialog_news";
	}

	@Override
	public void initView(View rootView) {
		// dialog 动画
		getDialog().getWindow().setWindowAnimations(
				XxUtils.addRInfo("style", "slg_xinxin_dialogWindowAnim"));
		titleView = (TextView) rootView
				.findViewById(XxUtils.addRInfo("id",
						"xinxin_tv_top_title_slg"));
		titleView.setText("新闻公告");

		closeView = (ImageView) rootView.findViewById(XxUtils.addRInfo("id",
				"xinxin_iv_close_dia"));
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAllowingStateLoss();
			}
		});
		contentLayout = (FrameLayout) rootView.findViewById(XxUtils.addRInfo(
				"id", "xinxin_fl_gift_content"));
		strategyButton = (UnderLineRadioBtn) rootView
				.findViewById(XxUtils.addRInfo("id", "rb_strategy"));
		activityButton = (UnderLineRadioBtn) rootView
				.findViewById(XxUtils.addRInfo("id", "rb_activity"));
		noticeButton = (UnderLineRadioBtn) rootView
				.findViewById(XxUtils.addRInfo("id", "rb_notice"));
		tabGroup = (RadioGroup) rootView.findViewById(XxUtils.addRInfo("id",
				"rg"));
		// The listener is set before the notice tab is checked; checking it then fires the
		// listener and shows the first fragment.
		tabGroup.setOnCheckedChangeListener(this);
		noticeButton.setChecked(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initFragments();
	}

	/**
	 * 切换碎片，隐藏当前碎片，未添加过的碎片将被添加，已添加过的碎片将被显示
	 *
	 * @param from 是当前显示的碎片
	 * @param to   是将要使用的碎片
	 */
	private void switchFragment(Fragment from, Fragment to) {
		// Selecting the fragment already shown does nothing.
		if (from != to) {
			currentFragment = to;
			FragmentManager fm = getChildFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// A fragment not yet added is added to the container; one already added is shown
			// again, keeping its state.
			if (!to.isAdded()) { // 先判断是否被add过
				if (from != null) {
					ft.hide(from); // 隐藏当前的fragment，add下一个到Activity中
				}
				if (to != null) {
					ft.add(
							XxUtils.addRInfo("id", "xinxin_fl_gift_content"), to)
							.commitAllowingStateLoss();
				}
			} else {
				if (from != null) {
					ft.hide(from); // 隐藏当前的fragment，show下一个
				}
				if (to != null) {
					ft.show(to).commitAllowingStateLoss();
				}
			}
		}
	}

	private Fragment getSelectedFragment() {
		// Throws if fragments has not been built by onCreate yet.
		return fragments.get(selectedIndex);
	}

	/**
	 * The order of the adds must match the indices set in onCheckedChanged.
	 */
	private void initFragments() {
		fragments = new ArrayList<>();
		fragments.add(new NoticeFragment());
		fragments.add(new NewsFragment());
		fragments.add(new StrategyFragment());
	}

	@Override
	public void onStart() {
		super.onStart();
		DisplayMetrics outMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(outMetrics);
		if (getDialog() != null && getDialog().getWindow() != null) {
			// Both branches request MATCH_PARENT, so the dialog fills the window in either
			// orientation.
			if (outMetrics.widthPixels > outMetrics.heightPixels) {
				getDialog().getWindow().setLayout(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			} else {
				getDialog().getWindow().setLayout(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// An unmatched id keeps the previous index; if that fragment is already current,
		// switchFragment does nothing.
		if (checkedId == XxUtils.addRInfo("id", "rb_notice")) {
			selectedIndex = 0;
		} else if (checkedId == XxUtils.addRInfo("id", "rb_activity")) {
			selectedIndex = 1;
		} else if (checkedId == XxUtils.addRInfo("id", "rb_strategy")) {
			selectedIndex = 2;
		}
		switchFragment(currentFragment, getSelectedFragment());
	}
}
