/*
 * Shows one moment with its comments: the feed card sits as a list header above a
 * FeedCommentAdapter, and both read the same MomentParams built from the intent extras and the
 * current account. The card is filled first from FeedManager's cache, then from a
 * MomentDetailNetScene response. Storage events for likes, comments and deletion keep the card and
 * the pending comments in step. When opened with a reply payload, it also opens the comment input
 * addressed to that comment. Each new instance broadcasts its hash code so that other open
 * instances close themselves.
 */
package com.tencent.gamehelper.ui.moment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.FeedManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.MomentDetailNetScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.ui.moment.feed.FeedItemView;
import com.tencent.gamehelper.ui.moment.feed.FeedPageListView;
import com.tencent.gamehelper.ui.moment.feedactions.FeedTag;
import com.tencent.gamehelper.ui.moment.model.CommentInfo;
import com.tencent.gamehelper.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleMomentActivity extends BaseActivity implements View.OnClickListener, EventListener, FeedTag
{
    private FeedItemView feedItemView;

    private View commentView;

    private FeedCommentAdapter commentController;

    private EventBinder eventRegistry;

    private int scene;

    private int feedGameId;

    private long feedId;

    private MomentParams params;

    private FeedPageListView listView;

    /**
     * Feed being shown; it stays null until the cache or the detail request supplies it, and the
     * event handlers check for that.
     */
    private FeedItem feedItem;

    /**
     * Set to true once the cache held the feed, which stops the network error branch from
     * replacing the screen.
     */
    private Boolean localFeedFound = false;

    /**
     * Carries scene, feedGameId and feedId across recreation, nested under the key
     * SingleMomentActivity.
     */
    private Bundle savedState = new Bundle();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // On a fresh start the extras drive setup here; on recreation onRestoreInstanceState
        // rebuilds the screen from the saved bundle instead, so initContent runs once either way.
        if (savedInstanceState == null)
        {
            Intent intent = getIntent();
            scene = intent.getIntExtra("scene", 0);
            feedGameId = intent.getIntExtra("feedGameId", 0);
            feedId = intent.getLongExtra("feedId", 0);

            // initContent must run first because the reply handler and decorator read params,
            // which initContent creates.
            initContent();

            //处理跳转的评论
            parseReplyIntent();
        }
    }

    /**
     * 根据intent参数打开评论回复
     */
    private void parseReplyIntent() {
        Intent intent = getIntent();
        boolean isReply = intent.getBooleanExtra("reply", false);
        // This local feedId shadows the field and comes from the reply payload, not from the
        // intent's feedId extra.
        long feedId = 0;
        if (isReply) {
            CommentInfo info = null;
            String feedMsg = intent.getStringExtra("feedMsg");
            try {
                info = new CommentInfo();
                // feedMsg is a JSON object whose keys map onto CommentInfo fields. A missing key
                // throws JSONException, which is only printed; info was created before parsing, so
                // the input still opens with the fields read so far.
                JSONObject obj = new JSONObject(feedMsg);
                feedId = obj.getLong("feedId");
                info.commentId = obj.getLong("commentId");
                info.userId = obj.getLong("userId");
                info.roleId = obj.getLong("roleId");
                info.name = obj.getString("name");
                info.vBadge = obj.getString("vipTips");
                info.color = obj.getString("nickNameColor");
                info.userLevel = obj.getString("userLevel");
                info.jumpType = obj.getInt("jumpType");
                info.replyUserId = obj.getLong("replyUserId");
                info.replyRoleId = obj.getLong("replyRoleId");
                info.replyName = obj.getString("replyName");
                info.replyVBadge = obj.getString("replyVipTips");
                info.replyColor = obj.getString("replyNickNameColor");
                info.replyUserLevel = obj.getString("replyUserLevel");
                info.replyJumpType = obj.getInt("replyJumpType");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (info != null) {
                // Turns the tapped comment into a reply written by the current user. The author
                // fields come from params and the current role, and every reply field copies the
                // tapped comment's author, so a positive roleId there makes MomentSpanBuilder
                // render it with the reply word.
                ReplyDecorator decorator = new ReplyDecorator() {
                    @Override
                    public CommentInfo buildReply(CommentInfo info) {

                        Role role= AccountMgr.getInstance().getCurrentRole();

                        CommentInfo comment = new CommentInfo();
                        comment.commentId = info.commentId;
                        comment.userId = params.userId;
                        comment.roleId = role == null ? 0 : role.f_roleId;
                        comment.name = params.nickname;
                        comment.vBadge = params.vipTips;
                        comment.color = params.nickNameColor;
                        comment.userLevel = params.userLevel;
                        comment.jumpType = 0;
                        comment.replyRoleId = info.roleId;
                        comment.replyUserId = info.userId;
                        comment.replyName = info.name;
                        comment.replyVBadge = info.vBadge;
                        comment.replyColor = info.color;
                        comment.replyUserLevel = info.userLevel;
                        comment.replyJumpType = info.jumpType;
                        return comment;
                    }
                };
                CommentActionHandler handler = new CommentActionHandler(this, params, decorator);
                handler.showCommentInput(feedId, info);
            }
        }
    }

    private void initContent()
    {
        // Event bindings are made once per instance, so a second initContent call from restore
        // does not bind twice.
        if (eventRegistry == null)
        {
            eventRegistry = new EventBinder();
            eventRegistry.bind(EventId.ON_STG_FEED_LIKE_MOD, this);
            eventRegistry.bind(EventId.ON_STG_FEED_ITEM_DEL, this);
            eventRegistry.bind(EventId.ON_STG_FEED_COMMENT_ADD, this);
            eventRegistry.bind(EventId.ON_STG_FEED_COMMENT_DEL, this);
        }

        setContentView(R.layout.activity_moment_single);

        listView = (FeedPageListView) findViewById(R.id.moment_listview);

        listView.setActivity(this);
        // Requires the current game info and platform account info to be non-null here.
        int gameId = AccountMgr.getInstance().getCurrentGameInfo().f_gameId;
        AccountMgr.PlatformAccountInfo userInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        long userId = StringUtils.parseLong(userInfo.userId);
        String me_nickname = null;
        String me_userLevel = "";
        String me_vipTips = "";
        String me_nickNameColor = "";

        // Same fallback as MomentParams.initFromAccount: a cached contact supplies all four
        // display fields, otherwise only the account nickname is used.
        AppContact me_contact = AppContactManager.getInstance().getAppContact(userId);
        if (me_contact != null)
        {
            me_nickname = me_contact.f_nickname;
            me_userLevel = me_contact.f_userLevel;
            me_vipTips = me_contact.f_vipTips;
            me_nickNameColor = me_contact.f_nickNameColor;
        }
        else
        {
            me_nickname = userInfo.nickName;
        }

        Role role = AccountMgr.getInstance().getCurrentRole();
        if (role == null)
        {
            role = RoleManager.getInstance().getMainRoleByGameId(gameId);
        }

        // The activity serves as the FeedTag listener and the list view as the FeedMarker handler.
        params = new MomentParams(this, listView);
        params.commentType = 3;
        params.scene = scene;
        params.gameId = gameId;
        params.userId = userId;
        params.replyGameId = params.scene == 0 ? gameId : 0;
        params.feedGameId = feedGameId;
        params.feedId = feedId;
        params.roleId = role == null ? 0 : role.f_roleId;
        params.nickname = me_nickname;
        params.userLevel = me_userLevel;
        params.vipTips = me_vipTips;
        params.nickNameColor = me_nickNameColor;

        // initFeedHeader hands params to the card's bind, so it runs only after every field above
        // is set.
        initFeedHeader();
        // A cached feed is shown at once and sets localFeedFound; otherwise the card is hidden
        // until the detail response arrives.
        feedItem = FeedManager.getInstance().getItemById(feedId);
        if (feedItem != null) {
            localFeedFound = true;
            params.targetUserId = feedItem.f_userId;
            feedItem.parseFeedData();
            feedItemView.setItem(feedItem);
        } else {
            feedItemView.setVisibility(View.GONE);
        }

        // commentView, found inside the header card, is handed to the comment adapter.
        commentController = new FeedCommentAdapter(this, listView, params, commentView);
        listView.setFeedAdapter(commentController);
        // The detail request is always sent, even when the cache had the feed, so the card is
        // refreshed from the server.
        requestFeedDetail(true);
        setTitle(getString(R.string.information_detail_title));
        TextView title = (TextView) findViewById(R.id.title);
        title.setTextColor(ContextCompat.getColor(this, R.color.c2));


        //关闭当前页面
        IntentFilter closeFilter = new IntentFilter(SingleMomentActivity.class.getName());
        // The receiver is registered before the broadcast is sent, so this instance also receives
        // its own broadcast and ignores it because the hash codes match; every other registered
        // instance finishes.
        LocalBroadcastManager.getInstance(PushManager.getInstance().getContext()).registerReceiver(finishReceiver, closeFilter);

        Intent intent = new Intent();
        intent.setAction(SingleMomentActivity.class.getName());
        intent.putExtra("KEY_HASHCODE", hashCode());
        LocalBroadcastManager.getInstance(PushManager.getInstance().getContext()).sendBroadcast(intent);
    }

    /**
     * 初始化feed大卡视图
     */
    private void initFeedHeader()
    {
        // Inflated without a parent because it goes into the list as a header view; its bottom
        // padding is then set to zero.
        feedItemView = (FeedItemView) LayoutInflater.from(this).inflate(R.layout.feed_item_view, null);
        feedItemView.setPadding(feedItemView.getPaddingLeft(), feedItemView.getPaddingTop(),
                feedItemView.getPaddingRight(), 0);
        commentView = feedItemView.findViewById(R.id.feed_comment);

        feedItemView.bind(this, params);
        listView.addHeaderView(feedItemView);
    }

    private void requestFeedDetail(boolean reg)
    {
        if (params != null)
        {
            MomentDetailNetScene detailNetScene = new MomentDetailNetScene(params.gameId, params.userId, params.roleId,
                    params.feedId);
            // Only when reg is true does the response reach detailCallback; otherwise the request
            // is sent with no listener.
            if (reg)
            {
                detailNetScene.setListener(detailCallback);
            }
            SceneCenter.getInstance().send(detailNetScene);
        }
    }

    private OnNetEndListener detailCallback = new OnNetEndListener() {
        @Override
        public void onNetEnd(int errType, int errCode, String errMsg, JSONObject result, Object object)
        {
            // errType 0 with errCode 0 means success, and the feed data is parsed with flag 2.
            if (errType == 0 && errCode == 0)
            {
                try
                {
                    // The response's data object replaces feedItem, and params.targetUserId
                    // follows that feed's author.
                    JSONObject dataJsonObject = result.getJSONObject("data");
                    feedItem = FeedItem.initFromJson(dataJsonObject);
                    params.targetUserId = feedItem.f_userId;
                    feedItem.parseFeedData(2);

                    // View changes are posted with runOnUiThread so they run on the UI thread,
                    // whatever thread delivers the callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            feedItemView.setVisibility(View.VISIBLE);
                            feedItemView.setItem(feedItem);
                        }
                    });
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else if (errType == 1 && errCode == -31007 && !localFeedFound)
            {
                // This error pair replaces the screen only when nothing came from the cache; a
                // cached feed stays visible.
                if (!localFeedFound)
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            // Everything under single_moment_content is removed and replaced with
                            // a centred moment_content_delete message that fills the area.
                            ViewGroup feedGroup = (ViewGroup) findViewById(R.id.single_moment_content);
                            feedGroup.removeAllViews();
                            TextView deleteTips = new TextView(SingleMomentActivity.this);
                            deleteTips.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                            deleteTips.setText(getResources().getString(R.string.moment_content_delete));
                            deleteTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize_23px));
                            feedGroup.addView(deleteTips);
                            deleteTips.setGravity(Gravity.CENTER);
                        }
                    });
                }
            }
        }
    };

    @Override
    public void onClick(View v)
    {

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        requestFeedDetail(false);
        // Unregistering is wrapped in a try, so a failure is only printed and does not stop the
        // unbinding below.
        try {
            LocalBroadcastManager.getInstance(PushManager.getInstance().getContext()).unregisterReceiver(finishReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Releases the four storage events bound in initContent.
        eventRegistry.unbindAll();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The values go into the long-lived savedState bundle, which is nested under its own key
        // in outState.
        savedState.putInt("scene", scene);
        savedState.putInt("feedGameId", feedGameId);
        savedState.putLong("feedId", feedId);
        outState.putBundle("SingleMomentActivity", savedState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null)
        {
            // Restoring the nested bundle also rebuilds the whole screen through initContent;
            // parseReplyIntent does not run again, so the reply input is not reopened.
            savedState = savedInstanceState.getBundle("SingleMomentActivity");
            if (savedState != null)
            {
                scene = savedState.getInt("scene");
                feedGameId = savedState.getInt("feedGameId");
                feedId = savedState.getLong("feedId");
                initContent();
            }
        }
    }

    /**
     * BroadcastReceiver
     * 关闭当前页面
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra reads as 0.
            int hashCode = intent.getIntExtra("KEY_HASHCODE", 0);
            if (SingleMomentActivity.this.hashCode() != hashCode) {
                finish();
            }
        }
    };

    @Override
    public void eventProc(EventId event, Object data)
    {
        // Like changes refresh the card with flag 2. Comment additions and deletions refresh it
        // with flag 3 and update the adapter's pending comments. A deletion of this feed closes
        // the screen.
        switch (event) {
            case ON_STG_FEED_LIKE_MOD:
                updateFeedItem((FeedItem) data, 2);
                break;
            case ON_STG_FEED_COMMENT_ADD:
                // Comment events carry a map with the changed feed under "feed" and either the new
                // CommentInfo under "comment" or the removed id under "commentId"; events for
                // other feeds are ignored.
                Map commentAdd = (HashMap) data;
                FeedItem changedFeed = (FeedItem) commentAdd.get("feed");
                // feedItem is still null if neither the cache nor the network has supplied the
                // feed yet.
                if (feedItem != null && changedFeed.f_feedId == feedItem.f_feedId) {
                    updateFeedItem(changedFeed, 3);
                    CommentInfo comment = (CommentInfo) commentAdd.get("comment");
                    if (commentController != null) {
                        commentController.addPendingComment(comment);
                    }
                }
                break;
            case ON_STG_FEED_COMMENT_DEL:
                Map commentDel = (HashMap) data;
                FeedItem changedFeed_del = (FeedItem) commentDel.get("feed");
                if (feedItem != null && changedFeed_del.f_feedId == feedItem.f_feedId) {
                    updateFeedItem(changedFeed_del, 3);
                    long commentId = (Long) commentDel.get("commentId");
                    if (commentController != null) {
                        commentController.removePendingComment(commentId);
                    }
                }
                break;
            case ON_STG_FEED_ITEM_DEL:
                onFeedItemDeleted((FeedItem) data);
                break;
            default:
                break;
        }
    }

    public void updateFeedItem(final FeedItem changedItem, final int flag) {
        if (changedItem != null) {
            // Reads the latest stored copy rather than using changedItem's own data. It parses
            // that copy with the flag on the calling thread, then on the UI thread merges it into
            // feedItem and updates the card.
            final FeedItem latest = FeedManager.getInstance().getItemById(changedItem.f_feedId);
            if (latest != null && latest.f_feedId == feedItem.f_feedId) {
                latest.parseFeedData(flag);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        feedItem.setAlter(latest, flag);
                        if (feedItemView != null)
                            feedItemView.updateComment(feedItem, flag);
                    }
                });

            }
        }

    }

    public void onFeedItemDeleted(FeedItem deletedItem) {
        // Only a deletion of the feed shown here closes the activity.
        if (deletedItem != null && feedItem != null && deletedItem.f_feedId == feedItem.f_feedId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });

        }
    }

}
