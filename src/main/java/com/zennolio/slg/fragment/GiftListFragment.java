/*
 * Shows the gifts the current user can still claim and lets them claim one. onCreateView inflates
 * the layout once, keeps it across view recreation, and builds the list adapter, which then
 * fetches the list from the "gamecode" action. Each row's claim button calls the "get_gamecode"
 * action for that gift. On success the list is fetched again and the gift object is posted on the
 * default EventBus. Both requests read the session token from SdkCore and the user id and name
 * from GlobalState.loginResult, sending empty strings when either is missing.
 */
package com.zennolio.slg.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zennolio.game.sdk.SdkCore;
import com.zennolio.gamesdk.adapter.CommonAdapter;
import com.zennolio.gamesdk.adapter.ViewHolder;
import com.zennolio.gamesdk.toast.DeviceUtil;
import com.zennolio.gamesdk.toast.ToastUtil;
import com.zennolio.gamesdk.net.session.GlobalState;
import com.zennolio.gamesdk.net.http.HttpClient;
import com.zennolio.gamesdk.net.http.JsonCallback2;
import com.zennolio.gamesdk.net.model.GiftCodeJBean;
import com.zennolio.gamesdk.net.model.GiftDatas;
import com.zennolio.gamesdk.net.model.GiftFragmentJBean;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.logreport.LogReportUtils;
import de.greenrobot.event.EventBus;
import com.zennolio.slg.widget.LoadSwipeRefreshLayout;

public class GiftListFragment extends Fragment {

    private View rootView;
    private ListView listView;
    private CommonAdapter adapter;
    /**
     * Set in onAttach to the host activity. The adapter uses it, and showLoading casts it to
     * Activity, so it must be set before onCreateView runs, which the Fragment lifecycle ensures.
     */
    private Context context;
    private LoadSwipeRefreshLayout refreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated only on the first call. Later calls reuse the same view tree.
        if (rootView == null) {
            rootView = inflater.inflate(XxUtils.addRInfo("layout", "slg_xinxin_fragment_notices"), null);
        }
        // Views are looked up by resource type and name through XxUtils.addRInfo, not by generated
        // R constants.
        listView = rootView.findViewById(XxUtils.addRInfo("id", "rlv_notice"));
        refreshLayout = rootView.findViewById(XxUtils.addRInfo("id", "load_refresh_swipe"));


        // The view is cached, so detach it from any previous parent before returning it again
        ViewGroup vp = (ViewGroup) rootView.getParent();
        if (vp != null) {
            vp.removeView(rootView);
        }
        // Runs on every onCreateView, so each view creation builds a new adapter and requests the
        // list again.
        initList();
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    private void initList() {

        // The row's text, progress and button state are set on every bind, with both branches of
        // the button state written, so a row view that is reused never keeps the state of the gift
        // it showed before.
        adapter = new CommonAdapter<GiftDatas>(context, XxUtils.addRInfo("layout", "slg_xinxin_item_gift_uncollected")) {
            @Override
            public void convert(ViewHolder holder, final GiftDatas item, int position, View p) {

                holder.setText(XxUtils.addRInfo("id", "tv_t"), item.getName());

                holder.setText(XxUtils.addRInfo("id", "tv_content"), item.getContent());
                // The label reads "remaining" plus the server's percentage.
                holder.setText(XxUtils.addRInfo("id", "tv_zb"), "剩余" + item.getRemainPer() + "%");
                try {
                    // The bar shows the claimed share. For example, a remaining value of 30 gives
                    // a progress of 70, and the cast drops any fraction.
                    int progress = (int) (100 - item.getRemainPer());
                    holder.setProgress(XxUtils.addRInfo("id", "pb_gift"), progress);
                } catch (Exception ignored) {
                }
                // The count arrives as a string. "0" disables the button and labels it as all
                // claimed; any other value enables it as "claim".
                if (item.getNum().equals("0")) {
                    holder.setText(XxUtils.addRInfo("id", "tv_get_code"), "已领完");
                    holder.setEnabled(XxUtils.addRInfo("id", "tv_get_code"), false);
                } else {
                    holder.setText(XxUtils.addRInfo("id", "tv_get_code"), "领取");
                    holder.setEnabled(XxUtils.addRInfo("id", "tv_get_code"), true);
                }
                holder.setOnClickListener(XxUtils.addRInfo("id", "tv_get_code"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The event is reported before the request starts, whether or not the
                        // claim succeeds.
                        LogReportUtils.getInstance().sendEvent("430");
                        getGiftCode(item);
                    }
                });

            }
        };
        listView.setAdapter(adapter);
        // Pull-to-refresh is turned off, so the list reloads only from initList or after a
        // successful claim.
        refreshLayout.setEnabled(false);
        // The first fetch shows the loading indicator. The reload after a claim passes false.
        loadGiftList(true);
        LogReportUtils.getInstance().sendEvent("410");
    }

    private void loadGiftList(boolean isShowLoading) {
        // Missing credentials are sent as empty strings rather than omitted.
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
        HttpClient.getInstance().newRequest().action("gamecode")
                .showLoading(isShowLoading,(Activity) context)
                .addParam("phpsessid", token)
                .addParam("device_id", DeviceUtil.getDeviceInfo(getActivity().getBaseContext()))
                .addParam("userid", userId)
                .addParam("uname", gameName)
                .build().execute(new JsonCallback2<GiftFragmentJBean>(GiftFragmentJBean.class) {
            @Override
            protected void onError(int code, String message) {
                // The server or network message is shown as is, and the adapter keeps whatever
                // data it had.
                ToastUtil.show(context, message);
            }

            @Override
            protected void onSuccess(GiftFragmentJBean data) {

                // Drop gifts already received and gifts with none left
                for (int i = data.getData().size()-1; i>=0; i--) {
                    // The loop walks backwards so removals do not shift indices still to be
                    // checked. For example, [A had=1, B, C num "0"] is checked at C, then B, then
                    // A, and ends as [B].
                    if (data.getData().get(i).getHad()==1||data.getData().get(i).getNum().equals("0")) {
                        data.getData().remove(i);
                    }
                }
                // The filtered response list becomes the adapter's data.
                adapter.setData(data.getData());
            }
        });
    }

    /**
     * Claims one gift. The request carries the gift's hd value along with the same session fields
     * that loadGiftList sends, and it always shows the loading indicator.
     */
    private void getGiftCode(final GiftDatas gift) {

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

        HttpClient.getInstance().newRequest().action("get_gamecode")
                .addParam("uname", gameName)
                .showLoading(true, getActivity())
                .addParam("phpsessid", token)
                .addParam("hd", gift.getHd())
                .addParam("device_id", DeviceUtil.getDeviceInfo(getActivity().getBaseContext()))
                .addParam("userid", userId)

                .build().execute(new JsonCallback2<GiftCodeJBean>(GiftCodeJBean.class) {
            @Override
            protected void onError(int code, String message) {
                // On failure there is no reload and no event, so both lists stay as they were.
                ToastUtil.show(context, message);
            }

            @Override
            protected void onSuccess(GiftCodeJBean data) {
                // The claimed gift object is posted as the event, and MyGiftFragment's GiftDatas
                // handler reloads on it. The reload needs the activity, so it is skipped once
                // the user has left.
                if (getActivity() != null) {
                    loadGiftList(false);
                }
                // The returned code is only logged here. MyGiftFragment shows codes from its own
                // fetch of received gifts.
                Log.i("giftDatas",data.getCode());
                EventBus.getDefault().post(gift);
                // The success toast reads "claimed successfully".
                ToastUtil.show(context, "领取成功");
            }
        });
    }




}
