/*
 * Hosts a pull-to-refresh paged list of new messages, with an empty placeholder in its place when
 * there are no rows. Subclasses supply the adapter and the refresh callback. onCreate wires the
 * layout's views into a BaseNewMsgListView, which drives both refresh and paging. A net listener
 * then switches between the list and the empty view once the first page answers.
 */
package com.tencent.gamehelper.ui.common;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.netscene.OnNetEndListener;

import org.json.JSONObject;

public abstract class BaseNewMsgListActivity extends BaseActivity {

    protected View emptyView;

    protected BaseNewMsgListView msgListView;

    protected BaseNewMsgAdapter adapter;

    protected ListRefreshCallback refreshCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_new_msg_list);
        setTitle(getString(R.string.feed_new_msg));
        emptyView = findViewById(R.id.msg_empty_view);
        msgListView = (BaseNewMsgListView) findViewById(R.id.msg_listview);
        msgListView.setActivity(this);
        // createAdapter and createRefreshCallback run after emptyView and msgListView are
        // assigned, so subclasses may use those fields inside them.
        adapter = createAdapter();
        SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) findViewById(R.id.msg_swipe_container);
        refreshCallback = createRefreshCallback();
        msgListView.bindRefresh(swipeLayout, refreshCallback);
        msgListView.setNetEndListener(netListener);
        // The adapter is attached only after the refresh binding and the net listener are in
        // place.
        msgListView.setPageAdapter(adapter);
    }

    protected abstract BaseNewMsgAdapter createAdapter();

    protected abstract ListRefreshCallback createRefreshCallback();

    private OnNetEndListener netListener = new OnNetEndListener() {
        @Override
        public void onNetEnd(final int sceneType, final int errCode, final String errMsg, final JSONObject respJson, Object extraData) {
            // Only answers while pageIndex is below 2 switch the views, so a later page never
            // hides rows already shown. With zero rows the empty view replaces the list; otherwise
            // the list is shown and the empty view is hidden.
            if (adapter.pageIndex < 2) {
                if (adapter.getCount() > 0) {
                    msgListView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    msgListView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

}
