/*
 * Builds the account center from the current user, the saved login config and GlobalState.uiStyle,
 * then routes clicks to sub-dialogs, a web page or a logout request. initView registers the dialog
 * on EventBus, binds the views that every style shares, binds the views for the current style, and
 * reads the stored login config that the web entry later uses. onClick finds the tapped control by
 * comparing view references. The EventBus registration made in initView is released in
 * onDestroyView, so the onEvent handlers can close the dialog only while its view exists.
 */
package com.zennolio.gamesdk.dialog;

import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolio.game.sdk.SdkCore;
import com.zennolio.gamesdk.activity.XxCommonWebActivity;
import com.zennolio.gamesdk.activity.XxDialogWebActivity;
import com.zennolio.gamesdk.callback.LogOutListern;
import com.zennolio.gamesdk.callback.UnLoginServiceCallback;
import com.zennolio.gamesdk.utils.AppUtils;
import com.zennolio.gamesdk.net.model.LoginConfigBean;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.toast.ToastUtil;
import com.zennolio.gamesdk.utils.ConfigCache;
import com.zennolio.gamesdk.utils.JsonUtils;
import com.zennolio.gamesdk.utils.LogoutHelper;
import com.zennolio.gamesdk.utils.SpHelper;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.logreport.LogReportUtils;
import com.zennolio.mobile.eventbus.AccountUpgradeEvent;
import com.zennolio.mobile.eventbus.ChangePasswordEvent;
import de.greenrobot.event.EventBus;
import com.xx.commom.glide.c_2;

/**
 * Account center dialog whose views depend on the UI style in GlobalState.uiStyle. It closes itself
 * when the user logs out, changes the password or upgrades the account.
 */
