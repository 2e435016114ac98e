/*
 * Shows a paged list of one article type from the "getArticleList" action, and each row opens a
 * detail dialog for its article id. onCreateView inflates and caches the root view, wires the
 * adapter and the swipe layout's refresh and load listeners in initList, then starts a first
 * refresh. loadNews is the single path for both gestures: it moves the shared page counter, sends
 * type and page, and on success either replaces or appends the rows before telling the layout
 * whether more pages remain. getArticleType is the only hook a subclass overrides, so the same
 * list can serve other article types.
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
import com.zennolio.gamesdk.toast.ToastUtil;
import com.zennolio.gamesdk.net.http.HttpClient;
import com.zennolio.gamesdk.net.http.JsonCallback2;
import com.zennolio.gamesdk.net.model.NewsDatas;
import com.zennolio.gamesdk.net.model.NewsFragmentJBean;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.slg.dialog.NewsDetailDialog;
import com.zennolio.slg.widget.LoadSwipeRefreshLayout;
import com.xx.commom.glide.c_2;

/**
 * Paged article list. Pull-to-refresh reloads page 1, and load-more appends the next page.
 */
public class NoticeFragment extends Fragment {

    /**
     * Kept across onCreateView calls, so a recreated fragment view reuses the same inflated tree
     * instead of inflating again.
     */
    private View rootView;
    private ListView listView;
    /**
     * Holds NewsDatas rows. A refresh replaces them all and load-more appends to them, so getCount
     * is the number of rows shown so far.
     */
    private CommonAdapter adapter;
    /**
     * Set in onAttach, which runs before onCreateView. initList, the request and the toasts read
     * it, and the request casts it to Activity.
     */
    private Context context;
    private LoadSwipeRefreshLayout refreshLayout;

    /**
     * This is the last page requested, counted from 1; a failed load-more steps it back.
     */
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(XxUtils.addRInfo("layout",
                    "slg_xinxin_fragment_notices"), null);
        }
        // These lookups run on every call, so the fields are bound again to the children of the
        // cached view. The ids come from XxUtils.addRInfo by type and name.
        listView = rootView.findViewById(XxUtils.addRInfo("id", "rlv_notice"));
        refreshLayout = rootView.findViewById(XxUtils.addRInfo("id", "load_refresh_swipe"));

        // The view is cached, so detach it from any previous parent before returning it again
        ViewGroup vp = (ViewGroup) rootView.getParent();
        if (vp != null) {
            vp.removeView(rootView);
        }
        // Must come before loadNews, because the load's success callback writes into adapter and
        // refreshLayout.
        initList();
        // The first load is a refresh, so it resets page to 1 and replaces the adapter data.
        loadNews(false);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    private void initList() {

        // Each row binds its title, creation time, image and click handler. The bind runs again
        // every time a row view is reused.
        adapter = new CommonAdapter<NewsDatas>(context, XxUtils.addRInfo("layout",
                "slg_xinxin_item_notice")) {
            @Override
            public void convert(ViewHolder holder, final NewsDatas newsDatas, int position, View p) {

                holder.setText(XxUtils.addRInfo("id", "tv_t"), newsDatas.getTitle());
                holder.setText(XxUtils.addRInfo("id", "tv_time"), newsDatas.getCreateTime());
                // Here this is the anonymous adapter, so this.context is the adapter's field and
                // not the fragment's.
                c_2.b(this.context).a(newsDatas.getImage()).a((ImageView) holder.getView
                        (XxUtils.addRInfo("id", "iv_img")));
                // The listener is set again on each bind and captures that bind's newsDatas, so a
                // reused row view opens the item it now shows.
                holder.setOnClickListener(XxUtils.addRInfo("id", "ll_item"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        NewsDetailDialog detailDialog = new NewsDetailDialog();
                        Bundle bundle = new Bundle();
                        // The detail dialog reads the article id from its arguments under the key
                        // "id".
                        bundle.putString("id", newsDatas.getId());
                        detailDialog.setArguments(bundle);
                        // The dialog is shown through the fragment's own FragmentManager under a
                        // fixed tag.
                        detailDialog.show(getFragmentManager(), "xxNewsDetailDialog_slg");

                    }
                });
            }
        };
        listView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The indicator is cleared at once, so no refresh spinner shows while the request
                // runs. The load listener below does the same.
                refreshLayout.setRefreshing(false);
                loadNews(false);

            }
        });
        refreshLayout.setOnLoadListener(new LoadSwipeRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                refreshLayout.setLoading(false);
                loadNews(true);
            }
        });
        // The layout only fires load-more when the list holds at least this many rows. Example: a
        // first page of 12 rows gives 12 < 20, so scrolling to the bottom never calls onLoad.
        refreshLayout.setItemCount(20);
    }

    /** 文章类型：公告 1，攻略标签的子类为 3 */
    protected String getArticleType() {
        return "1";
    }

    private void loadNews(final boolean isLoadMore) {
        // Load-more asks for the next page and a refresh resets to 1. Example: after two
        // load-mores page is 3.
        if (isLoadMore) {
            page++;
        } else {
            page = 1;
        }
        // The page goes out as a decimal string, for example "3", and the JSON reply is parsed
        // into NewsFragmentJBean.
        HttpClient.getInstance().newRequest().action("getArticleList")
                .showLoading(false, (Activity) context)
                .addParam("type", getArticleType())
                .addParam("page", page + "")
                .build().execute(new JsonCallback2<NewsFragmentJBean>(NewsFragmentJBean.class) {
            @Override
            protected void onError(int code, String message) {
                // The page was advanced for this load-more, so the next one asks for it again
                if (isLoadMore) {
                    page--;
                }
                // Both refresh and load-more failures show the server message. On a refresh, page
                // stays at 1.
                ToastUtil.show(context,message);
            }

            @Override
            protected void onSuccess(NewsFragmentJBean data) {

                // Load-more appends the page to the rows already shown, and a refresh replaces
                // them. Example: with a total of 45, showing 40 keeps load-more on and reaching 45
                // turns it off.
                if(isLoadMore) {
                    adapter.addData(data.getData().getList());
                }else{
                    adapter.setData(data.getData().getList());
                }
                // Stop offering "load more" once every item on the server is shown
                if(adapter.getCount()>=data.getData().getTotal()){
                    refreshLayout.setCanLoadMore(false);
                }else{
                    refreshLayout.setCanLoadMore(true);
                }
            }
        });
    }


}
