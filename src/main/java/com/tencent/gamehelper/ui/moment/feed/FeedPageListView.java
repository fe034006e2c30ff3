/*
 * Feed list that drives paged loading through a FeedListAdapter. It sends the adapter's network
 * scene, parses the reply with the adapter's hooks on the callback thread, and applies the items
 * on the UI thread. Paging starts when a user-scrolled list shows its last row. Pull-to-refresh or
 * startRefresh resets paging to the first page; once the reply is handled, the spinner stops and
 * the feed event callback fires. setActivity must come before setFeedAdapter, and setRefreshLayout
 * before startRefresh and setLoadingState.
 */
package com.tencent.gamehelper.ui.moment.feed;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.imagesave.MyImageLoader;
import com.tencent.gamehelper.netscene.BaseNetScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.ui.moment.ScrollAlphaListener;
import com.tencent.gamehelper.ui.moment.feedactions.FeedMarker;
import com.tencent.gamehelper.ui.moment.feedactions.NoOpAction;
import com.tencent.gamehelper.ui.moment.model.MomentConfig;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.view.pagerlistview.BoolResultListener;
import com.tencent.gamehelper.view.pagerlistview.DoneListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态-feed列表
 *
 */
public class FeedPageListView extends ListView implements FeedMarker {
    private View titleBar;
    private SwipeRefreshLayout refreshLayout;
    private PauseOnScrollListener pauseScrollListener;
    /**
     * Called after every reply. It is NO_OP except while a refresh is waiting, when refreshFeed
     * installs a one-shot listener.
     */
    private DoneListener pageCallback = DoneListener.NO_OP;
    /**
     * Told on each first-page reply whether the list came back empty.
     */
    private BoolResultListener loadingState = BoolResultListener.NO_OP;
    private NoOpAction feedEventCallback = NoOpAction.EMPTY;
    protected Activity activity;
    private FeedListAdapter adapter;
    private GestureDetectorCompat gestureDetector;
    /**
     * Set when startRefresh must scroll up first; the scroll listener runs the refresh once the
     * top is reached.
     */
    private boolean pendingRefresh = false;

