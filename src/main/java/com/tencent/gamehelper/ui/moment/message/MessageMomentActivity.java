/*
 * Screen listing feed messages in a paged list with pull-to-refresh and a filter toggle. onCreate
 * wires the list, its MessageAdapter and MomentParams, and registers the net listener that
 * switches between the list and the empty view. Tapping the filter flips filterMode, passes it to
 * the adapter as its scene, and reloads under a progress dialog that the page DoneListener hides.
 * A swipe refresh reloads the list and posts a new-message refresh event when done.
 */
package com.tencent.gamehelper.ui.moment.message;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.ui.moment.MomentParams;
import com.tencent.gamehelper.ui.moment.feedactions.FeedTag;
import com.tencent.gamehelper.ui.moment.feed.BasicPageListView;
import com.tencent.gamehelper.view.pagerlistview.DoneListener;

import org.json.JSONObject;

public class MessageMomentActivity extends BaseActivity implements View.OnClickListener, FeedTag {

  private TextView filterView;
  private BasicPageListView listView;
  private MessageAdapter adapter;
  private MomentParams momentPage;
  private SwipeRefreshLayout swipeRefresh;
  private View emptyView;

  /**
   * Holds only 0 or 2; the value goes straight to adapter.setScene.
   */
  private int filterMode;

  private DoneListener pageListener = new DoneListener() {
    @Override
    public void onDone() {
      hideProgress();
    }
  };

  private OnNetEndListener netListener = new OnNetEndListener() {
    @Override
    public void onNetEnd(int flag, int errCode, String errMsg, JSONObject responseJson, Object extraData) {
      // Only responses while pageIndex is below 2 decide emptiness, so a later page coming back
      // empty does not hide a list that already has rows.
      if (adapter.pageIndex < 2) {
        if (adapter.getCount() > 0) {
          listView.setVisibility(View.VISIBLE);
          emptyView.setVisibility(View.GONE);
        } else {
          listView.setVisibility(View.GONE);
          emptyView.setVisibility(View.VISIBLE);
        }
      }
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_moment_message);
    setTitle(getString(R.string.feed_new_msg));
    emptyView = findViewById(R.id.message_empty_view);
    TextView emptyTip = (TextView)emptyView.findViewById(R.id.tv_empty_tip);
    emptyTip.setText(getString(R.string.moment_no_remind_tips));
    filterView = (TextView)findViewById(R.id.message_filter);
    // This initial label matches filterMode 0; toggleFilter swaps the two labels in step with the
    // mode.
    filterView.setText("只看评论");
    filterView.setOnClickListener(this);
    listView = (BasicPageListView) findViewById(R.id.message_listview);
    listView.setActivity(this);
    momentPage = new MomentParams(this, listView);
    // Set before the adapter is built from momentPage.
    momentPage.scene = 4;
    adapter = new MessageAdapter(this, momentPage);
    listView.setPageAdapter(adapter);
    listView.setNetEndListener(netListener);
    swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.moment_swipe_container);
    // refreshListener is declared below onCreate but is a field initializer, so it is already
    // assigned when onCreate runs.
    swipeRefresh.setOnRefreshListener(refreshListener);
    filterMode = 0;
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }

  private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
    @Override
    public void onRefresh() {
      // The adapter and the spinner are both flagged before reloading, and both are cleared in the
      // done callback.
      adapter.setRefreshing(true);
      swipeRefresh.setRefreshing(true);
      listView.reload(new DoneListener() {
        @Override
        public void onDone() {
          swipeRefresh.setRefreshing(false);
          adapter.setRefreshing(false);
          // Posted with null data, and only after the reload has completed.
          EventCenter.getInstance().postEvent(EventId.ON_STG_MOMENT_NEW_MSG_REFRESH, null);
        }
      });
    }
  };

  @Override
  public void onClick(View view) {
    switch (view.getId()) {

      case R.id.message_filter:
        toggleFilter();
        break;

      default:
        break;
    }
  }

  private void toggleFilter() {
    // The progress shown here is hidden only by pageListener once the reload finishes.
    showProgress("过滤中，请稍候...");
    if (filterMode == 0) {
      filterView.setText("查看全部");
      filterMode = 2;
    } else if (filterMode == 2) {
      filterView.setText("只看评论");
      filterMode = 0;
    }
    // The adapter gets the new mode before the reload, so the reload runs with it already set.
    adapter.setScene(filterMode);
    listView.reload(pageListener);
  }
}
