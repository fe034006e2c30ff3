/*
 * Shows the friends' moment feed in a FeedPageListView found in the host activity's layout, with a
 * MomentHeader as the list header and a FriendFeedAdapter built on the shared dataSource.
 * onCreateView builds the title bar and subscribes to feed storage events through an EventBinder.
 * onViewCreated then wires the list, header, adapter and swipe refresh, so dataSource must already
 * be set by then. eventProc routes each storage event to the adapter and turns an empty-state view
 * inside the header on or off through emptyStateListener. onDestroyView reports the first feed id,
 * drops the event bindings and releases the header's events.
 */
package com.tencent.gamehelper.ui.moment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.ui.moment.feed.FeedPageListView;
import com.tencent.gamehelper.ui.moment.feedactions.FeedTag;
import com.tencent.gamehelper.ui.moment.feedactions.NoOpAction;
import com.tencent.gamehelper.ui.role.RoleBindAlertActivity;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.view.pagerlistview.BoolResultListener;

import java.util.HashMap;

public class FriendMomentFragment extends MomentBaseFragment implements View.OnClickListener, EventListener, FeedTag {
    /**
     * Holds the six storage-event bindings made in onCreateView; unbindAll in onDestroyView
     * releases them.
     */
    private EventBinder eventManager;
    private FeedPageListView feedList;
    private SwipeRefreshLayout swipeRefresh;
    private FriendFeedAdapter feedAdapter;
    private MomentHeader headerHelper;
    private GestureDetector gestureDetector;
    /**
     * Double-tapping the title calls scrollToTop, which only calls feedList.startRefresh.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            scrollToTop();
            return true;
        }
    };
    /**
     * Read only in onCreateView, so setOptions has an effect only when it is called before the
     * view is built; by default hideTitleBar is false and the bar stays visible.
     */
    private FriendFeedOptions options = new FriendFeedOptions();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_moment_mine, null);
        eventManager = new EventBinder();
        // Storage events for likes, for item add, modify and delete, and for comment add and
        // delete all go to eventProc.
        eventManager.bind(EventId.ON_STG_FEED_LIKE_MOD, this);
        eventManager.bind(EventId.ON_STG_FEED_ITEM_ADD, this);
        eventManager.bind(EventId.ON_STG_FEED_ITEM_MOD, this);
        eventManager.bind(EventId.ON_STG_FEED_ITEM_DEL, this);
        eventManager.bind(EventId.ON_STG_FEED_COMMENT_ADD, this);
        eventManager.bind(EventId.ON_STG_FEED_COMMENT_DEL, this);
        root.findViewById(R.id.back).setOnClickListener(this);
        View createFloat = root.findViewById(R.id.moment_create_float);
        // The floating create button starts visible; emptyStateListener hides it while the empty
        // view is shown and shows it again when that view is removed.
        createFloat.setVisibility(View.VISIBLE);
        createFloat.setOnClickListener(this);
        if (options.hideTitleBar) {
            View barView = root.findViewById(R.id.moment_title_bar);
            barView.setVisibility(View.GONE);
            View titleBg = root.findViewById(R.id.moment_title_bg);
            titleBg.setVisibility(View.GONE);
        }
        ImageView more = (ImageView)root.findViewById(R.id.more_menu);
        more.setVisibility(View.VISIBLE);
        // The more-menu icon is replaced by the create icon and, like the floating button, opens
        // the submit screen in onClick.
        more.setImageResource(R.drawable.moment_title_create_src);
        more.setOnClickListener(this);
        gestureDetector = new GestureDetector(getActivity(), gestureListener);
        // The listener always returns true so the rest of each gesture keeps reaching the
        // detector; without that, onDoubleTap would not fire.
        root.findViewById(R.id.title).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
        TextView titleV = (TextView)root.findViewById(R.id.title);
        titleV.setText(getResources().getString(R.string.feed_friend_title));
        ((TextView)root.findViewById(R.id.title)).setTextColor(ContextCompat.getColor(getContext(), R.color.c2));
        View vBottom = root.findViewById(R.id.view_bottom);
        if (vBottom != null) {
            vBottom.setBackgroundDrawable(null);
        }
        View vTop = root.findViewById(R.id.view_top);
        if (vTop != null) {
            vTop.setBackgroundDrawable(null);
        }
        // Reports a stat event each time the view is created.
        GameStatReporter.reportEvent23400();
        return root;
    }

    public void scrollToTop() {
        if (feedList != null) {
            feedList.startRefresh();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list is looked up in the activity rather than in this fragment's root, so the
        // activity's layout must contain moment_listview when this runs.
        feedList = (FeedPageListView)getActivity().findViewById(R.id.moment_listview);
        feedList.setActivity(getActivity());
        // dataSource must be set through bindData or setDataSource before this point, since the
        // header, the adapter and the setListeners call below all use it.
        headerHelper = new MomentHeader(this, dataSource);
        feedList.addHeaderView(headerHelper.getView());
        headerHelper.requestPersonalInfo();
        swipeRefresh = (SwipeRefreshLayout)getView().findViewById(R.id.swipe_container);
        feedAdapter = new FriendFeedAdapter(getActivity(), feedList, dataSource);
        feedList.setRefreshLayout(swipeRefresh);
        // The loading state goes to emptyStateListener, so the list itself can switch the empty
        // view on or off, and feed events trigger refreshListener.
        feedList.setLoadingState(emptyStateListener);
        feedList.setFeedEventCallback(refreshListener);
        feedList.setFeedAdapter(feedAdapter);
        dataSource.setListeners(this, feedList);
    }

    @Override
    public void onResume() {
        super.onResume();
        feedList.setTitleAlpha(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                getActivity().finish();
                break;
            case R.id.more_menu:
            case R.id.moment_create_float:
            case R.id.empty_btn:
                // All three buttons lead to the submit screen, but only when a current game exists
                // and checkBindRole returns true for it; otherwise the click does nothing here.
                GameItem gameInfo = AccountMgr.getInstance().getCurrentGameInfo();
                if (null != gameInfo) {
                    if (!RoleBindAlertActivity.checkBindRole(gameInfo.f_gameId, getActivity())) {
                        break;
                    }
                    startActivity(new Intent(getActivity(), SubmitMomentActivity.class));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void eventProc(EventId id, Object param) {
        switch (id) {
            case ON_STG_FEED_ITEM_ADD:
                if (null != getActivity()) {
                    // Posted to the UI thread because it changes views; a new item means the list
                    // is no longer empty.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            emptyStateListener.onResult(false);
                        }
                    });
                }
                // a new feed is also refreshed like a modified one
            case ON_STG_FEED_ITEM_MOD:
                FeedItem feedItem = (FeedItem)param;
                if (null != getActivity() && feedAdapter != null) {
                    // Kind 1 is passed for item add and modify, 2 for likes and 3 for comment
                    // changes.
                    feedAdapter.updateItem(feedItem, 1);
                }
                break;
            case ON_STG_FEED_LIKE_MOD:
                if (null != getActivity() && feedAdapter != null) {
                    feedAdapter.updateItem((FeedItem)param, 2);
                }
                break;
            case ON_STG_FEED_COMMENT_ADD:
            case ON_STG_FEED_COMMENT_DEL:
                if (null != getActivity() && feedAdapter != null) {
                    // Comment events carry a map whose "feed" entry is the changed FeedItem, not
                    // the FeedItem itself.
                    HashMap<String, Object> commentInfo = (HashMap) param;
                    FeedItem commentFeedItem = (FeedItem)commentInfo.get("feed");
                    feedAdapter.updateItem(commentFeedItem, 3);
                }
                break;
            case ON_STG_FEED_ITEM_DEL:
                if (null != getActivity() && feedAdapter != null) {
                    // The empty view is shown only when removeItem returns true and at most one
                    // row remains; for example, a count of 2 after the removal leaves the list as
                    // it is.
                    boolean empty = feedAdapter.removeItem((FeedItem)param);
                    if (empty && feedAdapter.getCount() <= 1) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                emptyStateListener.onResult(true);
                            }
                        });
                    }
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Only successful results reach the header; cancelled or failed ones are dropped.
            headerHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCameraGranted() {
        super.onCameraGranted();
        // Once camera permission is granted, the header starts taking a photo.
        headerHelper.takePhoto();
    }

    /**
     * Called through the list's feed event callback; it broadcasts ON_FEED_PAGE_REFRESH with no
     * payload to other listeners.
     */
    private NoOpAction refreshListener = new NoOpAction() {
        @Override
        public void onAction() {
            EventCenter.getInstance().postEvent(EventId.ON_FEED_PAGE_REFRESH, null);
        }
    };

    /**
     * Shows or hides a moment_list_empty view inside the header's empty container. A view with id
     * layout_empty in the header counts as the empty state being present, so calling twice with
     * the same value changes nothing.
     */
    private BoolResultListener emptyStateListener = new BoolResultListener() {
        @Override
        public void onResult(boolean empty) {
            ViewGroup emptyLayout = (ViewGroup)headerHelper.getView().findViewById(R.id.empty);
            if (null == getActivity()) {
                return;
            }
            if (headerHelper.getView().findViewById(R.id.layout_empty) == null && empty) {
                View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.moment_list_empty, null);
                // The height fills what is left below the header: with an 1800px fragment view, a
                // 600px header and dipToPx returning 90, the empty view gets 1110px.
                emptyView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getView().getHeight() - headerHelper.getView().getHeight() - DisplayUtils.dipToPx(getContext(), 30)));
                // Its button is handled by onClick, the same as the create buttons.
                emptyView.findViewById(R.id.empty_btn).setOnClickListener(FriendMomentFragment.this);
                emptyLayout.addView(emptyView);
                getView().findViewById(R.id.moment_create_float).setVisibility(View.GONE);
            }
            else if (headerHelper.getView().findViewById(R.id.layout_empty) != null && !empty) {
                emptyLayout.removeAllViews();
                getView().findViewById(R.id.moment_create_float).setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != getActivity() && feedAdapter != null) {
            // Posted before unbindAll, with the adapter's first feed id, while the adapter still
            // exists.
            EventCenter.getInstance().postEvent(EventId.ON_STG_FRIEND_MOMENT_LAST_MOMENTID, feedAdapter.getFirstFeedId());
        }
        eventManager.unbindAll();
        if (feedList != null) {
            feedList.attachToAdapter();
        }
        if (headerHelper != null) {
            headerHelper.unregisterEvents();
        }
    }

    public void setOptions(FriendFeedOptions options) {
        this.options = options;
    }

    /**
     * Options for how the friend feed screen is built; hideTitleBar hides both the title bar and
     * its background.
     */
    public static class FriendFeedOptions {
        public boolean hideTitleBar;
    }
}
