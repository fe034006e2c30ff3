/*
 * Grid view that loads data page by page as the user scrolls to its last item. After the first
 * touch scroll, each scroll event checks whether the last adapter position is visible; if no load
 * is running (adapter.loading), it marks one running and calls loadNextPage. That method asks the
 * adapter for a net scene and sends it through SceneCenter. The response callback parses items,
 * then on the activity's UI thread replaces (page 0) or appends them, clears loading and advances
 * pageIndex. The adapter, shared through its loading, isLastPage and pageIndex fields, must be set
 * before the first load.
 */
package com.tencent.gamehelper.view.pagergridview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.Toast;

import com.tencent.gamehelper.netscene.BaseNetScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.view.pagerlistview.DoneListener;
import com.tencent.gamehelper.view.pagerlistview.PageAdapter;

import java.util.List;

import org.json.JSONObject;

/**
 * 用于分页加载数据
 */
public class PageGridView extends GridView {
    /**
     * Used to post result handling onto the UI thread; while null, successful pages are never
     * applied and neither footerState nor netEndListener is called.
     */
    protected Activity activity;
    /**
     * Notified through onDone after every response, success or failure; starts as NO_OP so it can
     * be called without a null check.
     */
    protected DoneListener footerState = DoneListener.NO_OP;
    protected OnNetEndListener netEndListener;
    protected PageAdapter adapter;

    public PageGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(scrollListener);
    }

    public PageGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnScrollListener(scrollListener);
    }

    /**
     * The adapter decides what to request; a null scene means nothing is sent for this call.
     */
    public void loadNextPage() {
        BaseNetScene scene = adapter.buildNetScene();
        if (scene != null) {
            scene.setListener(netCallback);
            SceneCenter.getInstance().send(scene);
        }
    }

    private OnNetEndListener netCallback = new OnNetEndListener() {
        @Override
        public void onNetEnd(final int resultCode, final int errorCode, final String message, final JSONObject response, final Object userData) {
            // Success needs both codes to be zero; items and the last-page flag are computed on
            // the callback thread, before anything is posted to the UI thread.
            if (resultCode == 0 && errorCode == 0) {
                final List items = adapter.parseItems(response);
                adapter.isLastPage = adapter.isLastPage(response);
                // onPageLoaded receives the raw response and userData only for the first page.
                if (adapter.pageIndex == 0){
                    adapter.onPageLoaded(response,userData);
                }
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.onLoadFinished();

                            // On page 0 the existing items are replaced rather than appended, so
                            // resetting pageIndex to 0 reloads the list.
                            if (adapter.pageIndex == 0) {
                                adapter.clearItems();
                            }
                            adapter.appendItems(items);
                            adapter.notifyDataSetChanged();
                            adapter.loading = false;

                            // pageIndex advances only when the page held items, so an empty page
                            // makes the next request ask for the same index.
                            if (items.size() > 0)
                                adapter.pageIndex++;
                        }
                    });
                }
            } else {
                // Clearing loading here lets a later scroll retry the same page; pageIndex is left
                // unchanged.
                adapter.loading = false;
                TGTToast.showToast(activity, message, Toast.LENGTH_SHORT);
            }

            // Runs for both outcomes, after the result has been posted.
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        footerState.onDone();
                        if (netEndListener != null) {
                            netEndListener.onNetEnd(resultCode, errorCode, message, response, userData);
                        }
                    }
                });
            }
        }
    };

    private OnScrollListener scrollListener = new OnScrollListener() {
        // Only ever set to true, so loads start only after the user has touch-scrolled once;
        // onScroll calls from the first layout are ignored.
        private boolean scrolling = false;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                scrolling = true;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (scrolling) {
                int lastItemVisible = getLastVisiblePosition();
                int lastItemIndex = PageGridView.this.getAdapter().getCount() - 1;
                // On the last page, onLoadFinished is called again on every scroll event and no
                // request is made.
                if (visibleItemCount > totalItemCount || adapter.isLastPage) {
                    if (adapter.isLastPage) {
                        adapter.onLoadFinished();
                    }
                    return;
                }else {
                    // Called on every scroll event that reaches this point, not only when the end
                    // is near.
                    if(adapter.getCount() > 0){
                        adapter.onScrollNearEnd();
                    }
                }
                // Example: with 20 items, a last visible position of 19 equals 20 - 1, so the next
                // page loads.
                if (lastItemVisible == lastItemIndex) {
                    if (adapter.loading) {
                        return;
                    }
                    adapter.loading = true;
                    loadNextPage();
                }

            }
        }
    };
}
