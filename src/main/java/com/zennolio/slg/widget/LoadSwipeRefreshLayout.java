/*
 * Adds load-more to pull-to-refresh. After inflation it listens to the scrolling of any direct
 * ListView child, and when scrolling stops with the last row visible it calls OnLoadListener. The
 * owner drives the trigger with three setters: setCanLoadMore once no pages remain, setLoading to
 * clear the in-flight flag, and setItemCount as the minimum row count.
 */
package com.zennolio.slg.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 下拉刷新，另外列表滑到底部停下时加载更多（OnLoadListener）
 */
public class LoadSwipeRefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

    public interface OnLoadListener {
        void onLoad();
    }

    private OnLoadListener onLoadListener;
    /**
     * Set true just before onLoad and cleared only through setLoading(false), so further idle
     * events at the bottom fire nothing until the owner clears it.
     */
    private boolean loading;
    private boolean canLoadMore = true;
    // 一页的条数，列表不满一页时没有下一页
    private int itemCount;

    public LoadSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only direct children are checked. A ListView nested deeper gets no scroll listener, so
        // load-more never fires for it.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ListView) {
                ((ListView) getChildAt(i)).setOnScrollListener(this);
            }
        }
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int count = view.getCount();
        // Example: with itemCount 20 and 20 rows, stopping with position 19 visible fires onLoad,
        // while 15 rows never do. With itemCount left at 0, any list qualifies.
        if (scrollState == SCROLL_STATE_IDLE && onLoadListener != null && canLoadMore && !loading
                && count >= itemCount && view.getLastVisiblePosition() == count - 1) {
            loading = true;
            onLoadListener.onLoad();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
