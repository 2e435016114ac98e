/*
 * Shows a paged list of articles from "getArticleList" with type "2". Pull-to-refresh reloads page
 * 1 and replaces the list, and load-more requests the next page and appends it. Load-more stays
 * enabled only while the adapter holds fewer items than the server's total. Tapping a row opens a
 * NewsDetailDialog with that article's id in its arguments. page is the shared state: loadNews
 * moves it before each request, and a failed load-more moves it back.
 */
package com.zennolio.slg.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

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
import com.xx.commom.glide.ImageLoader;

public class NewsFragment extends Fragment {
    private View rootView;
    private ListView listView;
    private Context context;
    private CommonAdapter adapter;
    private LoadSwipeRefreshLayout refreshLayout;
    /**
     * The last page requested, counting from 1.
     */
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused across view creations, and detached from any old
        // parent below.
        if (rootView == null) {
            rootView = inflater.inflate(XxUtils.addRInfo("layout", "slg_xinxin_fragment_notices"), null);
        }
        listView = rootView.findViewById(XxUtils.addRInfo("id", "rlv_notice"));
        refreshLayout = rootView.findViewById(XxUtils.addRInfo("id", "load_refresh_swipe"));
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        setupList();
        loadNews(false);
        return rootView;
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    private void setupList() {
        this.adapter = new CommonAdapter<NewsDatas>(this.context, XxUtils.addRInfo("layout", "slg_xinxin_item_notice")) {
            @Override
            public void convert(ViewHolder holder, final NewsDatas bean, int position, View convertView) {
                holder.setText(XxUtils.addRInfo("id", "tv_t"), bean.getTitle());
                holder.setText(XxUtils.addRInfo("id", "tv_time"), bean.getCreateTime());

                ImageView itemImg = (ImageView) holder.getView(XxUtils.addRInfo("id", "iv_img"));
                // Inside the anonymous adapter, this.context is the adapter's own context field,
                // not the fragment's.
                ImageLoader.with(this.context).load(bean.getImage()).into(itemImg);

                // Each tap makes a new dialog, passing the article id under "id" and showing it
                // with the fragment's manager.
                holder.setOnClickListener(XxUtils.addRInfo("id", "ll_item"), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NewsDetailDialog newsDetailDialog = new NewsDetailDialog();
                        Bundle bundles = new Bundle();
                        bundles.putString("id", bean.getId());
                        newsDetailDialog.setArguments(bundles);
                        newsDetailDialog.show(NewsFragment.this.getFragmentManager(), "xxNewsDetailDialog_slg");
                    }
                });
            }
        };
        this.listView.setAdapter(this.adapter);
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // The spinner is cleared at once, before the reload finishes.
                NewsFragment.this.refreshLayout.setRefreshing(false);
                NewsFragment.this.loadNews(false);
            }
        });
        this.refreshLayout.setOnLoadListener(new LoadSwipeRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // The loading indicator is cleared at once, then the next page is requested.
                NewsFragment.this.refreshLayout.setLoading(false);
                NewsFragment.this.loadNews(true);
            }
        });
        this.refreshLayout.setItemCount(20);
    }

    /**
     * add=true moves to the next page and appends the results; add=false resets to page 1 and
     * replaces the list. Example: after pages 1 and 2, load-more asks for page 3. If that fails,
     * page goes back to 2, and a later refresh sets it to 1.
     */
    private void loadNews(final boolean add) {
        if (add) {
            this.page++;
        } else {
            this.page = 1;
        }
        HttpClient.getInstance().newRequest().action("getArticleList").showLoading(false, (Activity) this.context).param(
                "type", "2").param("page", this.page + "").build().enqueue(new JsonCallback2<NewsFragmentJBean>(NewsFragmentJBean.class) {
            @Override
            protected void onSuccess(NewsFragmentJBean bean) {
                if (add) {
                    NewsFragment.this.adapter.addData(bean.getData().getList());
                } else {
                    NewsFragment.this.adapter.setData(bean.getData().getList());
                }
                // Compares the number of loaded items with the server's total. With 40 of 45
                // loaded, load-more stays on; once all 45 are held, it is turned off.
                if (NewsFragment.this.adapter.getCount() >= bean.getData().getTotal()) {
                    NewsFragment.this.refreshLayout.setCanLoadMore(false);
                } else {
                    NewsFragment.this.refreshLayout.setCanLoadMore(true);
                }
            }

            @Override
            protected void onFailure(int errorCode, String message) {
                // The page was advanced for this load-more, so the next one asks for it again
                if (add) {
                    NewsFragment.this.page--;
                }
                // A failed refresh leaves the previously shown list in place, since setData is
                // never called.
                ToastUtil.show(NewsFragment.this.context, message);
            }
        });
    }
}
