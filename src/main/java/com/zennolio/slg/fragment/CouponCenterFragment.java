/*
 * Shows the coupon list in a root view that is cached across recreations, fetches it with the
 * couponList action and claims single coupons with receiveCoupon. onAttach stores the host
 * activity. onCreateView inflates or reuses the view, builds a fresh adapter and starts a load,
 * whose success replaces the adapter data with the inactive entries. initList registers the
 * fragment on the default EventBus and onDestroy unregisters it. The fragment's own GiftDatas
 * handler is empty, so the post after a claim changes nothing here.
 */
package com.zennolio.slg.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zennolio.gamesdk.adapter.CommonAdapter;
import com.zennolio.gamesdk.adapter.ViewHolder;
import com.zennolio.gamesdk.toast.ToastUtil;
import com.zennolio.gamesdk.net.http.HttpClient;
import com.zennolio.gamesdk.net.http.JsonCallback2;
import com.zennolio.gamesdk.net.model.BaseData;
import com.zennolio.gamesdk.net.model.CouponBean;
import com.zennolio.gamesdk.net.model.GiftDatas;
import com.zennolio.gamesdk.utils.XxUtils;
import de.greenrobot.event.EventBus;

/**
 * Coupon list. Each row's use button claims that coupon through receiveCoupon. A successful claim
 * reloads this list and posts a GiftDatas event to other registered subscribers.
 */
public class CouponCenterFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private ListView listView;
    private Context context;
    /**
     * Rebuilt on every initList call, so a recreated view starts empty until its new load
     * finishes.
     */
    private CommonAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root view is inflated once and then reused, so each later onCreateView rebinds the
        // list and adapter to the same view.
        if(rootView==null) {
            // Passing a null root returns the inflated view unattached, and the layout id is found
            // by name through XxUtils.
            rootView = inflater.inflate(XxUtils.addRInfo("layout", "slg_xinxin_fragment_coupon"), null);
        }

        // Looked up on every call, but a reused root returns the same ListView.
        listView = rootView.findViewById(XxUtils.addRInfo("id", "rlv_notice"));

        // The view is cached, so detach it from any previous parent before returning it again
        ViewGroup vp = (ViewGroup) rootView.getParent();
        if (vp != null) {
            vp.removeView(rootView);
        }

        // initList must run before loadCoupons because the load callback writes into the adapter
        // it creates.
        initList();
        loadCoupons();
        return rootView;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity is kept as context and later cast to Activity for the loading dialogs.
        // onAttach runs before onCreateView, so it is set before any request starts.
        this.context = activity;
    }

    /**
     * The interface method does nothing; row buttons use their own listeners, set in convert.
     */
    @Override
    public void onClick(View v) {

    }


    private void initList() {
        // The view, and so this call, can be created again while still registered
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Typed on InactiveBean to match the getInactive list from the couponList response. Each
        // row uses the slg_xinxin_item_coupon_used layout.
        adapter = new CommonAdapter<CouponBean.DataBean.ListBean.InactiveBean>(context, XxUtils.addRInfo("layout", "slg_xinxin_item_coupon_used")) {
            @Override
            public void convert(ViewHolder holder, final CouponBean.DataBean.ListBean.InactiveBean couponBean, int position, View p) {
                // Only the value 1 shows the use button on the normal background. Any other value,
                // including 0, hides the button and shows the gray background.
                if(couponBean.getOneMore()==1){
                    holder.setBackgroundRes(XxUtils.addRInfo("id", "rl_coupon_bg"),XxUtils.addRInfo("drawable","slg_xinxin_coupon_bg"));
                    holder.setVisible(XxUtils.addRInfo("id","tv_coupon_use"),true);
                }else{
                    holder.setVisible(XxUtils.addRInfo("id","tv_coupon_use"),false);
                    holder.setBackgroundRes(XxUtils.addRInfo("id", "rl_coupon_bg"),XxUtils.addRInfo("drawable","slg_xinxin_coupon_bg_gray"));
                }
                // The listener is set on every bind, so a reused row claims the coupon it
                // currently shows.
                holder.setOnClickListener(XxUtils.addRInfo("id", "tv_coupon_use"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the id and the current code of the coupon this row shows.
                        receiveCoupon(couponBean.getCouponId(),couponBean.getCouponCode());
                    }
                });
                holder.setText(XxUtils.addRInfo("id", "tv_coupon_name"), couponBean.getTitle());
                holder.setText(XxUtils.addRInfo("id", "tv_coupon_description"),couponBean.getDescription());
                // Appending "" turns the amount into text, e.g. 10 becomes "10".
                holder.setText(XxUtils.addRInfo("id","tv_coupon_price"),couponBean.getCouponMoney()+"");
                // Example: a minimum order of 50 shows "满50元可用".
                holder.setText(XxUtils.addRInfo("id", "tv_coupon_max_price"), "满"+couponBean.getMinOrderMoney()+"元可用");
                holder.setText(XxUtils.addRInfo("id", "tv_coupon_end_time"), "有效期至"+couponBean.getExpireDate());
                holder.setText(XxUtils.addRInfo("id", "tv_coupon_time"), couponBean.getExpireDateText());
            }
        };

        listView.setAdapter(adapter);
    }

    /**
     * A loading message blocks the screen while the claim request runs.
     */
    private void receiveCoupon(String couponId, String oldCouponCode) {
        // The id and the old code go to the server as the coupon_id and old_coupon_code params.
        HttpClient.getInstance().newRequest().action("receiveCoupon")
                .showLoadingMessage(true,(Activity) context,"领取中...")
                .addParam("coupon_id",couponId)
                .addParam("old_coupon_code",oldCouponCode)
                .build().execute(new JsonCallback2<BaseData>(BaseData.class) {
            @Override
            protected void onError(int code, String message) {
                // The error message is shown as a toast, and the list is not reloaded.
                ToastUtil.show(context, message);
            }

            @Override
            protected void onSuccess(BaseData data) {
                ToastUtil.show(context, "领取成功");
                // The list is fetched again so the claimed coupon's new state comes from the
                // server.
                loadCoupons();
                // Because this fragment is registered, the post also reaches its own empty
                // handler.
                EventBus.getDefault().post(new GiftDatas());

            }
        });
    }

    private void loadCoupons() {

        // Sends no params beyond the action. It runs on each onCreateView and after each
        // successful claim.
        HttpClient.getInstance().newRequest().action("couponList")
                .showLoading(false, (Activity) context)
                .build().execute(new JsonCallback2<CouponBean>(CouponBean.class) {
            @Override
            protected void onError(int code, String message) {
                ToastUtil.show(context, message);
            }

            @Override
            protected void onSuccess(CouponBean data) {


                // The inactive (claimable) entries replace whatever the adapter held.
                adapter.setData(data.getData().getList().getInactive());

            }
        });
    }




    /**
     * EventBus calls methods with this name on the main thread. This one ignores the event, but it
     * gives register a handler method on this class.
     */
    public void onEventMainThread(GiftDatas data) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initList.
        EventBus.getDefault().unregister(this);
    }

}
