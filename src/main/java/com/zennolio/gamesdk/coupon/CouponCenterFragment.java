/*
 * Shows the inactive coupons returned by the couponList API and lets the user claim one from its
 * row. onCreateView reuses a single inflated root view, detaches it from any earlier parent, then
 * builds a new adapter and starts the list request, whose success callback hands the inactive list
 * to that adapter. Tapping a row's use button sends a receiveCoupon request. On success the list
 * is reloaded and a GiftDatas event is posted on the default EventBus, which reaches subscribers
 * such as SelectCouponFragment. The fragment registers with EventBus while building the adapter
 * and unregisters in onDestroy.
 */
package com.zennolio.gamesdk.coupon;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zennolio.gamesdk.adapter.CommonAdapter;
import com.zennolio.gamesdk.adapter.ViewHolder;
import com.zennolio.gamesdk.net.http.HttpClient;
import com.zennolio.gamesdk.net.http.JsonCallback2;
import com.zennolio.gamesdk.net.model.BaseData;
import com.zennolio.gamesdk.net.model.CouponBean;
import com.zennolio.gamesdk.net.model.GiftDatas;
import com.zennolio.gamesdk.toast.ToastUtil;
import com.zennolio.gamesdk.utils.XxUtils;
import de.greenrobot.event.EventBus;

public class CouponCenterFragment extends Fragment implements View.OnClickListener {
    private ListView couponList;
    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView. It is the adapter's
     * context, the toast context, and is cast to Activity for the request loading UI.
     */
    private Context context;
    /**
     * Kept across view recreations, so the same view tree is returned each time onCreateView runs
     * for this instance.
     */
    private View rootView;
    private CommonAdapter adapter;

