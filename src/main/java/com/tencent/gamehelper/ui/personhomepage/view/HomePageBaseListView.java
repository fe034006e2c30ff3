/*
 * ListView with a load-more footer that also reports scroll position to the home page presenter
 * and controller. setAdapter installs the internal scroll and item-click listeners and adds a
 * hidden footer; showLoading, showLoadedAll and showEmpty change its state. Each scroll event is
 * forwarded, then checked for whether the top of the list is fully in view (toggling edit mode and
 * refresh state) and whether the end is near. When scrolling stops near the end and the footer is
 * not loading, the presenter's onFooterShown is called. footerStatus, topOffset and the bottom
 * flag are the state shared between these steps.
 */
package com.tencent.gamehelper.ui.personhomepage.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.ui.personhomepage.presenter.HomePageController;
import com.tencent.gamehelper.ui.personhomepage.presenter.HomePagePresenter;

public class HomePageBaseListView extends ListView {


    public enum FooterStatus {
        EMPTY,
        LOADING,
        LOADED_ALL,
    }

    private View footerView;
    private View customFooterView;
    private View footerProgress;
    private TextView footerText;
    private ListAdapter listAdapter;
    private FooterStatus footerStatus = FooterStatus.EMPTY;
    private FrameLayout footerContainer;

    private OnScrollListener externalScrollListener;
    private HomePagePresenter itemListener;
    private FooterStatusListener footerListener;
    private HomePageController headerScrollListener;
    /**
     * First child's top captured once while the list has top padding; it is the reference for a
     * fully scrolled-up list.
     */
    private int topOffset;

    public HomePageBaseListView(Context context) {
        super(context);
        initFooter(context);
    }

