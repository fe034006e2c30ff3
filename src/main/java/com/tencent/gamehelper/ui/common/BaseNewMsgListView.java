/*
 * Paged list view that also drives a SwipeRefreshLayout. After bindRefresh, a swipe shows the
 * spinner, notifies the callback, and calls reloadData on a BaseNewMsgAdapter before calling
 * reload. When paging reports done, the spinner stops and the callback and adapter are told in the
 * same order.
 */
package com.tencent.gamehelper.ui.common;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import com.tencent.gamehelper.view.pagerlistview.DoneListener;
import com.tencent.gamehelper.view.pagerlistview.PageListView;

public class BaseNewMsgListView extends PageListView {

    private SwipeRefreshLayout swipeLayout;

    private ListRefreshCallback refreshCallback;

    public BaseNewMsgListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must be called before the user can swipe, because both listeners dereference swipeLayout
     * without a check. The callback itself may be null.
     */
    public void bindRefresh(SwipeRefreshLayout layout, ListRefreshCallback callback){
        this.swipeLayout = layout;
        this.swipeLayout.setOnRefreshListener(refreshListener);
        this.refreshCallback = callback;
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            swipeLayout.setRefreshing(true);
            if (refreshCallback!=null){
                refreshCallback.onRefreshStart();
            }
            ListAdapter adapter = getAdapter();
            // An adapter of any other type is still reloaded, just without the reloadData and
            // onLoadComplete hooks.
            if(adapter instanceof BaseNewMsgAdapter) {
                ((BaseNewMsgAdapter)adapter).reloadData();
            }
            reload(pageCallback);
        }
    };

    private DoneListener pageCallback = new DoneListener() {
        @Override
        public void onDone() {
            swipeLayout.setRefreshing(false);
            if (refreshCallback!=null){
                refreshCallback.onRefreshEnd();
            }
            ListAdapter adapter = getAdapter();
            if(adapter instanceof BaseNewMsgAdapter) {
                ((BaseNewMsgAdapter)adapter).onLoadComplete();
            }
        }
    };

}
