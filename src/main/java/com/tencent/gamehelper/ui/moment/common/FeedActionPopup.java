/*
 * Full-screen sheet of actions for one feed item: add the author as a friend, report the feed, or
 * close. The layout and the PopupWindow are built once in the constructor. show binds the item and
 * opens the window, and onClick acts on the item show last received. Adding a friend sends a
 * network scene whose result arrives later as a toast through addFriendCallback; the window closes
 * without waiting for it.
 */
package com.tencent.gamehelper.ui.moment.common;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.netscene.AddFriendScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.ui.main.ReportActivity;
import com.tencent.gamehelper.view.TGTToast;

import org.json.JSONObject;

public class FeedActionPopup implements View.OnClickListener {

    private Activity activity;
    private PopupWindow popupWindow;
    private FeedItem feedItem;
    private View contentView;

    /**
     * Success requires both flag and errCode to be 0. Any other result shows the message returned
     * with it.
     */
    private OnNetEndListener reportCallback = new OnNetEndListener() {
        @Override
        public void onNetEnd(int flag, int errCode, String msg, JSONObject responseObj, Object extra) {
            if (flag == 0 && errCode == 0)
                TGTToast.showToast("已举报");
            else
                TGTToast.showToast(msg);
        }
    };

    /**
     * Same rule as reportCallback: both codes 0 means success, otherwise the returned error
     * message is shown.
     */
    private OnNetEndListener addFriendCallback = new OnNetEndListener() {
        @Override
        public void onNetEnd(int code, int errorCode, String errorMsg, JSONObject responseObj, Object extra) {
            if (code == 0 && errorCode == 0)
                TGTToast.showToast("已添加为助手好友");
            else
                TGTToast.showToast(errorMsg);
        }
    };

    public FeedActionPopup(Activity activity) {
        this.activity = activity;
        initView();
    }

    private void initView() {
        contentView = LayoutInflater.from(activity).inflate(R.layout.feed_action_layout, null);
        contentView.findViewById(R.id.add_friend).setOnClickListener(this);
        contentView.findViewById(R.id.report).setOnClickListener(this);
        contentView.findViewById(R.id.cancel).setOnClickListener(this);
        contentView.findViewById(R.id.empty_view).setOnClickListener(this);

        // Match-parent in both directions and focusable. Outside touches are enabled, and clipping
        // is off so the window may extend past the screen edges.
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setClippingEnabled(false);
    }

    public void show(FeedItem feedItem) {
        // Returns without showing when there is no activity or its content root has no child.
        if (null == activity)
            return;

        ViewGroup decorView = (ViewGroup) activity.findViewById(android.R.id.content);
        final ViewGroup view = (ViewGroup) decorView.getChildAt(0);
        if (null == view)
            return;

        this.feedItem = feedItem;
        // An f_canAdd of 0 hides both the button and its divider. Any other value shows them
        // again, which matters because the same view is reused across calls.
        if (this.feedItem.f_canAdd == 0) {
            contentView.findViewById(R.id.add_friend).setVisibility(View.GONE);
            contentView.findViewById(R.id.add_friend_divider).setVisibility(View.GONE);
        } else {
            contentView.findViewById(R.id.add_friend).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.add_friend_divider).setVisibility(View.VISIBLE);
        }

        Rect dirty = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(dirty);
        int vHeight = activity.getWindow().getDecorView().getHeight();
        // Lifts the window by the decor height hidden below the visible frame. For example, a
        // decor of 1920 with a visible bottom of 1794 gives a 126 px offset.
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, vHeight - dirty.bottom);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
            case R.id.empty_view:
                popupWindow.dismiss();
                break;
            case R.id.report:
                // Opens the report screen with the author id and the feed id as strings, taken
                // from the item set by the last show.
                ReportActivity.start(activity, String.valueOf(feedItem.f_userId), 6, String.valueOf(feedItem.f_feedId));
                popupWindow.dismiss();
                GameStatReporter.reportEvent23409();
                break;
            case R.id.add_friend:
                sendAddFriend();
                popupWindow.dismiss();
                GameStatReporter.reportEvent23410();
                break;
            default:
                break;

        }
    }

    private void sendAddFriend() {
        //添加好友
        AddFriendScene addFriendScene = new AddFriendScene("" + feedItem.f_userId, -1L);
        addFriendScene.setListener(addFriendCallback);
        SceneCenter.getInstance().send(addFriendScene);
    }
}
