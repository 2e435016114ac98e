/*
 * Binds each active coupon to a list row: its texts, a red dot when its dot flag is 1, and a use
 * button that appears only when the owning CouponFragment was opened from payment. A tap on the
 * use button compares the fragment's pay price with the coupon's minimum order amount. If the
 * price is high enough, the tap passes the coupon code and amount to the fragment's listener.
 * fromPay, payPrice and listener are read from the fragment at each bind or tap, not copied.
 */
package com.zennolio.slg.fragment;

import android.content.Context;
import android.view.View;

import com.zennolio.gamesdk.adapter.CommonAdapter;
import com.zennolio.gamesdk.adapter.ViewHolder;
import com.zennolio.gamesdk.net.model.CouponBean;
import com.zennolio.gamesdk.toast.ToastUtil;
import com.zennolio.gamesdk.utils.XxUtils;

//优惠券列表的adapter
class CouponAdapter extends CommonAdapter<CouponBean.DataBean.ListBean.ActiveBean> {
    final CouponFragment fragment;

    CouponAdapter(CouponFragment fragment, Context context, int layoutId) {
        super(context, layoutId);
        this.fragment = fragment;
    }

    @Override
    public void convert(ViewHolder holder, final CouponBean.DataBean.ListBean.ActiveBean bean, int position, View convertView) {
        holder.setText(XxUtils.addRInfo("id", "tv_coupon_name"), bean.getTitle());
        holder.setText(XxUtils.addRInfo("id", "tv_coupon_description"), bean.getDescription());
        holder.setText(XxUtils.addRInfo("id", "tv_coupon_price"), bean.getCouponMoney() + "");
        holder.setText(XxUtils.addRInfo("id", "tv_coupon_max_price"), bean.getMinOrderMoney() + "");
        holder.setText(XxUtils.addRInfo("id", "tv_coupon_end_time"), bean.getExpireDate() + "");
        holder.setText(XxUtils.addRInfo("id", "tv_coupon_time"), bean.getExpireDateText());
        // Only a value of exactly 1 shows the dot; every other value hides it.
        if(bean.getDot() == 1){
            holder.setVisible(XxUtils.addRInfo("id", "iv_red_dot"), true);
        }else {
            holder.setVisible(XxUtils.addRInfo("id", "iv_red_dot"), false);
        }

        if (fragment.fromPay) {
            holder.setVisible(XxUtils.addRInfo("id", "tv_coupon_use"), true);
            // A new listener is attached on each bind, capturing this row's coupon.
            holder.setOnClickListener(XxUtils.addRInfo("id", "tv_coupon_use"), new CouponUseClickListener(this, bean));
        } else {
            holder.setVisible(XxUtils.addRInfo("id", "tv_coupon_use"), false);
        }
    }


    class CouponUseClickListener implements View.OnClickListener {

        final CouponAdapter adapter;
        final CouponBean.DataBean.ListBean.ActiveBean bean;

        CouponUseClickListener(CouponAdapter adapter, CouponBean.DataBean.ListBean.ActiveBean bean) {
            this.adapter = adapter;
            this.bean = bean;
        }

        @Override
        public void onClick(View v) {
            // The test is strict less-than, so a price equal to the minimum passes. With payPrice
            // 30 and a minimum of 50, the toast shows "50" and nothing is selected. With payPrice
            // 50 the selection goes ahead.
            if (adapter.fragment.payPrice < bean.getMinOrderMoney()) {
                ToastUtil.show(adapter.context, bean.getMinOrderMoney() + "");

                return;
            }
            // With no listener set, a coupon that passes the check is simply ignored.
            if (adapter.fragment.listener != null) {//选中优惠券
                adapter.fragment.listener.onCouponSelected(bean.getCouponCode(), bean.getCouponMoney());
            }
        }
    }
}
