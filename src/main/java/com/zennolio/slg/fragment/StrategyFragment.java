package com.zennolio.slg.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.xx.commom.glide.ImageLoader;
import com.zennolio.gamesdk.adapter.CommonAdapter;
import com.zennolio.gamesdk.adapter.ViewHolder;
import com.zennolio.gamesdk.net.http.HttpClient;
import com.zennolio.gamesdk.net.http.JsonCallback2;
import com.zennolio.gamesdk.net.model.NewsDatas;
import com.zennolio.gamesdk.net.model.NewsFragmentJBean;
import com.zennolio.gamesdk.toast.ToastUtil;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.slg.dialog.NewsDetailDialog;
import com.zennolio.slg.widget.LoadSwipeRefreshLayout;

/**
 * 攻略列表（新闻公告的第三个标签，文章类型 3），分页刷新和加载更多同 NewsFragment2
 */
public class StrategyFragment extends Fragment {

    private View rootView;
    private CommonAdapter<NewsDatas> adapter;
    private LoadSwipeRefreshLayout refreshLayout;
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(XxUtils.addRInfo("layout", "slg_xinxin_fragment_notices"), null);
        }
        ViewGroup vp = (ViewGroup) rootView.getParent();
        if (vp != null) {
            vp.removeView(rootView);
        }
        refreshLayout = rootView.findViewById(XxUtils.addRInfo("id", "load_refresh_swipe"));
        adapter = new CommonAdapter<NewsDatas>(getActivity(), XxUtils.addRInfo("layout", "slg_xinxin_item_notice")) {
            @Override
            public void convert(ViewHolder holder, final NewsDatas item, int position, View convertView) {
                holder.setText(XxUtils.addRInfo("id", "tv_t"), item.getTitle());
                holder.setText(XxUtils.addRInfo("id", "tv_time"), item.getCreateTime());
                ImageLoader.with(context).load(item.getImage()).into((ImageView) holder.getView(XxUtils.addRInfo("id", "iv_img")));
                holder.setOnClickListener(XxUtils.addRInfo("id", "ll_item"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NewsDetailDialog detailDialog = new NewsDetailDialog();
                        Bundle bundle = new Bundle();
                        bundle.putString("id", item.getId());
                        detailDialog.setArguments(bundle);
                        detailDialog.show(getFragmentManager(), "xxNewsDetailDialog_slg");
                    }
                });
            }
        };
        ((ListView) rootView.findViewById(XxUtils.addRInfo("id", "rlv_notice"))).setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(false);
                loadArticles(false);
            }
        });
        refreshLayout.setOnLoadListener(new LoadSwipeRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                refreshLayout.setLoading(false);
                loadArticles(true);
            }
        });
        refreshLayout.setItemCount(20);
        loadArticles(false);
        return rootView;
    }

    private void loadArticles(final boolean isLoadMore) {
        page = isLoadMore ? page + 1 : 1;
        HttpClient.getInstance().newRequest().action("getArticleList")
                .showLoading(false, getActivity())
                .addParam("type", "3")
                .addParam("page", page + "")
                .build().execute(new JsonCallback2<NewsFragmentJBean>(NewsFragmentJBean.class) {
            @Override
            protected void onError(int code, String message) {
                ToastUtil.show(getActivity(), message);
            }

            @Override
            protected void onSuccess(NewsFragmentJBean data) {
                if (isLoadMore) {
                    adapter.addData(data.getData().getList());
                } else {
                    adapter.setData(data.getData().getList());
                }
                refreshLayout.setCanLoadMore(adapter.getCount() < data.getData().getTotal());
            }
        });
    }
}
