/*
 * Paged comment list that loads two streams side by side: main comments page by page, and a
 * separate set of hot or featured comments. An InfoCommentAdapter builds the network scenes for
 * both and parses their responses. bindAdapter starts both requests; after that, a user scroll to
 * the last row while nothing is loading asks for the next page. A swipe refresh or the exception
 * callback resets the paging state and reloads both streams. Each network callback marks its
 * stream as loaded, posts the adapter changes to the UI thread, then reports to doneCallback and
 * netEndCallback with a bundle that says whether both streams have answered.
 */
package com.tencent.gamehelper.ui.information.comment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.Toast;

import com.tencent.gamehelper.netscene.BaseNetScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.ui.common.ListRefreshCallback;
import com.tencent.gamehelper.utils.Callback;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.view.pagerlistview.DoneListener;
import com.tencent.gamehelper.view.pagerlistview.PageListView;

import java.util.List;

import org.json.JSONObject;

/**
 * 评论列表信息
 */

public class CommentListView extends PageListView {

    private InfoCommentAdapter adapter;
    private SwipeRefreshLayout refreshLayout;

    private ListRefreshCallback loadingListener;


    // 是否用户手动触发滚动
    private boolean isUserScrolling = false;
    //是否主评论已经加载完成
    private boolean hasLoadedMain;
    //是否热评/精选评论已经加载完成
    private boolean hasLoadedExtra;

    /**
     * True from bindAdapter until either stream succeeds. While it is set, reaching the end
     * redraws the adapter's normal comments instead of requesting a page.
     */
    private boolean isInitialLoad;

    /**
     * Cleared on each reload. The first non-empty response after that clears the old items before
     * adding its own; later responses only add.
     */
    private boolean hasLoadedFirstPage;

