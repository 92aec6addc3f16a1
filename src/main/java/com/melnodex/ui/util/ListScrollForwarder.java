package com.melnodex.ui.util;

import android.widget.AbsListView;

/**
 * 把列表的两个滚动回调转给所包装的监听者
 */
public class ListScrollForwarder implements AbsListView.OnScrollListener {

    private final AbsListView.OnScrollListener listener;

    public ListScrollForwarder(AbsListView.OnScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        listener.onScrollStateChanged(view, scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }
}