    // 列表监听
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshFeed();
        }
    };

    private OnNetEndListener netCallback = new OnNetEndListener() {
        @Override
        public void onNetEnd(int flag, int errCode, String errMsg, final JSONObject data, Object extraData) {
            // Success needs both flag and errCode to be 0. If the "data" object is missing, ret
            // stays an empty JSONObject and is still passed to parseItems and parseEnd.
            if (flag == 0 && errCode == 0) {
                JSONObject ret = new JSONObject();
                try {
                    ret = data.getJSONObject("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Parsing and the end check run on the callback's thread; only list changes and
                // adapter notification are posted to the UI thread.
                final List items = adapter.parseItems(ret);
                adapter.isEnd = adapter.parseEnd(items, ret);
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.resumeLoading();
                            // A cursor of 0 means this reply is the first page, so old items are
                            // dropped before the new ones are added; later pages are appended.
                            if (adapter.pageCursor == 0) {
                                adapter.clearItems();
                                loadingState.onResult(items.size() == 0);
                            }
                            adapter.addItems(items);
                            adapter.notifyDataSetChanged();
                            adapter.loading = false;
                            if (items.size() > 0) {
                                adapter.prefetchNext();
                            }
                        }
                    });
                }
            } else {
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TGTToast.showToast(activity, errMsg, Toast.LENGTH_SHORT);
                            adapter.loading = false;
                        }
                    });
                }
                // For this one flag and error code, the list is also emptied and paging returns to
                // the first page, in addition to the toast above.
                if (flag == 1 && errCode == -31009) {
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.resumeLoading();
                                adapter.clearItems();
                                adapter.notifyDataSetChanged();
                                adapter.loading = false;
                                adapter.pageCursor = 0;
                            }
                        });
                    }
                }
            }
            // Runs on both success and failure, so a pending refresh stops its spinner even when
            // the request fails; none of this runs if no activity was set.
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pageCallback.onDone();
                    }
                });
            }
        }
    };

    private AbsListView.OnScrollListener loadMoreScrollListener = new AbsListView.OnScrollListener() {

        // Stays false until the first touch scroll and is never reset, so onScroll calls made by
        // layout before any user drag do not trigger paging.
        private boolean scrolled = false;
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if(scrollState == SCROLL_STATE_TOUCH_SCROLL){
                scrolled = true;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (scrolled) {
                int lastVis = getLastVisiblePosition();
                // Index of the last row; when it equals the last visible position, the bottom is
                // showing. Example: 20 rows give 19, and seeing row 19 while no request is in
                // flight starts one.
                int count = getAdapter().getCount() - 1;
                if (visibleItemCount <= totalItemCount && !adapter.isEnd) {
                    if (adapter.getCount() > 0) {
                        adapter.pauseLoading();
                    }
                    // The loading flag is set before sending and cleared in netCallback, so
                    // repeated onScroll calls at the bottom send only one request.
                    if (lastVis == count && !adapter.loading) {
                        adapter.loading = true;
                        loadFeed();
                    }
                } else {
                    if (adapter.isEnd) {
                        adapter.resumeLoading();
                    }
                }
            }
            // Completes a refresh that startRefresh deferred, once the first row sits flush with
            // the top.
            if (firstVisibleItem == 0 && isAtTop() && pendingRefresh) {
                pendingRefresh = false;
                refreshFeed();
            }
        }
    };

    public FeedPageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetectorCompat(context,  new GestureListener());
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Needs setActivity first, because it looks up the title bar in the activity. With a title bar
     * the scroll listener is a ScrollAlphaListener; in both cases the load-more listener is
     * wrapped so the image loader pauses while scrolling.
     */
    public void setFeedAdapter(FeedListAdapter adapter) {
        super.setAdapter(adapter);
        MyImageLoader imageLoader = MyImageLoader.getInstance(this.activity, MyImageLoader.Type.FREQUENT);
        titleBar = this.activity.findViewById(R.id.moment_title_bar);
        if (titleBar != null) {
            pauseScrollListener = new ScrollAlphaListener(imageLoader , true, true, loadMoreScrollListener, titleBar);
        } else {
            pauseScrollListener = new PauseOnScrollListener(imageLoader, true, true, loadMoreScrollListener);
        }
        setOnScrollListener(pauseScrollListener);
        this.adapter = adapter;
        // The branch below reads pageCursor, items and the saved position only after initState and
        // onResumeFeed have run.
        this.adapter.initState();
        this.adapter.onResumeFeed();
        this.adapter.notifyDataSetChanged();

        // 已有分页记录但还没有items, 则重置分页重新加载
        if (this.adapter.pageCursor != 0 && this.adapter.items.size() == 0) {
            resetPaging();
        // 如果是第一页则加载, 否则定位到之前记录的位置
        } else if (this.adapter.pageCursor == 0) {
            loadFeed();
        } else {
            setSelectionFromTop(this.adapter.savedPosition, this.adapter.savedOffset);
        }
    }

    public void setRefreshLayout(SwipeRefreshLayout layout) {
        this.refreshLayout = layout;
        this.refreshLayout.setOnRefreshListener(refreshListener);
    }

    public void setLoadingState(BoolResultListener loadingState) {
        this.loadingState = loadingState;
        // Uses refreshLayout, so setRefreshLayout must have been called first.
        this.refreshLayout.setOnRefreshListener(refreshListener);
    }

    public void setFeedEventCallback(NoOpAction callback) {
        this.feedEventCallback = callback;
    }

    public void loadFeed() {
        BaseNetScene sc = adapter.createNetScene();
        if (null != sc) {
            sc.setListener(netCallback);
            SceneCenter.getInstance().send(sc);
        }
    }

    public void startRefresh() {
        // 在刷新的情况下需要强制回顶部
        if (getFirstVisiblePosition() == 0 && isAtTop()) {
            refreshFeed();
        } else {
            smoothScrollToPosition(0);
            // refreshFeed will run from the scroll listener once the top is reached; the spinner
            // is shown right away in both cases.
            pendingRefresh = true;
        }
        refreshLayout.setRefreshing(true);
    }

    private void refreshFeed() {
        // One-shot: netCallback calls it after the next reply, and it resets itself to NO_OP
        // before stopping the spinner and notifying feedEventCallback.
        pageCallback = new DoneListener() {
            @Override
            public void onDone() {
                pageCallback = DoneListener.NO_OP;
                refreshLayout.setRefreshing(false);
                feedEventCallback.onAction();
            }
        };
        resetPaging();
    }

    private void resetPaging() {
        adapter.savedPosition = 0;
        adapter.pageCursor = 0;
        adapter.savedOffset = 0;
        adapter.feedFilter = MomentConfig.getMomentPageNum();
        loadFeed();
    }

    /**
     * 将列表绑定到adapter
     */
    public void attachToAdapter() {
        if (null != adapter) {
            adapter.bindListView(this);
        }
    }

    public void setTitleAlpha(int alpha) {
        // An alpha of 0 is replaced by the ScrollAlphaListener's current alpha, so passing 0
        // restores the scroll-driven value instead of hiding the bar.
        if (alpha == 0 && pauseScrollListener != null && pauseScrollListener instanceof ScrollAlphaListener) {
            alpha = ((ScrollAlphaListener)pauseScrollListener).getAlpha();
        }
        if (titleBar != null) {
            titleBar.getBackground().setAlpha(alpha);
            View navSplit = titleBar.findViewById(R.id.nav_split);
            if (navSplit != null) {
                navSplit.getBackground().setAlpha(alpha);
            }
        }
    }

    private boolean isAtTop() {
        // True for an empty list, or when the first child's top edge is at 0; a partly scrolled
        // first row has a negative top and fails this check.
        return getChildCount() == 0 || getChildAt(0).getTop() == 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's result is ignored; touch handling and the return value come from
        // ListView.
        this.gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }
    }

}
