/*
 * Shows the gifts the user has already received and opens a dialog with a gift's code and dates.
 * Each onCreateView reuses the cached view, builds the adapter, registers the fragment on the
 * default EventBus if it is not already registered, and fetches the "gamecode" action with
 * action=my. Any GiftDatas posted on the bus, such as the one GiftListFragment posts after a
 * claim, triggers the same fetch on the main thread. The fragment stays registered until
 * onDestroy. The back button posts a close event on the bus instead of closing anything itself.
 */
package com.zennolio.slg.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolio.game.sdk.SdkCore;
import com.zennolio.gamesdk.adapter.CommonAdapter;
import com.zennolio.gamesdk.adapter.ViewHolder;
import com.zennolio.gamesdk.toast.DeviceUtil;
import com.zennolio.gamesdk.toast.ToastUtil;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.net.http.HttpClient;
import com.zennolio.gamesdk.net.http.JsonCallback2;
import com.zennolio.gamesdk.net.model.GiftDatas;
import com.zennolio.gamesdk.net.model.GiftFragmentJBean;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.mobile.eventbus.EventString;
import de.greenrobot.event.EventBus;
import com.zennolio.slg.dialog.GiftCodeDialog;
import com.zennolio.slg.widget.LoadSwipeRefreshLayout;

public class MyGiftFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private ListView listView;
    private CommonAdapter adapter;
    private Context context;
    private LoadSwipeRefreshLayout refreshLayout;
    private TextView backButton;
    /**
     * Shown in place of the list when the fetch leaves no received gifts.
     */
    private LinearLayout emptyLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(XxUtils.addRInfo("layout", "slg_xinxin_fragment_gifts"), null);
        }
        listView = rootView.findViewById(XxUtils.addRInfo("id", "rlv_notice"));
        emptyLayout = rootView.findViewById(XxUtils.addRInfo("id","ll_empty"));
        backButton = rootView.findViewById(XxUtils.addRInfo("id","tv_back"));
        // The fragment handles clicks itself, and onClick reacts only to this view.
        backButton.setOnClickListener(this);
        refreshLayout = rootView.findViewById(XxUtils.addRInfo("id", "load_refresh_swipe"));


        // The view is cached, so detach it from any previous parent before returning it again
        ViewGroup vp = (ViewGroup) rootView.getParent();
        if (vp != null) {
            vp.removeView(rootView);
        }

        initList();
        // Fetches on every view creation, separately from the event-driven reloads.
        loadGifts();
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    private void initList() {
        // The view, and so this call, can be created again while still registered
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Reuses the claimable-gift row layout with the progress area hidden and the button
        // relabelled "view".
        adapter = new CommonAdapter<GiftDatas>(context, XxUtils.addRInfo("layout", "slg_xinxin_item_gift_uncollected")) {
            @Override
            public void convert(ViewHolder holder, final GiftDatas item, int position, View p) {
                holder.setVisible(XxUtils.addRInfo("id", "ll_progress"), false);
                holder.setText(XxUtils.addRInfo("id", "tv_get_code"), "查看");
                holder.setText(XxUtils.addRInfo("id", "tv_t"), item.getName());
                holder.setText(XxUtils.addRInfo("id", "tv_content"), item.getContent());
                holder.setOnClickListener(XxUtils.addRInfo("id", "tv_get_code"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog gets the code and the start and end dates stored on the item.
                        // Nothing is fetched when it opens.
                        GiftCodeDialog dialog = new GiftCodeDialog(item.getCode(), item.getSDate(), item.getEDate());
                        dialog.show(getFragmentManager(), "XxGetGiftCodeDialog");
                    }
                });

            }
        };
        listView.setAdapter(adapter);
        // Pull-to-refresh is off, so reloads come only from view creation and bus events.
        refreshLayout.setEnabled(false);

    }

    private void loadGifts() {

        String token = "", userId = "", gameName = "";
        if (SdkCore.getInstance().getUser() != null && !TextUtils.isEmpty(SdkCore.getInstance().getUser().getToken())) {
            token = SdkCore.getInstance().getUser().getToken();
        }
        if (GlobalState.loginResult != null && !TextUtils.isEmpty(GlobalState.loginResult.getUid())) {
            userId = GlobalState.loginResult.getUid();
        }
        if (GlobalState.loginResult != null && !TextUtils.isEmpty(GlobalState.loginResult.getUname())) {
            gameName = GlobalState.loginResult.getUname();
        }
        // Differs from GiftListFragment's request by the action=my parameter and by showing no
        // loading indicator.
        HttpClient.getInstance().newRequest().action("gamecode")
                .addParam("uname", gameName)
                .showLoading(false, (Activity) context)
                .addParam("phpsessid", token)
                .addParam("device_id", DeviceUtil.getDeviceInfo(getActivity().getBaseContext()))
                .addParam("action", "my")
                .addParam("userid", userId)
                .build().execute(new JsonCallback2<GiftFragmentJBean>(GiftFragmentJBean.class) {
            @Override
            protected void onError(int code, String message) {
                // On error the empty view and list visibility are left as they were.
                ToastUtil.show(context, message);
            }

            @Override
            protected void onSuccess(GiftFragmentJBean data) {

                // Keep only the gifts the user has already received
                for (int i = data.getData().size() - 1; i >= 0; i--) {
                    // Keeps only entries with had equal to 1, walking backwards so indices stay
                    // valid. For example, [A had=1, B had=0] becomes [A].
                    if (data.getData().get(i).getHad() != 1) {
                        data.getData().remove(i);
                    }
                }

                // When nothing is left, the empty layout replaces the list and the adapter keeps
                // its previous data, which stays hidden.
                if (data.getData() == null || data.getData().size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    adapter.setData(data.getData());
                }


            }
        });
    }

    @Override
    public void onClick(View v) {

        // Only the back button posts. Whatever subscribes to this EventString handles the closing.
        if(v==backButton){
            EventBus.getDefault().post(new EventString("event_gift_dialog_close"));
        }
    }

    /**
     * GiftListFragment posts the claimed gift, and CouponCenterFragment posts a new GiftDatas after a
     * claim. Either one reloads this list.
     */
    public void onEventMainThread(GiftDatas data) {
        loadGifts();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in initList. Registration therefore spans view recreation and
        // ends only when the fragment itself is destroyed, after which no reloads arrive.
        EventBus.getDefault().unregister(this);
    }

}
