/*
 * Shows the signed-in user's received gift codes in a list and keeps that list current. onAttach
 * stores the activity as context, and onCreateView reuses one inflated root view and calls
 * setupList. setupList styles the list, installs the row adapter and item-click handler, then
 * starts loadGifts, which posts a "gamecode" request and gives the filtered result to the shared
 * adapter. Any GiftDatas event on the EventBus runs loadGifts again. The ui style string in
 * GlobalState decides dividers, row contents and what the detail dialog receives, so it must be
 * set before the view is built.
 */
package com.zennolio.gamesdk.dialog;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zennolio.game.sdk.SdkCore;
import com.zennolio.gamesdk.adapter.CommonAdapter;
import com.zennolio.gamesdk.adapter.ViewHolder;
import com.zennolio.gamesdk.toast.DeviceUtil;
import com.zennolio.gamesdk.toast.ToastUtil;
import com.zennolio.gamesdk.net.http.HttpClient;
import com.zennolio.gamesdk.net.http.JsonResultCallback;
import com.zennolio.gamesdk.net.model.GiftDatas;
import com.zennolio.gamesdk.net.model.GiftFragmentJBean;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.logreport.LogReportUtils;
import de.greenrobot.event.EventBus;
import com.xx.commom.glide.c_2;

public class GiftCodeFragment
        extends Fragment {
    /**
     * Created in setupList and refilled by each successful loadGifts, so loadGifts must not run
     * before setupList has built it.
     */
    protected CommonAdapter<GiftDatas> adapter;
    private View rootView;
    private ListView listView;
    /**
     * Set in onAttach. The adapter, the toasts and the loading call in loadGifts all use it, and
     * loadGifts casts it to Activity.
     */
    private Context context;

    public GiftCodeFragment() {
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Pairs with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
        // The inflated root is kept across view recreations, so later calls reuse the same
        // hierarchy instead of inflating again.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(XxUtils.addRInfo("layout", "xinxin_fragment_number_case"), null);
        }
        // A reused root may still be attached to the old container. Detaching it first avoids the
        // IllegalStateException Android throws when a view that already has a parent is added
        // again.
        ViewGroup parent = (ViewGroup) this.rootView.getParent();
        if (parent != null) {
            parent.removeView(this.rootView);
        }
        setupList();
        return this.rootView;
    }

    private void setupList() {
        this.listView = ((ListView) this.rootView.findViewById(XxUtils.addRInfo("id", "xinxin_lv_number_case")));
        byte style = -1;
        // The hash case only narrows the choice and equals confirms it. Any other uid, including
        // one with the same hash, keeps style -1. GlobalState.uiStyle must be non-null here.
        switch (GlobalState.uiStyle.hashCode()) {
            case 873694222:
                if (GlobalState.uiStyle.equals("ui_maoxian")) {
                    style = 0;
                }
                break;
            case -439098844:
                if (GlobalState.uiStyle.equals("ui_mori")) {
                    style = 1;
                }
                break;
            default:
                break;
        }
        // -1 means no known style. Styles 0 and 1 both get the dashed divider 12 pixels high, and
        // every other style keeps the ListView's default divider.
        switch (style) {
            case 0:
            case 1:
                this.listView.setDivider(ContextCompat.getDrawable(this.context, XxUtils.addRInfo("drawable", "xinxin_dashed_line")));
                this.listView.setDividerHeight(12);
                break;
        }
        // The style is worked out again for every bound row. Style 0 loads the icon, sets a copy
        // listener and prefixes the end date. Style 1 does the same and also shows the code text.
        // Any other style shows the plain end date and the code without loading the icon or
        // setting a copy listener. Name and content are set for every style.
        this.adapter = new CommonAdapter<GiftDatas>(this.context, XxUtils.addRInfo("layout", "xinxin_item_number_case")) {
            @Override
            public void convert(ViewHolder holder, final GiftDatas giftDatas, int position, View view) {
                byte style = -1;
                switch (GlobalState.uiStyle.hashCode()) {
                    case 873694222:
                        if (GlobalState.uiStyle.equals("ui_maoxian")) {
                            style = 0;
                        }
                        break;
                    case -439098844:
                        if (GlobalState.uiStyle.equals("ui_mori")) {
                            style = 1;
                        }
                        break;
                    default:
                        break;
                }
                switch (style) {
                    case 0:
                        c_2.b(this.context).a(giftDatas.getImg()).a((ImageView) holder.getView(XxUtils.addRInfo("id", "xinxin_gift_gameicon")));

                        holder.setOnClickListener(XxUtils.addRInfo("id", "tv_get_dhm"), new View.OnClickListener() {
                            public void onClick(View v) {
                                // Copies this row's code to the system clipboard under the label
                                // "kkk" and shows a confirmation toast. getActivity must be
                                // non-null, so this needs the fragment to still be attached.
                                ClipboardManager cm = (ClipboardManager) GiftCodeFragment.this.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

                                ClipData mClipData = ClipData.newPlainText("kkk", giftDatas.getCode());

                                cm.setPrimaryClip(mClipData);
                                ToastUtil.show(GiftCodeFragment.this.getActivity(), "复制成功！");
                            }
                        });
                        holder.setText(XxUtils.addRInfo("id", "xinxin_tv_end_time"), "有效期:" + giftDatas.getEDate());
                        break;
                    case 1:
                        holder.setText(XxUtils.addRInfo("id", "xinxin_tv_gift_code"), giftDatas.getCode());
                        c_2.b(this.context).a(giftDatas.getImg()).a((ImageView) holder.getView(XxUtils.addRInfo("id", "xinxin_gift_gameicon")));
                        holder.setOnClickListener(XxUtils.addRInfo("id", "tv_get_dhm"), new View.OnClickListener() {
                            public void onClick(View v) {
                                ClipboardManager cm = (ClipboardManager) GiftCodeFragment.this.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

                                ClipData mClipData = ClipData.newPlainText("kkk", giftDatas.getCode());

                                cm.setPrimaryClip(mClipData);
                                ToastUtil.show(GiftCodeFragment.this.getActivity(), "复制成功！");
                            }
                        });
                        holder.setText(XxUtils.addRInfo("id", "xinxin_tv_end_time"), "有效期:" + giftDatas.getEDate());
                        break;
                    default:
                        holder.setText(XxUtils.addRInfo("id", "xinxin_tv_end_time"), giftDatas.getEDate());
                        holder.setText(XxUtils.addRInfo("id", "xinxin_tv_gift_code"), giftDatas.getCode());
                }
                holder.setText(XxUtils.addRInfo("id", "xinxin_tv_gift_name"), giftDatas.getName());
                holder.setText(XxUtils.addRInfo("id", "xinxin_tv_gift_content"), giftDatas.getContent());
            }
        };
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                byte style = -1;
                // The item is read back from the adapter by position, so it is the same object the
                // row was bound to.
                final GiftDatas datas = (GiftDatas) parent.getAdapter().getItem(position);

                // The dialog always gets the code through its constructor. Only the three styles
                // matched below also pass name, usage and end date as arguments, and "ui_gaoda" is
                // one of them even though the row code does not handle it.
                final GiftCodeDialog dialog = new GiftCodeDialog(datas.getCode());

                switch (GlobalState.uiStyle.hashCode()) {
                    case 873694222:
                        if (GlobalState.uiStyle.equals("ui_maoxian")) {
                            style = 0;
                        }
                        break;
                    case -733123417:
                        if (GlobalState.uiStyle.equals("ui_gaoda")) {
                            style = 2;
                        }
                        break;
                    case -439098844:
                        if (GlobalState.uiStyle.equals("ui_mori")) {
                            style = 1;
                        }
                        break;
                    default:
                        break;
                }
                switch (style) {
                    case 0:
                    case 1:
                    case 2:
                        Bundle bundle = new Bundle();
                        bundle.putString("code", datas.getCode());
                        bundle.putString("gift_name", datas.getName());
                        bundle.putString("usage", datas.getUsage());
                        bundle.putString("e_date", datas.getEDate());
                        dialog.setArguments(bundle);
                        break;
                }
                // Each click builds and shows a new dialog under the same tag through this
                // fragment's manager.
                dialog.show(GiftCodeFragment.this.getFragmentManager(), "xxGetGiftCodeDialog");
            }
        });


        // Loading starts only here, after the adapter it fills has been created above.
        loadGifts();
        LogReportUtils.getInstance().sendEvent("450");
    }

    /**
     * EventBus delivers every posted GiftDatas here on the main thread. The payload is ignored and
     * the whole list is fetched again.
     */
    public void onEventMainThread(GiftDatas giftDatas) {
        loadGifts();
    }

    private void loadGifts() {
        // Each identity value falls back to an empty string when the user, the login result or the
        // value is missing, so every parameter is always sent, possibly empty.
        String token = "";
        if (SdkCore.getInstance().getUser() != null && !TextUtils.isEmpty(SdkCore.getInstance().getUser().getToken())) {
            token = SdkCore.getInstance().getUser().getToken();
        }
        String uid = "";
        if ((GlobalState.loginResult != null) && (!TextUtils.isEmpty(GlobalState.loginResult.getUid()))) {
            uid = GlobalState.loginResult.getUid();
        }

        String uname = "";
        if ((GlobalState.loginResult != null) && (!TextUtils.isEmpty(GlobalState.loginResult.getUname()))) {
            uname = GlobalState.loginResult.getUname();
        }

        // Requests the "gamecode" path with action "my" for this user. device_id is read through
        // getActivity(), so this also needs the fragment to be attached.
        HttpClient.getInstance().newApiRequest().path("gamecode").addParam("uname", uname).loading(false, (Activity) this.context).addParam("phpsessid", token).addParam("device_id", DeviceUtil.getDeviceInfo(getActivity().getBaseContext())).addParam("action", "my").addParam("userid", uid).build().execute(new JsonResultCallback<GiftFragmentJBean>(GiftFragmentJBean.class) {

            @Override
            protected void onError(int code, String msg) {
                // Errors only show the server message. The list keeps whatever data it already
                // had.
                ToastUtil.show(GiftCodeFragment.this.context, msg);
            }

            @Override
            protected void onSuccess(GiftFragmentJBean data) {
                // keep only gifts the user has already received
                for (int i = data.getData().size() - 1; i >= 0; i--)
                    if (data.getData().get(i).getHad() != 1) {
                        data.getData().remove(i);
                    }
                // setData receives only gifts whose had value is 1, which may be an empty list.
                GiftCodeFragment.this.adapter.setData(data.getData());
            }
        });
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register in onCreateView. Registration happens on every view creation, so
        // without this the next register of the same subscriber would make greenrobot EventBus
        // throw.
        EventBus.getDefault().unregister(this);
    }
}
