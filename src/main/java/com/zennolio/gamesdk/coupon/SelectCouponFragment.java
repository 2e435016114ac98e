/*
 * Shows the active coupons from the same couponList API and, when opened from a payment flow, lets
 * the user pick one for the current order. The isFromPay and payPrice arguments are read each time
 * the adapter is built. They decide whether rows show a use button and whether the order meets a
 * coupon's minimum. A valid pick is passed as the coupon code and amount to the CouponCallback
 * given through setCallback. Each GiftDatas event from EventBus reloads the list, so a coupon
 * claimed in CouponCenterFragment shows up here.
 */
package com.zennolio.gamesdk.coupon;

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
import com.zennolio.gamesdk.callback.CouponCallback;
import com.zennolio.gamesdk.net.http.HttpClient;
import com.zennolio.gamesdk.net.http.JsonCallback2;
import com.zennolio.gamesdk.net.model.CouponBean;
import com.zennolio.gamesdk.net.model.GiftDatas;
import com.zennolio.gamesdk.toast.ToastUtil;
import com.zennolio.gamesdk.utils.XxUtils;
import de.greenrobot.event.EventBus;

public class SelectCouponFragment extends Fragment implements View.OnClickListener {
    private ListView couponList;
    private Context context;
    private View rootView;
    private CommonAdapter adapter;
    /**
     * False unless the isFromPay argument is set. While false, no row offers a use button.
     */
    boolean fromPay;
    /**
     * The order amount compared against each coupon's minimum. It stays 0 when no arguments are
     * given.
     */
    float payPrice;
    /**
     * May stay null. A qualifying tap then does nothing.
     */
    CouponCallback callback;

    public SelectCouponFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.rootView == null) {
            this.rootView = inflater.inflate(XxUtils.addRInfo("layout", "xinxin_fragment_coupon"), null);
        }

        // Looked up from the cached root on every call, so it always refers to the list inside the
        // view being returned.
        this.couponList = (ListView)this.rootView.findViewById(XxUtils.addRInfo("id", "rlv_notice"));
        ViewGroup parent = (ViewGroup)this.rootView.getParent();
        if (parent != null) {
            parent.removeView(this.rootView);
        }

        this.setupAdapter();
        this.loadCoupons();
        return this.rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    /**
     * Can be set any time before a tap, because the row listener reads the field when it fires
     * rather than when it is bound.
     */
    public void setCallback(CouponCallback callback) {
        this.callback = callback;
    }

    private void setupAdapter() {
        // This runs every time onCreateView runs, so it registers only while not yet registered.
        // Unregistering happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        // Bundle getters return false and 0.0f for missing keys, so partial arguments fall back to
        // the same defaults as having none.
        if (this.getArguments() != null) {
            this.fromPay = getArguments().getBoolean("isFromPay");
            this.payPrice = getArguments().getFloat("payPrice");
        }

        this.adapter = new CommonAdapter<CouponBean.DataBean.ListBean.ActiveBean>(this.context, XxUtils.addRInfo("layout", "xinxin_item_coupon_unused")) {
            @Override
            public void convert(ViewHolder holder, final CouponBean.DataBean.ListBean.ActiveBean bean, int position, View convertView) {
                holder.setText(XxUtils.addRInfo("id", "tv_coupon_name"), bean.getTitle());
                holder.setText(XxUtils.addRInfo("id", "tv_coupon_description"), bean.getDescription());
                holder.setText(XxUtils.addRInfo("id", "tv_coupon_price"), "" + bean.getCouponMoney());
                holder.setText(XxUtils.addRInfo("id", "tv_coupon_max_price"), "\u6ee1" + bean.getMinOrderMoney() + "\u5143\u53ef\u7528");
                holder.setText(XxUtils.addRInfo("id", "tv_coupon_end_time"), "\u6709\u6548\u671f\u81f3" + bean.getExpireDate());
                holder.setText(XxUtils.addRInfo("id", "tv_coupon_time"), bean.getExpireDateText());
                // The adapter is built after fromPay is read above, so every row bound by this
                // adapter sees the same mode.
                if (SelectCouponFragment.this.fromPay) {
                    holder.setVisible(XxUtils.addRInfo("id", "tv_coupon_use"), true);
                    holder.setOnClickListener(XxUtils.addRInfo("id", "tv_coupon_use"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Strictly less than rejects the coupon, while an equal price passes.
                            // For example, with payPrice 50, a coupon needing 100 shows the toast
                            // and one needing 50 or 30 goes to the callback.
                            if (SelectCouponFragment.this.payPrice < bean.getMinOrderMoney()) {
                                ToastUtil.show(mContext, "\u8be5\u4ee3\u91d1\u5238\u6ee1" + bean.getMinOrderMoney() + "\u5143\u53ef\u7528");
                            } else if (SelectCouponFragment.this.callback != null) {
                                // Only the coupon code and amount leave this fragment. The caller
                                // decides what to do after the pick.
                                SelectCouponFragment.this.callback.finish(bean.getCouponCode(), bean.getCouponMoney());
                            }

                        }
                    });
                } else {
                    // Hiding the button is enough in browse mode; a listener left from a recycled
                    // row cannot be reached while the button is invisible.
                    holder.setVisible(XxUtils.addRInfo("id", "tv_coupon_use"), false);
                }

            }
        };
        this.couponList.setAdapter(this.adapter);
    }

    private void loadCoupons() {
        HttpClient.getInstance().newRequest().api("couponList").withLoading(false, (Activity) this.context).build().execute(new JsonCallback2<CouponBean>(CouponBean.class) {
            @Override
            protected void onFailure(int code, String msg) {
                ToastUtil.show(SelectCouponFragment.this.context, msg);
            }

            @Override
            protected void onSuccess(CouponBean couponBean) {
                // Uses the active list from the same response shape that CouponCenterFragment
                // reads its inactive list from.
                SelectCouponFragment.this.adapter.setData(couponBean.getData().getList().getActive());
            }
        });
    }

    /**
     * By EventBus naming, this runs on the main thread. It refetches the whole list on each
     * GiftDatas event, for example after a claim succeeds in CouponCenterFragment.
     */
    public void onEventMainThread(GiftDatas giftDatas) {
        this.loadCoupons();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
    }
}