    private AbsListView.OnScrollListener loadMoreScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                isUserScrolling = true;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Only user-started scrolls load more, so scroll callbacks from layout changes after a
            // reload send no request; reloadFirstPage clears the flag.
            if (isUserScrolling) {
                int lastVisibleItemId = getLastVisiblePosition();
                int lastAdapterItemId = getAdapter().getCount() - 1;
                // Once the adapter reports the last page, no request is sent and the footer is
                // marked finished.
                if (visibleItemCount > totalItemCount || adapter.isLastPage) {
                    if (adapter.isLastPage) {
                        adapter.onLoadFinished();
                    }
                    return;
                }

                // Example: with 20 rows, the last visible position reaching 19 while nothing is
                // loading starts a load.
                if (lastVisibleItemId == lastAdapterItemId && !adapter.loading) {
                    if (adapter.getCount() > 0) {
                        adapter.onScrollNearEnd();
                    }
                    // Marked loading before the request goes out so further scroll callbacks do
                    // not send duplicate requests; the main-comment callback clears it.
                    adapter.loading = true;
                    if (isInitialLoad) {
                        refreshList();
                        adapter.loading = false;
                    } else {
                        loadNextPage();
                    }
                }
            }
        }
    };

    /**
     * 加载主评论的回调
     */
    private OnNetEndListener mainNetListener = new OnNetEndListener() {
        @Override
        public void onNetEnd(int errType, int errcode, String errmsg, JSONObject jsonObject, final Object extraData) {
            // Set even on failure, so ACTION_CHECK_EMPTY can report that both streams have
            // answered.
            hasLoadedMain = true;
            if (errType == 0 && errcode == 0) {
                isInitialLoad = false;
                final List items = adapter.parseItems(jsonObject);
                // Parsing and the last-page check run on the calling thread; only the adapter's
                // list changes go through runOnUiThread.
                adapter.isLastPage = adapter.isLastPage(jsonObject);
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.onLoadFinished();
                            // Old items are cleared only for a non-empty page 1. An empty first
                            // page keeps whatever the extra stream or the previous list left.
                            if (adapter.pageIndex == 1 && !hasLoadedFirstPage && items.size() > 0) {
                                adapter.clearItems();
                                hasLoadedFirstPage = true;
                            }
                            adapter.appendItems(items);
                            adapter.notifyDataSetChanged();
                            adapter.loading = false;
                            // The page index moves forward only on a non-empty page, so after an
                            // empty response the next scroll asks for the same page again.
                            if (items.size() > 0) {
                                adapter.pageIndex ++;
                            }
                        }
                    });
                }
            } else {
                adapter.loading = false;
                TGTToast.showToast(activity, errmsg, Toast.LENGTH_SHORT);
            }
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        doneCallback.onDone();
                        if (netEndCallback != null) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("ACTION_CHECK_EMPTY", hasLoadedMain && hasLoadedExtra);
                            // When the main load fails on page 1 after the extra stream has
                            // answered, the bundle carries exceptionCallback so the receiver can
                            // retry.
                            if ((errType != 0 || errcode != 0) && adapter.pageIndex == 1 && hasLoadedExtra) {
                                bundle.putSerializable("ACTION_CHECK_EXCEPTION", exceptionCallback);
                            }
                            netEndCallback.onNetEnd(errType, errcode, errmsg, jsonObject, bundle);
                        }
                    }
                });
            }
        }
    };

    /**
     * 加载热评/精选评论的回调
     */
    private OnNetEndListener extraNetListener = new OnNetEndListener() {
        @Override
        public void onNetEnd(int errType, int errcode, String errmsg, JSONObject jsonObject, final Object extraData) {
            // Counterpart of the main callback for hot and featured comments. It never touches
            // pageIndex or isLastPage, and on failure it leaves adapter.loading as it was.
            hasLoadedExtra = true;
            if (errType == 0 && errcode == 0) {
                isInitialLoad = false;
                final List items = adapter.parseUserAndHotComments(jsonObject);
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!hasLoadedFirstPage && items.size() > 0) {
                                adapter.clearItems();
                                hasLoadedFirstPage = true;
                            }
                            adapter.addHotAndUserComments(items);
                            adapter.notifyDataSetChanged();
                            adapter.loading = false;
                        }
                    });
                }
            }
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        doneCallback.onDone();
                        if (netEndCallback != null) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("ACTION_CHECK_EMPTY", hasLoadedMain && hasLoadedExtra);
                            // Attaches the retry callback on its own failure only once the main
                            // stream has already answered.
                            if ((errType != 0 || errcode != 0) && hasLoadedMain) {
                                bundle.putSerializable("ACTION_CHECK_EXCEPTION", exceptionCallback);
                            }
                            netEndCallback.onNetEnd(errType, errcode, errmsg, jsonObject, bundle);
                        }
                    }
                });
            }
        }
    };

    public CommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindRefreshLayout(SwipeRefreshLayout refreshLayout, ListRefreshCallback loadingListener) {
        this.refreshLayout = refreshLayout;
        this.refreshLayout.setOnRefreshListener(refreshListener);
        this.loadingListener = loadingListener;
    }

    /**
     * Sets the adapter and the scroll listener and marks the initial load, then fires both
     * requests; the two responses may arrive in either order.
     */
    public void bindAdapter(InfoCommentAdapter adapter) {
        super.setPageAdapterWithFlag(adapter, true);
        setOnScrollListener(loadMoreScrollListener);
        this.adapter = adapter;
        isInitialLoad = true;
        this.adapter.onPageAttached();
        requestExtraComments();
        loadNextPage();
    }

    @Override
    public void loadNextPage() {
        // A null scene means no request is sent, and mainNetListener does not run for this call.
        BaseNetScene scene = adapter.buildNetScene();
        if (scene != null) {
            scene.setListener(mainNetListener);
            SceneCenter.getInstance().send(scene);
        }
    }

    /**
     * A refresh pauses the adapter and reloads with pageCallback, which stops the spinner, reports
     * the end to the listener and resumes the adapter.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshLayout.setRefreshing(true);
            hasLoadedFirstPage = false;
            refreshLayout.setRefreshing(true);
            if (loadingListener != null) {
                loadingListener.onRefreshStart();
            }
            adapter.onPause();
            CommentListView.this.reload(pageCallback);
        }
    };

    /**
     * Both network callbacks call doneCallback, so after a refresh this runs once for each stream
     * that answers.
     */
    private DoneListener pageCallback = new DoneListener() {
        @Override
        public void onDone() {
            refreshLayout.setRefreshing(false);
            if (loadingListener != null) {
                loadingListener.onRefreshEnd();
            }
            adapter.onResume();
        }
    };

    @Override
    public void reload(DoneListener callback) {
        this.doneCallback = callback;
        reloadFirstPage();
    }

    /**
     * Resets paging to page 1 and clears all load flags before requesting both streams; isLastPage
     * keeps its value until the next main response.
     */
    private void reloadFirstPage() {
        adapter.pageIndex = 1;
        isUserScrolling = false;
        hasLoadedMain = false;
        hasLoadedExtra = false;
        hasLoadedFirstPage = false;
        requestExtraComments();
        loadNextPage();
    }

    /**
     * Redraws from the adapter's normal comments without a network request.
     */
    private void refreshList() {
        adapter.loadNormalComments();
        adapter.onLoadFinished();
        adapter.notifyDataSetChanged();
    }

    private void requestExtraComments() {
        BaseNetScene scene = adapter.createInfoCommentsScene();
        if (scene != null) {
            scene.setListener(extraNetListener);
            SceneCenter.getInstance().send(scene);
        }
    }

    /**
     * Passed to the receiver through the bundle. Calling it reloads page 1 of both streams and
     * keeps the current doneCallback.
     */
    private Callback exceptionCallback = new Callback() {
        @Override
        public void callback(Object... args) {
            reloadFirstPage();
        }
    };

}
