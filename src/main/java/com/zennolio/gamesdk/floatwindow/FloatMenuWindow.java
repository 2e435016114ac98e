/*
 * A popup menu for the floating button. Its layout is chosen by uiStyle and side. ConfigCache
 * flags, read once at construction, decide which entries show. Each tap opens the matching dialog
 * or web page, closes the popup and posts state 10024 with false through FloatTouchListener. Every
 * dismissal sends 10025 with obj false to the handler, so the owner learns the popup closed.
 * Entries the config leaves out keep null fields. Because onClick compares by identity, those
 * fields never match a clicked view.
 */
package com.zennolio.gamesdk.floatwindow;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zennolio.game.sdk.flow.SdkFlowController;
import com.zennolio.gamesdk.activity.XxCommonWebActivity;
import com.zennolio.gamesdk.activity.XxDialogWebActivity;
import com.zennolio.gamesdk.callback.LogOutListern;
import com.zennolio.gamesdk.dialog.ContactCustomerDialog;
import com.zennolio.gamesdk.dialog.CouponDialog;
import com.zennolio.gamesdk.dialog.GiftBagDialog;
import com.zennolio.gamesdk.dialog.HideTipDialog;
import com.zennolio.gamesdk.dialog.UserCenterDialog;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.toast.ToastUtil;
import com.zennolio.gamesdk.utils.ConfigCache;
import com.zennolio.gamesdk.utils.SpHelper;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.logreport.LogReportUtils;
import de.greenrobot.event.EventBus;
import com.xx.commom.glide.c_2;
import com.xx.commom.glide.e.a.f;
import com.xx.commom.glide.f_2;
import com.xx.commom.glide.load.engine.j;

public class FloatMenuWindow extends PopupWindow implements View.OnClickListener, View.OnTouchListener {
    /**
     * These choose between the left and right layouts. FloatButtonController builds its main menu
     * with SIDE_LEFT and its sub menu with SIDE_RIGHT.
     */
    public static int SIDE_RIGHT = 1;
    public static int SIDE_LEFT = 0;
    public int side = SIDE_LEFT;

    private Context context;
    private Handler handler;

    private View contentView;
    private TextView accountButton;
    private TextView customerServiceButton;
    private TextView giftButton;
    private TextView couponButton;
    private TextView newsButton;
    private FrameLayout couponLayout;
    private TextView websiteButton;
    private ImageView redDot;
    private ImageView couponRedDot;
    private LinearLayout otherLayout;
    private TextView redPacketButton;
    private TextView hideButton;
    private TextView communityButton;

    private ImageButton anchorButton;

    /**
     * buildView runs here, so ConfigCache has to hold its config before construction.
     * FloatButtonController reuses each instance, so flag changes made later do not show until a
     * new window is built.
     */
    public FloatMenuWindow(Context context, Handler handler, ImageButton anchorButton, int side) {
        this.context = context;
        this.handler = handler;
        this.anchorButton = anchorButton;
        this.side = side;
        buildView();
    }

