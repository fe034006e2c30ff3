/*
 * Shows one contact's personal feed: a header plus a paged, pull-to-refresh list, with buttons to
 * go back, add the contact as a friend and open a more-actions popup. onCreateView inflates the
 * layout and binds feed and friendship events. onViewCreated then wires the list, its header and
 * the FeedListController that holds the items, all built on the inherited dataSource. Bound events
 * push like, comment and item changes into the controller, and hide the add-friend bar once the
 * two users are friends. onDestroyView unbinds the events, and getReportParams hands back the
 * controller's saved list state.
 */
package com.tencent.gamehelper.ui.moment;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.manager.AppFriendShipManager;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.netscene.AddFriendScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.ui.main.ReportActivity;
import com.tencent.gamehelper.ui.moment.feed.FeedPageListView;
import com.tencent.gamehelper.ui.moment.feedactions.FeedTag;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.view.TGTToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 某个游戏好友的个人动态界面
 */
public class ContactMomentFragment extends MomentBaseFragment implements View.OnClickListener,
        EventListener, FeedTag {

    private FeedPageListView feedListView;
    private FeedListController feedAdapter;
    private PopupWindow actionPopup;
    private MomentHeader headerView;
    private EventBinder eventManager;
    private GestureDetector gestureDetector;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View content = inflater.inflate(R.layout.fragment_moment_mine, null);
        // Eight events are bound here, and all of them are released in onDestroyView.
        eventManager = new EventBinder();
        eventManager.bind(EventId.ON_STG_FEED_LIKE_MOD, this);
        eventManager.bind(EventId.ON_STG_FEED_ITEM_ADD, this);
        eventManager.bind(EventId.ON_STG_FEED_ITEM_MOD, this);
        eventManager.bind(EventId.ON_STG_FEED_ITEM_DEL, this);
        eventManager.bind(EventId.ON_STG_FEED_COMMENT_ADD, this);
        eventManager.bind(EventId.ON_STG_FEED_COMMENT_DEL, this);
        eventManager.bind(EventId.ON_STG_APPFRIENDSHIP_ADD, this);
        eventManager.bind(EventId.ON_STG_APPFRIENDSHIP_MOD, this);
        content.findViewById(R.id.back).setOnClickListener(this);
        content.findViewById(R.id.add_friend_btn).setOnClickListener(this);
        View viewBottom = content.findViewById(R.id.view_bottom);
        //去除背景色
        if (viewBottom != null) {
            viewBottom.setBackgroundDrawable(null);
        }
        View viewTop = content.findViewById(R.id.view_top);
        if (viewTop != null) {
            viewTop.setBackgroundDrawable(null);
        }
        // Made visible and clickable here; a tap opens the popup built in showMoreMenu.
        ImageView moreMenuBtn = (ImageView)content.findViewById(R.id.more_menu);
        moreMenuBtn.setVisibility(View.VISIBLE);
        moreMenuBtn.setOnClickListener(this);
        return content;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView titleTextView = (TextView)getView().findViewById(R.id.title);
        titleTextView.setText(getResources().getString(R.string.feed_ta_title));
        // The detector is fed from the title's touch listener below. gestureListener is a field
        // initializer, so it already exists when this line runs.
        gestureDetector = new GestureDetector(getActivity(), gestureListener);
        titleTextView.findViewById(R.id.title).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returning true consumes ACTION_DOWN, so the title keeps receiving the whole
                // touch sequence. Without that, later events would not reach the detector and a
                // double tap could never be recognised.
                return true;
            }

        });
        feedListView = (FeedPageListView) getActivity().findViewById(R.id.moment_listview);
        feedListView.setActivity(getActivity());
        // The header, the controller and the list all work on the same dataSource.
        // headerView.unregisterEvents in onDestroyView is the header's teardown counterpart.
        headerView = new MomentHeader(this, dataSource);
        feedListView.addHeaderView(headerView.getView());
        feedAdapter = new FeedListController(getActivity(), feedListView, dataSource);
        // userId carries the list state saved by getReportParams; with none the list starts fresh.
        if (!TextUtils.isEmpty(this.userId)) {
            feedAdapter.restoreState(this.userId);
        }
        feedListView.setFeedAdapter(feedAdapter);
        // dataSource reports back to both this fragment and the list view.
        dataSource.setListeners(this, feedListView);
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout)getView().findViewById(R.id.swipe_container);
        feedListView.setRefreshLayout(refreshLayout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the title bar to fully transparent each time the fragment resumes.
        feedListView.setTitleAlpha(0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // empty_view, cancel and report receive this listener only in showMoreMenu, right
            // before actionPopup is assigned, so the popup exists when these cases run.
            case R.id.empty_view:
            case R.id.cancel:
                actionPopup.dismiss();
                break;
            case R.id.report:
                // Opens the report screen for the viewed user, passing the id as a decimal string,
                // then closes the popup.
                ReportActivity.start(getContext(), String.valueOf(dataSource.targetUserId), 8, "");
                actionPopup.dismiss();
                break;
            case R.id.more_menu:
                showMoreMenu();
                break;
            case R.id.add_friend_btn:
                addFriend();
                break;
            case R.id.back:
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void eventProc(EventId id, Object param) {
        switch (id) {
            case ON_STG_FEED_LIKE_MOD:
                if (getActivity() == null || feedAdapter == null) {
                    return;
                }
                // The second argument differs by event kind: 2 for likes, 3 for comments and 1 for
                // item additions or changes.
                feedAdapter.updateItem((FeedItem)param, 2);
                break;
            case ON_STG_FEED_COMMENT_ADD:
            case ON_STG_FEED_COMMENT_DEL:
                if (getActivity() == null || feedAdapter == null) {
                    return;
                }
                // Comment events carry a map rather than a FeedItem; the affected feed sits under
                // the "feed" key.
                Map<String, Object> replyData = (HashMap)param;
                FeedItem item = (FeedItem)replyData.get("feed");
                feedAdapter.updateItem(item, 3);
                break;
            case ON_STG_FEED_ITEM_ADD:
            case ON_STG_FEED_ITEM_MOD:
                FeedItem entry = (FeedItem)param;
                // Additions and changes to feeds owned by another user are ignored, and this check
                // comes before the lifecycle guard. Deletions below have no such owner check.
                if (entry.f_userId != dataSource.targetUserId) {
                    return;
                }
                if (getActivity() == null || feedAdapter == null) {
                    return;
                }
                feedAdapter.updateItem(entry, 1);
                break;
            case ON_STG_FEED_ITEM_DEL:
                if (getActivity() == null || feedAdapter == null) {
                    return;
                }
                FeedItem feedItem = (FeedItem)param;
                feedAdapter.removeItem(feedItem);
                break;
            case ON_STG_APPFRIENDSHIP_ADD:
            case ON_STG_APPFRIENDSHIP_MOD:
                if (getActivity() == null) {
                    return;
                }
                // Reacts only once AppFriendShipManager reports the pair as friends. runOnUiThread
                // keeps the view change on the main thread, whatever thread delivered the event.
                if (AppFriendShipManager.getInstance().isAppFriend(dataSource.targetUserId, dataSource.userId)) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideAddFriendLayout();
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding first stops eventProc from touching views that are being torn down. The null
        // checks cover fields that were never assigned because onViewCreated did not complete.
        eventManager.unbindAll();
        if (feedListView != null) {
            feedListView.attachToAdapter();
        }
        if (headerView != null) {
            headerView.unregisterEvents();
        }
    }

    @Override
    public JSONObject getReportParams() {

        // Returns the controller's saved list state, or null while the list or the controller does
        // not exist yet.
        if (feedListView != null && feedAdapter != null) {
            return feedAdapter.saveState(feedListView);
        }
        return null;
    }

    /**
     * Starts the list's pull-to-refresh; it is reached by a double tap on the title.
     */
    public void scrollToTop() {
        if (feedListView != null) {
            feedListView.startRefresh();
        }
    }

    private void showMoreMenu(){
        int width, height;
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.feed_action_layout, null);
        // The shared action layout is reused with its add-friend entry and divider hidden, leaving
        // report and cancel.
        view.findViewById(R.id.add_friend).setVisibility(View.GONE);
        view.findViewById(R.id.add_friend_divider).setVisibility(View.GONE);
        TextView reportTextView = (TextView)view.findViewById(R.id.report);
        reportTextView.setText("举报动态背景");
        view.findViewById(R.id.report).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.empty_view).setOnClickListener(this);
        width = DisplayUtils.screenWidth(getActivity());
        height = DisplayUtils.screenHeight(getActivity());
        // The popup covers the whole screen, and each call creates a new PopupWindow that replaces
        // the field.
        actionPopup = new PopupWindow(view, width, height);
        // A background drawable is set so that setOutsideTouchable takes effect and touches
        // outside the content dismiss the popup.
        actionPopup.setBackgroundDrawable(new BitmapDrawable());
        actionPopup.setOutsideTouchable(true);
        ViewGroup group = (ViewGroup)getActivity().findViewById(android.R.id.content);
        // Anchored at the top edge, with no offset, to the first child of the activity's content
        // view.
        ViewGroup topView = (ViewGroup) group.getChildAt(0);
        actionPopup.showAtLocation(topView, Gravity.TOP, 0, 0);
    }

    private void addFriend() {
        // The target id is sent as a string. The listener shows the success toast only when both
        // error codes are 0, and the returned error message otherwise.
        AddFriendScene scene = new AddFriendScene(dataSource.targetUserId + "", -1L);
        scene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int errCode, int errSubCode, String errMsg, JSONObject jsonObject, Object data) {
                if (errCode == 0 && errSubCode == 0) {
                    TGTToast.showToast("已添加为助手好友");
                } else {
                    TGTToast.showToast(errMsg);
                }
            }
        });
        SceneCenter.getInstance().send(scene);
    }

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            scrollToTop();
            return true;
        }
    };

    private void hideAddFriendLayout() {
        // Hides the add-friend bar and clears the refresh container's bottom margin so the list
        // extends into the freed space. The container's layout params must be MarginLayoutParams
        // for the cast to hold.
        getView().findViewById(R.id.add_friend_layout).setVisibility(View.GONE);
        ViewGroup group = (ViewGroup)getView().findViewById(R.id.swipe_container);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) group.getLayoutParams();
        params.bottomMargin = 0;
        group.setLayoutParams(params);
    }
}