    public HomePageBaseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFooter(context);
    }

    public HomePageBaseListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFooter(context);
    }

    private void initFooter(Context context) {
        // The footer layout is wrapped in a container so the whole footer can be hidden by one
        // visibility change.
        footerContainer = new FrameLayout(context);
        footerView = LayoutInflater.from(context).inflate(R.layout.home_page_def_footer_view, null);
        footerProgress = footerView.findViewById(R.id.footer_search_progress);
        footerText = (TextView) footerView.findViewById(R.id.footer_search_text);
        footerContainer.addView(footerView);
    }

    public void setItemListener(HomePagePresenter listener) {
        itemListener = listener;
    }

    public void setHeaderScrollListener(HomePageController listener) {
        headerScrollListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        listAdapter = adapter;
        // A later setOnScrollListener or setOnItemClickListener call from outside would replace
        // these internal listeners.
        setOnScrollListener(internalScrollListener);
        setOnItemClickListener(itemClickListener);
        addFooterView(footerContainer);
        // Hidden until the first status update.
        footerContainer.setVisibility(GONE);
    }

    private void updateFooter(FooterStatus status, boolean hideFooterText) {
        // Resource texts are defaults; non-empty texts from the presenter take their place.
        String loadingTxt = PushManager.getInstance().getContext().getResources().getString(R.string.loading_more_info);
        String loadedText = PushManager.getInstance().getContext().getResources().getString(R.string.footer_no_more_info);
        if (itemListener != null) {
            if (!TextUtils.isEmpty(itemListener.getLoadingMoreText())) {
                loadingTxt = itemListener.getLoadingMoreText();
            }
            if (!TextUtils.isEmpty(itemListener.getNoMoreText())) {
                loadedText = itemListener.getNoMoreText();
            }
        }

        // Stored first so the scroll listener sees the new state for its load-more check.
        footerStatus = status;
        footerContainer.setVisibility(VISIBLE);

        // The default footer views are updated only when customFooterView is null.
        if (customFooterView == null && footerView != null) {
            if (status == FooterStatus.LOADING) {
                footerProgress.setVisibility(VISIBLE);
                footerText.setVisibility(VISIBLE);
                footerText.setText(loadingTxt);
            } else if (status == FooterStatus.LOADED_ALL) {
                footerProgress.setVisibility(GONE);
                if (hideFooterText)
                    footerText.setVisibility(GONE);
                else
                    footerText.setVisibility(VISIBLE);
                footerText.setText(loadedText);
            } else {
                // EMPTY hides the whole footer.
                footerContainer.setVisibility(GONE);
            }
        }

        // Notified for every status, whichever footer is in use.
        if (footerListener != null) {
            footerListener.onStatusChanged(status);
        }
    }

    //切换底部状态
    private void setFooterStatus(FooterStatus status) {
        // This path always keeps the footer text visible.
        updateFooter(status, false);
    }

    public void showLoadedAll(boolean hideText) {
        updateFooter(FooterStatus.LOADED_ALL, hideText);
    }

    /*
    * 显示加载中
    */
    public void showLoading() {
        setFooterStatus(FooterStatus.LOADING);
    }

    /*
    *   显示空布局
    */
    public void showEmpty() {
        setFooterStatus(FooterStatus.EMPTY);

    }

    /**
     * item 的点击事件监听
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The footer row sits at position count, so clicks on it fail the check. Example: 10
            // items put the footer at 10, and 10 < 10 is false. itemListener must be set before
            // items are clicked.
            int count = listAdapter.getCount();
            if (count > 0 && position < count) {
                Object object = listAdapter.getItem(position);
                itemListener.onItemClick(object, parent, view, position, id);
            }
        }
    };

    /**
     * listview的滚动状态监听
     */
    private OnScrollListener internalScrollListener = new OnScrollListener() {
        // Set in onScroll and read in onScrollStateChanged, so it carries the last known position.
        boolean bottom = false;

        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (externalScrollListener != null) {
                externalScrollListener.onScrollStateChanged(view, scrollState);
            }
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && bottom) {
                // No load-more request while the footer is LOADING, which avoids repeated requests
                // during one load.
                if (footerStatus == FooterStatus.EMPTY || footerStatus == FooterStatus.LOADED_ALL) {
                    if (itemListener != null)
                        itemListener.onFooterShown();
                }
            }
        }

        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            if (externalScrollListener != null) {
                externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                        totalItemCount);
            }
            if(itemListener != null) {
                itemListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            boolean isShowHeaderView = false;
            if(firstVisibleItem == 0) {
                if(getChildAt(0) != null) {
                    // Captured only while topOffset is still 0; with no top padding it stays 0.
                    if(topOffset == 0 && getPaddingTop() > 0) {
                        topOffset = getChildAt(0).getTop();
                    }

                    // Example: padding 20 gives topOffset 20; a first child at top 5 has moved up,
                    // so the header counts as hidden; with no padding it counts as shown while the
                    // top is at 0 or below.
                    if(getChildAt(0).getTop() >= topOffset) {
                        if(getPaddingTop() > 0 && topOffset > 0) {
                            isShowHeaderView = true;
                        }else if(getPaddingTop() <= 0 && topOffset >= 0) {
                            isShowHeaderView = true;
                        }else {
                            isShowHeaderView = false;
                        }

                    }else {
                        isShowHeaderView = false;
                    }
                }else {
                    isShowHeaderView = false;
                }

            }
            // Both listeners are notified on every scroll callback, not only when the value
            // changes.
            if(isShowHeaderView) {
                if (headerScrollListener != null) {
                    headerScrollListener.updateEditMode(true);
                }
                if (itemListener != null) {
                    itemListener.onRefreshStateChanged(true);
                }
            }else {
                if (headerScrollListener != null) {
                    headerScrollListener.updateEditMode(false);
                }
                if (itemListener != null) {
                    itemListener.onRefreshStateChanged(false);
                }
            }

            // Example: first 5, visible 8, total 14 gives 13 >= 13, so the list counts as at the
            // bottom.
            if (firstVisibleItem + visibleItemCount >= totalItemCount - 1 ) {
                bottom = true;
            } else {
                bottom = false;
            }
        }
    };

    /**
     * Lets a caller observe footer state changes.
     */
    public interface FooterStatusListener {
        void onStatusChanged(FooterStatus status);
    }
}