    private void buildView() {
        switch (GlobalState.uiStyle) {
            case "ui_sanguo":
                // Only the sanguo layouts have the news entry and the coupon frame, so only this
                // style sets up the coupon frame and its red dot.
                contentView = LayoutInflater.from(context).inflate(XxUtils.addRInfo("layout", side == SIDE_LEFT ? "slg_xinxin_floatview_left_bg" : "slg_xinxin_floatview_right_bg"), null, false);
                newsButton = (TextView) contentView.findViewById(XxUtils.addRInfo("id", "xinxin_tv_news"));
                newsButton.setOnClickListener(this);
                couponLayout = (FrameLayout) contentView.findViewById(XxUtils.addRInfo("id", "xinxin_fl_float_coupon"));
                couponRedDot = (ImageView) contentView.findViewById(XxUtils.addRInfo("id", "xinxin_red_dot_coupon"));
                if (ConfigCache.getInstance().getCouponOpen() == 1) {
                    couponLayout.setVisibility(View.VISIBLE);
                    if (ConfigCache.getInstance().getCouponDot() == 1) {
                        couponRedDot.setVisibility(View.VISIBLE);
                    } else {
                        couponRedDot.setVisibility(View.GONE);
                    }
                } else {
                    couponLayout.setVisibility(View.GONE);
                }
                break;
            default:
                contentView = LayoutInflater.from(context).inflate(XxUtils.addRInfo("layout", side == SIDE_LEFT ? "xinxin_floatview_left_bg" : "xinxin_floatview_right_bg"), null, false);
                break;
        }
        // The lookup runs for both styles. The null check lets a layout without this id skip the
        // coupon button.
        couponButton = (TextView) contentView.findViewById(XxUtils.addRInfo("id", "xinxin_rbtn_float_coupon"));
        if (ConfigCache.getInstance().getCouponOpen() == 1 && couponButton != null) {
            couponButton.setVisibility(View.VISIBLE);
            couponButton.setOnClickListener(this);
        }

        accountButton = (TextView) contentView.findViewById(XxUtils.addRInfo("id", "xinxin_tv_account"));
        customerServiceButton = (TextView) contentView.findViewById(XxUtils.addRInfo("id", "xinxin_tv_customer_service"));
        giftButton = (TextView) contentView.findViewById(XxUtils.addRInfo("id", "xinxin_rbtn_float_gif"));
        websiteButton = (TextView) contentView.findViewById(XxUtils.addRInfo("id", "xinxin_tv_official_website"));
        redDot = (ImageView) contentView.findViewById(XxUtils.addRInfo("id", "xinxin_red_dot"));
        otherLayout = (LinearLayout) contentView.findViewById(XxUtils.addRInfo("id", "ll_other"));
        hideButton = (TextView) contentView.findViewById(XxUtils.addRInfo("id", "xinxin_tv_float_hide"));

        // The hide entry shows only when getShowBuoy returns 1.
        if (ConfigCache.getInstance().getShowBuoy() != 1) {
            hideButton.setVisibility(View.GONE);
        }
        // The community view is looked up only when the club state is 1. Otherwise communityButton
        // stays null and never matches in onClick.
        if (ConfigCache.getInstance().getClubState() == 1) {
            communityButton = (TextView) contentView.findViewById(XxUtils.addRInfo("id", "xinxin_rbtn_float_quanzi"));
            communityButton.setVisibility(View.VISIBLE);
            communityButton.setOnClickListener(this);
        }

        this.setContentView(contentView);
        // otherLayout gets the touch handler that closes the popup when a touch lands to the right
        // of the anchor's left edge.
        otherLayout.setOnTouchListener(this);
        accountButton.setOnClickListener(this);
        customerServiceButton.setOnClickListener(this);
        giftButton.setOnClickListener(this);
        websiteButton.setOnClickListener(this);
        hideButton.setOnClickListener(this);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // This listener runs on every dismissal: a menu tap, a touch in otherLayout, or
        // FloatButtonController toggling the popup.
        this.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                // 监听子悬浮窗Dismiss
                Message message = handler.obtainMessage();
                message.what = 10025;
                message.obj = false;
                handler.sendMessage(message);
            }

        });
        // The account entry shows only when SdkFlowController reports the xinxin channel.
        if (SdkFlowController.getInstance().isXinxinChannel()) {
            accountButton.setVisibility(View.VISIBLE);
        } else {
            accountButton.setVisibility(View.GONE);
        }
        if (ConfigCache.getInstance().getRedTip() == 1) {
            redDot.setVisibility(View.VISIBLE);
        } else {
            redDot.setVisibility(View.GONE);
        }
        if (ConfigCache.getInstance().getSwitchOfficial() == 1) {
            websiteButton.setVisibility(View.VISIBLE);
        } else {
            websiteButton.setVisibility(View.GONE);
        }
        // The red-packet entry is set up last, and only when the red-packet event is on.
        initRedPacketButton();

        // Event "160" is reported each time a menu is built, not each time one is shown.
        LogReportUtils.getInstance().sendEvent("160");
    }

    /**
     * The icon comes from the event info's icon address, with xinxin_redpacket_icon passed as a
     * resource argument. The callback runs whenever the drawable is delivered.
     */
    private void initRedPacketButton() {
        if (ConfigCache.getInstance().isRedPacketEventOn()) {
            redPacketButton = (TextView) contentView.findViewById(XxUtils.addRInfo("id", "xinxin_tv_redpacket"));
            redPacketButton.setVisibility(View.VISIBLE);
            ((f_2) ((f_2) c_2.b(context)
                    .a(ConfigCache.getInstance().getLoginConfig().getEventInfo().getIcon())
                    .a(XxUtils.addRInfo("drawable", "xinxin_redpacket_icon")))
                    .a(j.d))
                    .a(new f<Drawable>() {
                        @Override
                        public void a(@NonNull Drawable drawable, @Nullable com.xx.commom.glide.e.b.b<? super Drawable> transition) {
                            // setCompoundDrawables draws a drawable only within the bounds already
                            // set on it, so the icon must be sized here to a 25dp square first.
                            drawable.setBounds(0, 0, XxUtils.dip2px(context, 25), XxUtils.dip2px(context, 25));
                            redPacketButton.setCompoundDrawables(null, drawable, null, null);
                        }
                    });
            redPacketButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == accountButton) {
            // 个人中心
            LogReportUtils.getInstance().sendEvent("190");

            // The sanguo style uses the dialogs from the slg package and every other style uses
            // the default ones. The same split applies to the service, gift and coupon branches.
            switch (GlobalState.uiStyle) {
                case "ui_sanguo":
                    com.zennolio.slg.dialog.AccountCenterDialog accountCenterDialog = new com.zennolio.slg.dialog.AccountCenterDialog();
                    accountCenterDialog.show(((Activity) context).getFragmentManager(), "XxUserCenterDialog");
                    break;
                default:
                    final UserCenterDialog userCenterDialog = new UserCenterDialog();
                    // The logout callback is empty, so a logout from this dialog triggers nothing
                    // in this class.
                    userCenterDialog.setLogOutListener(new LogOutListern() {
                        @Override
                        public void logOut() {
                        }
                    });
                    userCenterDialog.show(((Activity) context).getFragmentManager(), "XxUserCenterDialog");
                    break;
            }

        } else if (customerServiceButton == v) {
            // 在线客服
            LogReportUtils.getInstance().sendEvent("530");

            switch (GlobalState.uiStyle) {
                case "ui_sanguo":
                    com.zennolio.slg.dialog.ContactServiceDialog contactServiceDialog = new com.zennolio.slg.dialog.ContactServiceDialog();
                    contactServiceDialog.show(((Activity) context).getFragmentManager(), "XxContactCustomerServicesDialog");
                    break;
                default:
                    ContactCustomerDialog contactCustomerDialog = new ContactCustomerDialog();
                    contactCustomerDialog.show(((Activity) context).getFragmentManager(), "XxContactCustomerServicesDialog");
                    break;
            }
        } else if (giftButton == v) {
            // 礼包中心
            LogReportUtils.getInstance().sendEvent("400");

            switch (GlobalState.uiStyle) {
                case "ui_sanguo":
                    com.zennolio.slg.dialog.GiftBagDialog slgGiftBagDialog = new com.zennolio.slg.dialog.GiftBagDialog();
                    if (!slgGiftBagDialog.isAdded() && !slgGiftBagDialog.isVisible() && !slgGiftBagDialog.isRemoving() && slgGiftBagDialog.getTag() == null) {
                        // commitAllowingStateLoss lets the add go through even after the activity
                        // has saved its state. The cost is that the dialog is not restored if the
                        // activity is recreated.
                        FragmentTransaction transaction = ((Activity) context).getFragmentManager().beginTransaction();
                        transaction.add(slgGiftBagDialog, "xxGiftBagDialog");
                        transaction.commitAllowingStateLoss();
                    }
                    break;
                default:
                    GiftBagDialog giftBagDialog = new GiftBagDialog();
                    if (!giftBagDialog.isAdded() && !giftBagDialog.isVisible() && !giftBagDialog.isRemoving() && giftBagDialog.getTag() == null) {
                        FragmentTransaction transaction = ((Activity) context).getFragmentManager().beginTransaction();
                        transaction.add(giftBagDialog, "xxGiftBagDialog");
                        transaction.commitAllowingStateLoss();
                    }
                    break;
            }
            // Opening gifts clears three things: this menu's dot, FloatWindow's dot, and, through
            // the "redStatus" string posted on EventBus, any other subscriber's red-dot state.
            redDot.setVisibility(View.GONE);
            FloatWindow.getInstance().hideRedDot();
            EventBus.getDefault().post("redStatus");
        } else if (v == newsButton) {
            com.zennolio.slg.dialog.NewsDialog newsDialog = new com.zennolio.slg.dialog.NewsDialog();
            if (!newsDialog.isAdded() && !newsDialog.isVisible() && !newsDialog.isRemoving() && newsDialog.getTag() == null) {
                FragmentTransaction transaction = ((Activity) context).getFragmentManager().beginTransaction();
                transaction.add(newsDialog, "xxNewsDialog");
                transaction.commitAllowingStateLoss();
            }
        } else if (v == couponButton) {
            switch (GlobalState.uiStyle) {
                case "ui_sanguo":
                    com.zennolio.slg.dialog.CouponDialog slgCouponDialog = new com.zennolio.slg.dialog.CouponDialog();
                    if (!slgCouponDialog.isAdded() && !slgCouponDialog.isVisible() && !slgCouponDialog.isRemoving() && slgCouponDialog.getTag() == null) {
                        FragmentTransaction transaction = ((Activity) context).getFragmentManager().beginTransaction();
                        transaction.add(slgCouponDialog, "xxCouponDialog");
                        transaction.commitAllowingStateLoss();
                    }
                    // The coupon dot is cleared only in sanguo, because only the sanguo layout
                    // gives couponRedDot a view.
                    couponRedDot.setVisibility(View.GONE);
                    break;
                default:
                    CouponDialog couponDialog = new CouponDialog();
                    if (!couponDialog.isAdded() && !couponDialog.isVisible() && !couponDialog.isRemoving() && couponDialog.getTag() == null) {
                        FragmentTransaction transaction = ((Activity) context).getFragmentManager().beginTransaction();
                        transaction.add(couponDialog, "xxCouponDialog");
                        transaction.commitAllowingStateLoss();
                    }
                    break;
            }
        } else if (websiteButton == v) {
            openWebPage(ConfigCache.getInstance().getLoginConfig().getOfficialUrl(), "");
        } else if (redPacketButton == v) {
            // A red-packet tap needs the stored "game_usr_info" preference. If it is empty, the
            // method shows a toast and returns before the dismiss below, so the menu stays open.
            String userInfo = (String) SpHelper.getPref(context, "game_usr_info", "");
            if (TextUtils.isEmpty(userInfo)) {
                ToastUtil.show(context, "请先进入游戏");
                return;
            }
            XxDialogWebActivity.start(context, ConfigCache.getInstance().getLoginConfig().getEventInfo().getAddress());
        } else if (hideButton == v) {
            new HideTipDialog().show(((Activity) context).getFragmentManager(), "XxTurnHideDialog");
        } else if (communityButton == v) {
            LogReportUtils.getInstance().sendEvent("510");

            // An empty club URL opens nothing, but the menu is still dismissed below.
            if (!TextUtils.isEmpty(ConfigCache.getInstance().getClubUrl())) {
                openWebPage(ConfigCache.getInstance().getClubUrl(), "");
            }
        }

        // Every tap except the red-packet early return ends here. Closing the popup fires the
        // 10025 dismiss message, and postState then sends 10024 with obj false.
        this.dismiss();
        FloatTouchListener.getInstance().postState(false, 10024);
    }

    private void openWebPage(String url, String action) {
        // Event "380" is reported for every page opened here, from both the website entry and the
        // community entry. The url and action extras are passed to XxCommonWebActivity unchanged.
        LogReportUtils.getInstance().sendEvent("380");

        Intent intent = new Intent(context, XxCommonWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("action", action);
        context.startActivity(intent);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // event.getX is relative to otherLayout, and it is compared with the anchor's left within
        // its own parent. Returning false lets the touch go on to child views.
        if (event.getX() > anchorButton.getLeft()) {
            this.dismiss();
        }
        return false;
    }
}