    public CouponCenterFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent only on the first call; later calls reuse the cached tree.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(XxUtils.addRInfo("layout", "xinxin_fragment_coupon"), null);
        }

        this.couponList = (ListView)this.rootView.findViewById(XxUtils.addRInfo("id", "rlv_notice"));
        // A cached view may still be attached to the previous container. Android refuses to add a
        // child that already has a parent, so it is detached here before being returned.
        ViewGroup parent = (ViewGroup)this.rootView.getParent();
        if (parent != null) {
            parent.removeView(this.rootView);
        }

        // The adapter must exist before loadCoupons, because the request's success callback writes
        // straight into this.adapter. A new adapter replaces the previous one on every
        // onCreateView.
        this.setupAdapter();
        this.loadCoupons();
        return this.rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    private void setupAdapter() {
        // setupAdapter runs on every onCreateView, so registration is guarded and happens only
        // once per instance until onDestroy unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        this.adapter = new CommonAdapter<CouponBean.DataBean.ListBean.InactiveBean>(this.context, XxUtils.addRInfo("layout", "xinxin_item_coupon_used")) {
            @Override
            public void convert(ViewHolder holder, final CouponBean.DataBean.ListBean.InactiveBean bean, int position, View convertView) {
                // Only getOneMore() == 1 makes a row claimable, with the use button shown and
                // black text. Any other value hides the button and greys the five text fields with
                // the input text colour.
                if (bean.getOneMore() == 1) {
                    holder.setVisible(XxUtils.addRInfo("id", "tv_coupon_use"), true);
                    holder.setTextColor(XxUtils.addRInfo("id", "tv_coupon_name"), ContextCompat.getColor(this.mContext, XxUtils.addRInfo("color", "xinxin_black")));
                    holder.setTextColor(XxUtils.addRInfo("id", "tv_coupon_description"), ContextCompat.getColor(this.mContext, XxUtils.addRInfo("color", "xinxin_black")));
                    holder.setTextColor(XxUtils.addRInfo("id", "tv_coupon_price"), ContextCompat.getColor(this.mContext, XxUtils.addRInfo("color", "xinxin_black")));
                    holder.setTextColor(XxUtils.addRInfo("id", "tv_coupon_max_price"), ContextCompat.getColor(this.mContext, XxUtils.addRInfo("color", "xinxin_black")));
                    holder.setTextColor(XxUtils.addRInfo("id", "tv_price_unit"), ContextCompat.getColor(this.mContext, XxUtils.addRInfo("color", "xinxin_black")));
                } else {
                    holder.setVisible(XxUtils.addRInfo("id", "tv_coupon_use"), false);
                    holder.setTextColor(XxUtils.addRInfo("id", "tv_coupon_name"), ContextCompat.getColor(this.mContext, XxUtils.addRInfo("color", "xinxin_input_text_color")));
                    holder.setTextColor(XxUtils.addRInfo("id", "tv_coupon_description"), ContextCompat.getColor(this.mContext, XxUtils.addRInfo("color", "xinxin_input_text_color")));
                    holder.setTextColor(XxUtils.addRInfo("id", "tv_coupon_price"), ContextCompat.getColor(this.mContext, XxUtils.addRInfo("color", "xinxin_input_text_color")));
                    holder.setTextColor(XxUtils.addRInfo("id", "tv_coupon_max_price"), ContextCompat.getColor(this.mContext, XxUtils.addRInfo("color", "xinxin_input_text_color")));
                    holder.setTextColor(XxUtils.addRInfo("id", "tv_price_unit"), ContextCompat.getColor(this.mContext, XxUtils.addRInfo("color", "xinxin_input_text_color")));
                }

                // The listener is bound on every convert, so a recycled row always claims the bean
                // it currently shows. On rows with a hidden button it simply cannot be tapped.
                holder.setOnClickListener(XxUtils.addRInfo("id", "tv_coupon_use"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CouponCenterFragment.this.receiveCoupon(bean.getCouponId(), bean.getCouponCode());
                    }
                });
                holder.setText(XxUtils.addRInfo("id", "tv_coupon_name"), bean.getTitle());
                holder.setText(XxUtils.addRInfo("id", "tv_coupon_description"), bean.getDescription());
                // Concatenating with an empty string turns the numeric amount into text for
                // setText.
                holder.setText(XxUtils.addRInfo("id", "tv_coupon_price"), "" + bean.getCouponMoney());
                // The minimum order amount is placed between two fixed text pieces; expiry date
                // and expiry text fill the last two fields.
                holder.setText(XxUtils.addRInfo("id", "tv_coupon_max_price"), "\u6ee1" + bean.getMinOrderMoney() + "\u5143\u53ef\u7528");
                holder.setText(XxUtils.addRInfo("id", "tv_coupon_end_time"), "\u6709\u6548\u671f\u81f3" + bean.getExpireDate());
                holder.setText(XxUtils.addRInfo("id", "tv_coupon_time"), bean.getExpireDateText());
            }
        };
        this.couponList.setAdapter(this.adapter);
    }

    /**
     * Sends the coupon id and its old code to receiveCoupon, showing a loading text while the
     * request runs. The context cast requires the fragment to be attached to an Activity.
     */
    private void receiveCoupon(String couponId, String oldCouponCode) {
        HttpClient.getInstance().newRequest().api("receiveCoupon").withLoadingText(true, (Activity) this.context, "领取中...").addParam("coupon_id", couponId).addParam("old_coupon_code", oldCouponCode).build().execute(new JsonCallback2<BaseData>(BaseData.class) {
            @Override
            protected void onFailure(int code, String msg) {
                ToastUtil.show(CouponCenterFragment.this.context, msg);
            }

            @Override
            protected void onSuccess(BaseData baseData) {
                // Success order matters: the toast comes first, then this list is reloaded so the
                // claimed row changes state, and then the event tells other subscribers to
                // refresh.
                ToastUtil.show(CouponCenterFragment.this.context, "领取成功");
                CouponCenterFragment.this.loadCoupons();
                EventBus.getDefault().post(new GiftDatas());
            }
        });
    }

    private void loadCoupons() {
        HttpClient.getInstance().newRequest().api("couponList").withLoading(false, (Activity) this.context).build().execute(new JsonCallback2<CouponBean>(CouponBean.class) {
            @Override
            protected void onFailure(int code, String msg) {
                ToastUtil.show(CouponCenterFragment.this.context, msg);
            }

            @Override
            protected void onSuccess(CouponBean couponBean) {
                // Replaces the adapter's whole data set with the inactive list taken from
                // data.list.inactive of the response.
                CouponCenterFragment.this.adapter.setData(couponBean.getData().getList().getInactive());
            }
        });
    }

    public void onEventMainThread(GiftDatas giftDatas) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering happens in onDestroy rather than with the view, so events keep arriving
        // while the fragment exists without a view.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
    }
}
