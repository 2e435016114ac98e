/*
 * Lists the player's gifts in a ListView fed by the "gamecode" request, and claims one through
 * "get_gamecode" when its button is tapped. A successful claim reloads the list without a spinner,
 * posts the claimed GiftDatas on the default EventBus, and then either toasts or opens
 * GiftCodeDialog with the returned code, depending on GlobalState.uiStyle. Server notices on a
 * claim can open tip dialogs through DialogManager that lead on to phone binding or real-name
 * authentication. Both requests send the same session token, user id, user name and device id, and
 * the activity saved in onAttach serves as context for views and toasts.
 */
package com.zennolio.gamesdk.dialog;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zennolio.game.sdk.SdkCore;
import com.zennolio.gamesdk.adapter.CommonAdapter;
import com.zennolio.gamesdk.adapter.ViewHolder;
import com.zennolio.gamesdk.callback.ClickCallback;
import com.zennolio.gamesdk.toast.DeviceUtil;
import com.zennolio.gamesdk.toast.ToastUtil;
import com.zennolio.gamesdk.net.http.HttpClient;
import com.zennolio.gamesdk.net.http.JsonCallback2;
import com.zennolio.gamesdk.net.model.GiftCodeJBean;
import com.zennolio.gamesdk.net.model.GiftDatas;
import com.zennolio.gamesdk.net.model.GiftFragmentJBean;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.logreport.LogReportUtils;
import de.greenrobot.event.EventBus;
import com.xx.commom.glide.c_2;

public class GiftBagListFragment extends Fragment {