public class AccountCenterDialog extends CompatDialogFragment
implements View.OnClickListener {
	private TextView userNameView;
	private TextView userIdView;
	private TextView versionView;
	private ImageView closeButton;
	private View accountView;
	private View giftView;
	private View serviceView;
	/**
	 * logoutView, webView, userIdView and versionView are bound only for their own style and stay
	 * null otherwise; onClick compares by reference, so a null field never matches a tapped view.
	 */
	private View logoutView;
	private View webView;
	/**
	 * Stays null when the INITLOGINDATA preference is empty, and then the web entry opens with an
	 * empty URL.
	 */
	private LoginConfigBean.DataBean loginConfig;
	private LinearLayout redPacketLayout;
	private ImageView redPacketImage;

	@Override
	public String getLayoutName() {
		return "xinxin_dialog_account_center";
	}

	@Override
	public void initView(View view) {
		// Paired with the unregister in onDestroyView; while registered, the onEvent methods below
		// dismiss the dialog.
		EventBus.getDefault().register(this);
		this.closeButton = (ImageView)view.findViewById(XxUtils.addRInfo("id", "xinxin_iv_close_dia"));
		this.closeButton.setOnClickListener(this);
		this.userNameView = (TextView)view.findViewById(XxUtils.addRInfo("id", "xinxin_user_name"));
		// Both stay empty unless a user exists with a non-blank username, so a user with an ID but
		// no name shows "UID:" followed by nothing in the ui_mori style.
		String userName = "";
		String userId = "";
		if(SdkCore.getInstance().getUser() != null && !TextUtils.isEmpty(SdkCore.getInstance().getUser().getUsername())) {
			userName = SdkCore.getInstance().getUser().getUsername();
			userId = SdkCore.getInstance().getUser().getUserID() + "";
		}

		this.accountView = view.findViewById(XxUtils.addRInfo("id", "xinxin_account"));
		this.giftView = view.findViewById(XxUtils.addRInfo("id", "xinxin_gift"));
		this.serviceView = view.findViewById(XxUtils.addRInfo("id", "xinxin_kefu"));
		this.accountView.setOnClickListener(this);
		this.giftView.setOnClickListener(this);
		this.serviceView.setOnClickListener(this);
		// A string switch throws NullPointerException on a null value, so GlobalState.uiStyle must be
		// set before this dialog is shown.
		switch(GlobalState.uiStyle) {
			case "ui_maoxian":
				this.webView = view.findViewById(XxUtils.addRInfo("id", "xinxin_web"));
				this.webView.setOnClickListener(this);
				this.userNameView.setText("账号:" + userName);
				break;
			case "ui_mori":
				this.logoutView = view.findViewById(XxUtils.addRInfo("id", "xinxin_logout"));
				this.logoutView.setOnClickListener(this);
				this.userIdView = (TextView)view.findViewById(XxUtils.addRInfo("id", "xinxin_user_id"));
				this.versionView = (TextView)view.findViewById(XxUtils.addRInfo("id", "xinxin_tv_version"));
				this.userNameView.setText(userName);
				this.userIdView.setText("UID:" + userId);
				this.versionView.setText("版本:" + GlobalState.sdkVersion);
				break;
			default:
				break;
		}

		// An empty string means no config was saved, and loginConfig then keeps its previous
		// value, null on first creation.
		String loginData = (String)SpHelper.getPref(this.activity, "INITLOGINDATA", "");
		if(!TextUtils.isEmpty(loginData)) {
			this.loginConfig = (LoginConfigBean.DataBean)JsonUtils.fromJson(loginData, LoginConfigBean.DataBean.class);
		}

		// Runs after loginConfig is loaded; only ui_gaoda gets the red-packet entry.
		switch(GlobalState.uiStyle) {
			case "ui_gaoda":
				showRedPacket(view);
				break;
		}
	}

	/**
	 * Shows the red-packet entry only when the red-packet event is on. Otherwise the layout keeps its
	 * default visibility and has no click listener.
	 */
	private void showRedPacket(View view) {
		if (!ConfigCache.getInstance().isRedPacketEventOn())
			return;
		redPacketLayout = view.findViewById(XxUtils.addRInfo("id", "xinxin_hongbao"));
		redPacketLayout.setVisibility(View.VISIBLE);
		redPacketImage = view.findViewById(XxUtils.addRInfo("id", "xinxin_iv_hongbao"));
		c_2.a(activity)
				.a(ConfigCache.getInstance().getLoginConfig().getEventInfo().getIcon())
				.a(XxUtils.addRInfo("drawable", "xinxin_redpacket_icon"))
				.a(com.xx.commom.glide.load.engine.j.d)
				.a(redPacketImage);
		redPacketLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The event page opens only when game user info is stored; otherwise a toast is
				// shown and nothing opens.
				String user = (String) SpHelper.getPref(activity, "game_usr_info", "");
				if (TextUtils.isEmpty(user)) {
					ToastUtil.show(activity, "请先进入游戏");
				} else {
					// The event address is read from ConfigCache at tap time, not when the entry
					// was bound.
					XxDialogWebActivity.start(activity, ConfigCache.getInstance().getLoginConfig().getEventInfo().getAddress());
				}
			}
		});
	}

	public void onClick(View view) {
		if(view == this.serviceView) {
			LogReportUtils.getInstance().sendEvent("530");
			// Uses the activity's fragment manager, while the account entry uses this fragment's
			// manager.
			new ContactCustomerDialog().show(this.activity.getFragmentManager(), "XxContactCustomerServicesDialog");
		}
		else if(view == this.accountView) {
			LogReportUtils.getInstance().sendEvent("190");
			UserCenterDialog userCenterDialog = new UserCenterDialog();
			// A logout inside the user center also closes this dialog.
			userCenterDialog.setLogOutListener(new LogOutListern() {
				public void logOut() {
					AccountCenterDialog.this.dismissAllowingStateLoss();
				}
			});
			userCenterDialog.show(this.getFragmentManager(), "XxUserCenterDialog");
		}
		else if(view == this.giftView) {
			LogReportUtils.getInstance().sendEvent("400");
			GiftBagDialog giftBagDialog = new GiftBagDialog();
			if(!giftBagDialog.isAdded() && !giftBagDialog.isVisible() && !giftBagDialog.isRemoving() && giftBagDialog.getTag() == null) {
				// Added through a transaction committed with state loss allowed, so it is attached
				// even after the activity has saved its state.
				FragmentTransaction transaction = this.activity.getFragmentManager().beginTransaction();
				transaction.add(giftBagDialog, "xxGiftBagDialog");
				transaction.commitAllowingStateLoss();
			}
		}
		else if(view == this.closeButton) {
			this.dismissAllowingStateLoss();
		}
		else if(view == this.webView) {
			// A null loginConfig becomes an empty URL, which openWebUrl rejects with a toast.
			String url = this.loginConfig == null ? "" : this.loginConfig.getOfficialUrl();
			this.openWebUrl(url);
		}
		else if(view == this.logoutView) {
			// When offline, only the toast is shown: no event is logged and no request is sent.
			if(!AppUtils.isNetworkAvailable(this.activity)) {
				ToastUtil.show(this.activity, "网络错误");
				return;
			}

			LogReportUtils.getInstance().sendEvent("370");
			LogoutHelper.requestLogout(this.activity, new UnLoginServiceCallback() {
				public void onNext() {
					// On success the logout is reported through dispatchError with code 8, the
					// isautologin preference is set to false, and the dialog closes.
					SdkCore.getInstance().dispatchError(8, "logout success");
					SpHelper.putPref(AccountCenterDialog.this.activity, "isautologin", false);
					AccountCenterDialog.this.dismissAllowingStateLoss();
				}

				public void onError(int code, String msg) {
					// On failure the server message is shown and the dialog stays open.
					ToastUtil.show(AccountCenterDialog.this.activity, msg);
				}
			});
		}
	}

	private void openWebUrl(String url) {
		// Logged before the URL check, so taps with an empty URL are counted too.
		LogReportUtils.getInstance().sendEvent("380");
		if(TextUtils.isEmpty(url)) {
			ToastUtil.show(this.activity, "地址为空");
			return;
		}

		this.activity.startActivity(new Intent(this.activity, XxCommonWebActivity.class)
				.putExtra("url", url)
				.putExtra("action", "390"));
	}

	public void onDestroy() {
		super.onDestroy();
	}

	public void onDestroyView() {
		super.onDestroyView();
		// Undoes the register call in initView.
		EventBus.getDefault().unregister(this);
	}

	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	/**
	 * Both events close the dialog without a state check, so they are safe to handle after state
	 * is saved.
	 */
	public void onEvent(ChangePasswordEvent e) {
		dismissAllowingStateLoss();
	}

	public void onEvent(AccountUpgradeEvent e) {
		dismissAllowingStateLoss();
	}

}
