/*
 * Shows the current user's own moments in the activity's FeedPageListView, with a MomentHeader and
 * a SimpleFeedAdapter built on the shared dataSource. onCreateView builds the title bar and
 * subscribes to feed storage events. onViewCreated wires the list, header and adapter, and
 * restores adapter state when userId is non-empty. eventProc forwards storage events to the
 * adapter and keeps item adds and edits only for this user's feeds. getReportParams returns the
 * adapter's saved list state, and the more button opens the message screen.
 */
package com.tencent.gamehelper.ui.moment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.ui.moment.feed.FeedPageListView;
import com.tencent.gamehelper.ui.moment.feedactions.FeedTag;
import com.tencent.gamehelper.ui.moment.message.MessageMomentActivity;
import com.tencent.gamehelper.ui.role.RoleBindAlertActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class MineMomentFragment extends MomentBaseFragment implements View.OnClickListener, EventListener, FeedTag {
    /**
     * Binds six storage events in onCreateView; unbindAll in onDestroyView releases them.
     */
    private EventBinder eventManager;
    private FeedPageListView feedList;
    private SimpleFeedAdapter feedAdapter;
    private MomentHeader headerHelper;
    private GestureDetector gestureDetector;
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            scrollToTop();
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_moment_mine, null);
        eventManager = new EventBinder();
        eventManager.bind(EventId.ON_STG_FEED_LIKE_MOD, this);
        eventManager.bind(EventId.ON_STG_FEED_ITEM_ADD, this);
        eventManager.bind(EventId.ON_STG_FEED_ITEM_MOD, this);
        eventManager.bind(EventId.ON_STG_FEED_ITEM_DEL, this);
        eventManager.bind(EventId.ON_STG_FEED_COMMENT_ADD, this);
        eventManager.bind(EventId.ON_STG_FEED_COMMENT_DEL, this);
        root.findViewById(R.id.back).setOnClickListener(this);
        TextView titleV = (TextView)root.findViewById(R.id.title);
        titleV.setText(R.string.feed_mine_title);
        gestureDetector = new GestureDetector(getActivity(), gestureListener);
        // Returning true keeps the rest of the gesture on the title, so a double tap reaches
        // gestureListener and calls scrollToTop, which starts a list refresh.
        titleV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
        View vBottom = root.findViewById(R.id.view_bottom);
        if (vBottom != null) {
            vBottom.setBackgroundDrawable(null);
        }
        View vTop = root.findViewById(R.id.view_top);
        if (vTop != null) {
            vTop.setBackgroundDrawable(null);
        }
        // Unlike in the friend feed, the more button here leads to the message screen in onClick.
        ImageView more = (ImageView)root.findViewById(R.id.more_menu);
        more.setVisibility(View.VISIBLE);
        more.setOnClickListener(this);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list is taken from the activity's layout, and dataSource must be set by bindData or
        // setDataSource before this runs.
        feedList = (FeedPageListView)getActivity().findViewById(R.id.moment_listview);
        feedList.setActivity(getActivity());
        headerHelper = new MomentHeader(this, dataSource);
        feedList.addHeaderView(headerHelper.getView());
        headerHelper.requestPersonalInfo();
        feedAdapter = new SimpleFeedAdapter(getActivity(), feedList, dataSource);
        // userId carries the list state saved by getReportParams; with none the list starts fresh.
        if (!TextUtils.isEmpty(userId)) {
            feedAdapter.restoreState(userId);
        }
        feedList.setFeedAdapter(feedAdapter);
        dataSource.setListeners(this, feedList);
        SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout)getView().findViewById(R.id.swipe_container);
        feedList.setRefreshLayout(swipeRefresh);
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
                // Needs a current game and a passing checkBindRole; after opening the message
                // screen, it posts ON_STG_MOMENT_NEW_MSG_READ with true.
                GameItem gameInfo = AccountMgr.getInstance().getCurrentGameInfo();
                if (null != gameInfo) {
                    if (!RoleBindAlertActivity.checkBindRole(gameInfo.f_gameId, getActivity())) {
                        break;
                    }
                    Activity activity = getActivity();
                    if (null != activity) {
                        activity.startActivity(new Intent(activity, MessageMomentActivity.class));
                        EventCenter.getInstance().postEvent(EventId.ON_STG_MOMENT_NEW_MSG_READ, true);
                    }
                }
                break;
        }
    }

    @Override
    public void eventProc(EventId id, Object param) {
        switch (id) {
            case ON_STG_FEED_ITEM_MOD:
            case ON_STG_FEED_ITEM_ADD:
                FeedItem feedItem = (FeedItem)param;
                // Adds and edits from other users are dropped; for example, a feed with f_userId 7
                // is ignored when dataSource.userId is 8.
                if (feedItem.f_userId != dataSource.userId) {
                    return;
                }
                if (null != getActivity() && feedAdapter != null) {
                    feedAdapter.updateItem(feedItem, 1);
                }
                break;
            case ON_STG_FEED_LIKE_MOD:
                if (null != getActivity() && feedAdapter != null) {
                    // Kind 2 is passed for likes, 1 for items and 3 for comments, as in the friend
                    // feed.
                    feedAdapter.updateItem((FeedItem)param, 2);
                }
                break;
            case ON_STG_FEED_COMMENT_ADD:
            case ON_STG_FEED_COMMENT_DEL:
                if (null != getActivity() && feedAdapter != null) {
                    // The map's "feed" entry holds the FeedItem that is passed on to the adapter.
                    HashMap<String, Object> commentInfo = (HashMap) param;
                    FeedItem commentFeedItem = (FeedItem)commentInfo.get("feed");
                    feedAdapter.updateItem(commentFeedItem, 3);
                }
                break;
            case ON_STG_FEED_ITEM_DEL:
                if (null != getActivity() && feedAdapter != null) {
                    // The returned flag is not used; this screen shows no empty view on delete.
                    feedAdapter.removeItem((FeedItem)param);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are passed to the header.
        if (resultCode == Activity.RESULT_OK) {
            headerHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCameraGranted() {
        super.onCameraGranted();
        headerHelper.takePhoto();
    }

    @Override
    public JSONObject getReportParams() {
        // Returns null until onViewCreated has built the list and adapter.
        if (feedList != null && feedAdapter != null) {
            return feedAdapter.saveState(feedList);
        }
        return null;
    }

    public void scrollToTop() {
        if (feedList != null) {
            feedList.startRefresh();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        eventManager.unbindAll();
        if (feedList != null) {
            feedList.attachToAdapter();
        }
        if (headerHelper != null) {
            headerHelper.unregisterEvents();
        }
    }
}