    private ListView giftListView;
    private CommonAdapter<GiftDatas> giftAdapter;
    /**
     * Set in onAttach, which runs before onCreateView, so initViews can use it for the adapter,
     * the divider drawable and the callbacks.
     */
    private Activity hostActivity;
    /**
     * Kept across view re-creation so the inflated layout is reused rather than inflated again.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(XxUtils.addRInfo("layout", "xinxin_fragment_gift_bag"), null);
        }
        // A reused view may still sit in the container of an earlier onCreateView; a view can only
        // have one parent, so it is detached before the framework adds it again.
        ViewGroup p = (ViewGroup) rootView.getParent();
        if (p != null){
            p.removeView(rootView);
        }
        // Runs on every onCreateView, so each re-creation builds a new adapter and fetches the
        // list again.
        initViews();
        return rootView;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
    }

    private void initViews() {
        giftListView = rootView.findViewById(XxUtils.addRInfo("id", "xinxin_lv_gift_bag"));
        // Only "ui_maoxian" and "ui_mori" get the dashed divider, 12 pixels tall; other styles
        // keep the layout's divider.
        switch (GlobalState.uiStyle) {
            case "ui_maoxian":
            case "ui_mori":
                giftListView.setDivider(ContextCompat.getDrawable(hostActivity, XxUtils.addRInfo("drawable", "xinxin_dashed_line")));
                giftListView.setDividerHeight(12);
                break;
        }
        giftAdapter = new CommonAdapter<GiftDatas>(hostActivity, XxUtils.addRInfo("layout", "xinxin_item_gift_bag")) {
            @Override
            public void convert(ViewHolder holder, GiftDatas gift, int position, View convertView) {
                holder.setText(XxUtils.addRInfo("id", "xinxin_tv_gift_name"), gift.getName());
                holder.setText(XxUtils.addRInfo("id", "xinxin_main_text_content"), gift.getContent());
                // These two styles show only the validity date; every other style shows the
                // remaining count and the deadline in separate text views.
                switch (GlobalState.uiStyle){
                    case "ui_maoxian":
                    case "ui_mori":
                        holder.setText(XxUtils.addRInfo("id", "xinxin_tv_gift_deadline"), "有效期:" + gift.getEDate());
                        break;
                        default:
                            holder.setText(XxUtils.addRInfo("id", "xinxin_tv_gift_surplus"), "剩余量:" + gift.getNum());
                            holder.setText(XxUtils.addRInfo("id", "xinxin_tv_gift_deadline"), "截止日期:" + gift.getEDate());
                            break;
                }


                ImageView imageView = (ImageView) holder.getView(XxUtils.addRInfo("id", "xinxin_gift_gameicon"));

                c_2.b(mContext).a(gift.getImg()).a(imageView);

                // Claimed status wins over stock: a gift with had 1 and num "0" shows 已领取. num is
                // compared as the exact string "0", and only the third case enables the button.
                if (gift.getHad() == 1) {
                    holder.setText(XxUtils.addRInfo("id", "xinxin_btn_getgift"), "已领取");
                    holder.setEnabled(XxUtils.addRInfo("id", "xinxin_btn_getgift"), false);
                } else if (gift.getNum().equals("0")) {
                    holder.setText(XxUtils.addRInfo("id", "xinxin_btn_getgift"), "已领完");
                    holder.setEnabled(XxUtils.addRInfo("id", "xinxin_btn_getgift"), false);
                } else {
                    holder.setText(XxUtils.addRInfo("id", "xinxin_btn_getgift"), "领取");
                    holder.setEnabled(XxUtils.addRInfo("id", "xinxin_btn_getgift"), true);
                }
                // The listener is set on every bind, so a recycled row claims the gift it now
                // displays rather than the one it was first built for.
                holder.setOnClickListener(XxUtils.addRInfo("id", "xinxin_btn_getgift"), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogReportUtils.getInstance().sendEvent("430");
                        //根据hd 请求 code
                        receiveGiftCode(gift);

                    }
                });
            }
        };
        giftListView.setAdapter(giftAdapter);
        giftListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Tapping a row opens GiftContentDialog for that row's gift only in styles outside
                // these three; for them the tap does nothing.
                switch (GlobalState.uiStyle) {
                    case "ui_gaoda":
                    case "ui_mori":
                    case "ui_maoxian":
                        break;
                    default:
                        LogReportUtils.getInstance().sendEvent("420");
                        GiftDatas gift = (GiftDatas) adapterView.getAdapter().getItem(i);
                        GiftContentDialog dialog = new GiftContentDialog(gift);
                        dialog.show(getFragmentManager(), "xxGiftContentDialog");
                        break;
                }

            }
        });
        // The first load shows the loading indicator, unlike the quiet reload after a claim.
        loadGiftList(true);
        LogReportUtils.getInstance().sendEvent("410");

    }

    private void receiveGiftCode(final GiftDatas gift) {

        // Each value falls back to an empty string when there is no user, no login result or an
        // empty field, so the request is still sent.
        String token = SdkCore.getInstance().getUser() != null && !TextUtils.isEmpty(SdkCore.getInstance().getUser().getToken()) ? SdkCore.getInstance().getUser().getToken() : "";
        String userId = GlobalState.loginResult != null && !TextUtils.isEmpty(GlobalState.loginResult.getUid()) ? GlobalState.loginResult.getUid() : "";
        String username = GlobalState.loginResult != null && !TextUtils.isEmpty(GlobalState.loginResult.getUname()) ? GlobalState.loginResult.getUname() : "";

        // The loading indicator is shown against the current activity while the claim runs; hd
        // tells the server which gift is claimed.
        HttpClient.getInstance().newRequest().setAction("get_gamecode").addParam("uname", username).showLoading(true, getActivity()).addParam("phpsessid", token)
                .addParam("hd", gift.getHd()).addParam("device_id", DeviceUtil.getDeviceInfo(getActivity().getBaseContext())).addParam("userid", userId).build().execute(new JsonCallback2<GiftCodeJBean>(GiftCodeJBean.class) {

            @Override
            protected void onSuccess(final GiftCodeJBean data) {
                // Reloads quietly so the claimed row switches to 已领取, unless the page was closed
                // meanwhile. The claimed gift object is then posted on the default EventBus.
                if (getActivity() != null) loadGiftList(false);
                Log.i("giftDatas", data.getCode());
                EventBus.getDefault().post(gift);
                // The three uids that show the code inline only get a toast; every other uid opens
                // GiftCodeDialog with the returned code while the page is still open.
                switch (GlobalState.uiStyle) {
                    case "ui_gaoda":
                    case "ui_mori":
                    case "ui_maoxian":
                        ToastUtil.show(hostActivity, "领取成功");
                        break;
                    default:
                        if (getActivity() == null)
                            break;
                        GiftCodeDialog dialog = new GiftCodeDialog(data.getCode());
                        dialog.show(getFragmentManager(), "xxGetGiftCodeDialog");
                        break;
                }


            }

            @Override
            protected void onError(int code, String msg) {
                // The server's message is shown as given, and the list is not reloaded.
                ToastUtil.show(hostActivity, msg);
            }

            @Override
            public void onNotice(final GiftCodeJBean data) {
                // A notice without data is ignored. The three flags are checked independently, so
                // more than one may open a tip dialog, each with the same message.
                if (data == null || data.getData() == null)
                    return;

                if (data.getData().isShowTip())
                    DialogManager.getInstance().showTipDialog(hostActivity, "温馨提示", data.getMsg(), true, true, true, new ClickCallback() {
                        @Override
                        public void onLeftClick() {

                        }

                        @Override
                        public void onRightClick() {

                        }
                    });
                if (data.getData().isNeedBindPhone())
                    DialogManager.getInstance().showTipDialog(hostActivity, "温馨提示", data.getMsg(), false, true, true, new ClickCallback() {
                        @Override
                        public void onLeftClick() {

                        }

                        @Override
                        public void onRightClick() {
                            // With a null bundle the sanguo web path passes isForce false and the
                            // native bind dialogs get no arguments.
                            DialogManager.getInstance().showBindingPhoneDialog(hostActivity, null);
                        }
                    });
                if (data.getData().isNeedAuthentication())
                    DialogManager.getInstance().showTipDialog(hostActivity, "温馨提示", data.getMsg(), false, true, true, new ClickCallback() {
                        @Override
                        public void onLeftClick() {

                        }

                        @Override
                        public void onRightClick() {
                            DialogManager.getInstance().showAuthenticationDialog(hostActivity);
                        }
                    });
            }
        });

    }

    /**
     * showLoading is true for the first load and false for the refresh after a claim; a successful
     * response replaces the adapter's whole list.
     */
    private void loadGiftList(boolean showLoading) {

        String token = SdkCore.getInstance().getUser() != null && !TextUtils.isEmpty(SdkCore.getInstance().getUser().getToken()) ? SdkCore.getInstance().getUser().getToken() : "";
        String userId = GlobalState.loginResult != null && !TextUtils.isEmpty(GlobalState.loginResult.getUid()) ? GlobalState.loginResult.getUid() : "";
        String username = GlobalState.loginResult != null && !TextUtils.isEmpty(GlobalState.loginResult.getUname()) ? GlobalState.loginResult.getUname() : "";
        HttpClient.getInstance().newRequest().setAction("gamecode").showLoading(showLoading, hostActivity).addParam("phpsessid", token)
                .addParam("device_id", DeviceUtil.getDeviceInfo(getActivity().getBaseContext())).addParam("userid", userId).addParam("uname", username).build()
                .execute(new JsonCallback2<GiftFragmentJBean>(GiftFragmentJBean.class) {


                    @Override
                    protected void onError(int code, String msg) {
                        ToastUtil.show(hostActivity, msg);
                    }

                    @Override
                    protected void onSuccess(GiftFragmentJBean data) {
                        giftAdapter.setData(data.getData());
                    }
                });

    }
}
