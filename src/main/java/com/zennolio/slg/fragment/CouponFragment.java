/*
 * Shows the user's active coupons, fetched with the "couponList" request, in a list backed by
 * CouponAdapter. The arguments "isFromPay" and "payPrice" decide whether rows get a use button and
 * what minimum they are checked against. A selected coupon reaches the listener given to
 * setOnCouponSelectListener. The fragment subscribes to the default EventBus, reloads the list
 * whenever a GiftDatas event arrives, and unsubscribes in onDestroy.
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
import com.zennolio.gamesdk.net.http.HttpClient;
import com.zennolio.gamesdk.net.http.JsonCallback2;
import com.zennolio.gamesdk.net.model.CouponBean;
import com.zennolio.gamesdk.net.model.GiftDatas;
import com.zennolio.gamesdk.toast.ToastUtil;
import com.zennolio.gamesdk.utils.XxUtils;
import de.greenrobot.event.EventBus;
import com.zennolio.slg.callback.CouponSelectListener;

public class CouponFragment extends Fragment implements View.OnClickListener {
    /**
     * Inflated once and reused when the view is created again; its old parent is removed before it
     * is returned.
     */
    private View rootView;
    private ListView listView;
    /**
     * Set in onAttach, which runs before onCreateView. The adapter uses it, and loadCoupons casts
     * it to Activity.
     */
    private Context context;
    private CommonAdapter couponAdapter;
    boolean fromPay;//是否从充值页面进入
    float payPrice;//充值金额
    /**
     * Read directly by CouponAdapter; while it is null, coupon selections have no effect.
     */
    CouponSelectListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(XxUtils.addRInfo("layout", "slg_xinxin_fragment_coupon"), null);
        }
        listView = rootView.findViewById(XxUtils.addRInfo("id", "rlv_notice"));
        // A view that still has a parent can't be added to the new container, so it is detached
        // first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Each view creation builds a new adapter and fetches again.
        initAdapter();
        loadCoupons();
        return rootView;
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override

    public void onClick(View view) {

    }

    //设置优惠券选择监听
    public void setOnCouponSelectListener(CouponSelectListener listener) {
        this.listener = listener;
    }

    private void initAdapter() {
        //注册事件，收到礼包事件时刷新列表（视图可能重建，已注册时不再注册）
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (getArguments() != null) {
            // Missing keys give false and 0. With a pay price of 0, any coupon with a positive
            // minimum fails the adapter's check.
            fromPay = getArguments().getBoolean("isFromPay");
            payPrice = getArguments().getFloat("payPrice");
        }

        couponAdapter = new CouponAdapter(this, this.context, XxUtils.addRInfo("layout", "slg_xinxin_item_coupon_unused"));

        listView.setAdapter(couponAdapter);
    }

    private void loadCoupons() {
        HttpClient.getInstance().newRequest().action("couponList").showLoading(false, (Activity) this.context).build().enqueue(new JsonCallback2<CouponBean>(CouponBean.class) {
            @Override
            protected void onSuccess(CouponBean bean) {

                // Replaces the adapter data with only the active coupon list from the response.
                couponAdapter.setData(bean.getData().getList().getActive());

            }

            @Override
            protected void onFailure(int errorCode, String message) {
                ToastUtil.show(context, message);
            }
        });
    }

    //收到礼包数据事件时重新加载优惠券列表
    public void onEventMainThread(GiftDatas bean) {
        // greenrobot EventBus delivers onEventMainThread on the main thread, so the reload can
        // update the adapter directly.
        loadCoupons();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here rather than when the view is destroyed matches the guarded register,
        // which survives view rebuilds.
        EventBus.getDefault().unregister(this);
    }
}
