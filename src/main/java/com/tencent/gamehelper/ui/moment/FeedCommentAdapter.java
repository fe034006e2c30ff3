/*
 * Shows the comment thread under one moment and also handles actions on that moment, such as like,
 * delete, reply and comment delete. Pages come from CommentListNetScene. createNetScene builds the
 * request from pageCursor and the time of the comment that cursor names. parseItems turns the
 * reply into CommentInfo rows, and parseEnd decides whether more pages exist. prefetchNext picks
 * the next cursor. Comments posted locally are added at once through addPendingComment, and their
 * ids go into pendingCommentIds so the server copy is not shown twice and is never used as a
 * cursor. A row with commentId -1 stands for the loading footer: pauseLoading and resumeLoading
 * add and remove it, and getView gives it its own layout.
 */
package com.tencent.gamehelper.ui.moment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.FeedManager;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.AddCommentNetScene;
import com.tencent.gamehelper.netscene.BaseNetScene;
import com.tencent.gamehelper.netscene.CommentListNetScene;
import com.tencent.gamehelper.netscene.DelCommentNetScene;
import com.tencent.gamehelper.netscene.DelMomentNetScene;
import com.tencent.gamehelper.netscene.MomentLikeNetScene;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.ui.moment.common.DelayedLinkMovementMethod;
import com.tencent.gamehelper.ui.moment.common.MomentSpanFactory;
import com.tencent.gamehelper.ui.moment.feed.FeedListAdapter;
import com.tencent.gamehelper.ui.moment.feedactions.FeedActionListener;
import com.tencent.gamehelper.ui.moment.model.CommentInfo;
import com.tencent.gamehelper.ui.moment.model.MomentConfig;
import com.tencent.gamehelper.utils.ViewHolderUtil;
import com.tencent.gamehelper.view.CustomDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedCommentAdapter extends FeedListAdapter<CommentInfo> implements FeedActionListener {

    /**
     * Backgrounds picked by row position in getView: first row, last row, or a lone row. Middle
     * rows use the flat itemBackgroundColor instead.
     */
    private final Drawable firstItemBackground;
    private final Drawable lastItemBackground;
    private final Drawable singleItemBackground;
    private final int itemBackgroundColor;
    private final int commentPaddingVertical;
    private final int likeBottomMargin;
    private View containerView;
    /**
     * Ids of comments shown locally before the server listed them. parseItems drops the server
     * copy of each one, and prefetchNext skips them when choosing the cursor.
     */
    private List<Long> pendingCommentIds = new ArrayList<>();
    private CommentActionHandler commentActionHandler;
    private MomentSpanFactory contentPresenter;
    private MomentSpanBuilder textFormatter;
    /**
     * Looks the feed up in FeedManager by host.feedId on each call, so span building sees the
     * FeedItem as it is now, not as it was when the adapter was built.
     */
    private MomentSpanFactory.FeedItemProvider feedItemProvider = new MomentSpanFactory.FeedItemProvider() {
        @Override
        public FeedItem getFeedItem() {
            return FeedManager.getInstance().getItemById(host.feedId);
        }
    };

    /**
     * 评论者构造回复逻辑
     */
    ReplyDecorator commentCopier = new ReplyDecorator() {
        @Override
        public CommentInfo buildReply(CommentInfo parent) {
            Role role = AccountMgr.getInstance().getCurrentRole();
            CommentInfo ci = new CommentInfo();
            ci.commentId = parent.commentId;
            ci.roleId = role == null ? 0 : role.f_roleId;
            ci.userId = host.userId;
            ci.name = host.nickname;
            ci.vBadge = host.vipTips;
            ci.color = host.nickNameColor;
            ci.userLevel = host.userLevel;
            ci.jumpType = 0;

            ci.replyRoleId = parent.roleId;
            ci.replyUserId = parent.userId;
            ci.replyName = parent.name;
            ci.replyVBadge = parent.vBadge;
            ci.replyColor = parent.color;
            ci.replyUserLevel = parent.userLevel;
            ci.replyJumpType = parent.jumpType;
            return ci;
        }
    };

    /**
     * 构造函数
     * @param metaView 评论区的容器view，用于调整三角标的显示和底部间距
     */
    public FeedCommentAdapter(Activity activity, ListView feedListView, MomentParams params, View metaView) {
        super(activity, feedListView, params);
        // Holds the triangle marker and like row that updateFooterVisibility reads, and whose
        // bottom margin it sets.
        containerView = metaView;

        // 构建回复编辑回调，包含事件处理
        this.commentActionHandler = new CommentActionHandler(activity, params, commentCopier);

        // 首页评论/回复数量
        feedFilter = MomentConfig.getCommentPageNum();

        // 用来做背景的一些资源
        firstItemBackground = ContextCompat.getDrawable(activity, R.drawable.feed_first_bg_shape);
        lastItemBackground = ContextCompat.getDrawable(activity, R.drawable.feed_last_bg_shape);
        singleItemBackground = ContextCompat.getDrawable(activity, R.drawable.feed_bg_shape);
        itemBackgroundColor = ContextCompat.getColor(activity, R.color.feed_bg_gray);

        Resources systemResources = activity.getResources();
        // The getDimension pixel values are cut to int, not rounded.
        commentPaddingVertical = (int) systemResources.getDimension(R.dimen.feed_comment_padding_tb);
        likeBottomMargin = (int)systemResources.getDimension(R.dimen.feed_like_pb);

        // The span factory gets commentActionHandler so that taps on name or reply spans reach the
        // reply/delete handling; textFormatter wraps it and makes each row's text in getView.
        contentPresenter = new MomentSpanFactory(activity, params, commentActionHandler, feedItemProvider);
        textFormatter = new MomentSpanBuilder(activity, contentPresenter);
    }

    @Override
    public void bindListView(ListView lv) {

    }

    @Override
    public BaseNetScene createNetScene() {
        // The floor is the time of the comment named by pageCursor. When pageCursor is 0 (first
        // page) or names no loaded comment, getFloorById gives 0, so the request starts from the
        // top.
        long floor = getFloorById(pageCursor);
        return new CommentListNetScene(host.gameId, host.userId, host.feedId, pageCursor, floor, feedFilter);
    }

    private long getFloorById(long id) {
        // Scans from the end, because prefetchNext takes the cursor from the tail of the list. The
        // first match found from the back wins.
        for (int ii=items.size()-1; ii>=0; -- ii) {
            CommentInfo i = items.get(ii);
            if (i.commentId == id) {
                return i.time;
            }
        }

        return 0;
    }

    @Override
    public void pauseLoading() {
        //过滤掉重复的:
        if (items.size() > 0 && items.get(items.size()-1).commentId == -1) {
            return;
        }
        // Appends the sentinel (commentId -1) that getView draws as the loading footer. The check
        // above stops a second footer when loading pauses twice.
        CommentInfo info = new CommentInfo();
        info.commentId = -1;
        items.add(info);
        notifyDataSetChanged();
    }

    @Override
    public void resumeLoading() {
        if (items.size() == 0) {
            return;
        }

        CommentInfo last = items.get(items.size()-1);
        // The footer is removed only when it is the last row; a sentinel anywhere else is left in
        // place.
        if (last.commentId == -1){
            items.remove(last);
            notifyDataSetChanged();
        }
    }

    @Override
    public void initState() {

    }

    @Override
    public void onResumeFeed() {
        //评论列表从FeedItem中解析
        FeedItem feedItem = FeedManager.getInstance().getItemById(host.feedId);
        if (feedItem != null) {
            // Comments embedded in the FeedItem are parsed and then sent through addItems, so on
            // the first page they also update the triangle and margin.
            feedItem.parseCommentList();
            addItems(feedItem.commentItems);
        }
    }

    @Override
    public void addItems(List<CommentInfo> newItems) {
        super.addItems(newItems);
        //第一页的时候判断lick和评论列表的显示
        if (pageCursor == 0) {
            // This only runs while pageCursor is 0. Later pages leave the triangle and margin as
            // they were set by the first page.
            updateFooterVisibility(items);
        }
    }

    private void updateFooterVisibility(List<CommentInfo> newItems) {
        // The triangle is hidden only when the list is empty and the like row is gone. The loading
        // sentinel counts as a row here. The bottom margin is likeBottomMargin while the like row
        // is visible, otherwise 0.
        View triangleView = containerView.findViewById(R.id.triangle_view);
        View likeView = containerView.findViewById(R.id.feed_comment_like);
        if (newItems.size() == 0 && likeView.getVisibility() == View.GONE) {
            triangleView.setVisibility(View.GONE);
        } else {
            triangleView.setVisibility(View.VISIBLE);
        }

        //当有评论列表时，需要判断有没有点赞，有点赞底部需要加多一些margin
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) containerView.getLayoutParams();
        if (likeView.getVisibility() == View.VISIBLE) {
            lp.bottomMargin = likeBottomMargin;
        } else {
            lp.bottomMargin = 0;
        }
        containerView.setLayoutParams(lp);
    }

    @Override
    public List<CommentInfo> parseItems(JSONObject jo) {
        List<CommentInfo> result = new ArrayList<>();
        try {
            // A missing "list" or a bad element throws JSONException. This is caught below, and
            // the rows parsed before it are still returned, which may be none.
            JSONArray array = jo.getJSONArray("list");
            for (int ii=0; ii<array.length(); ++ii) {
                JSONObject item = array.getJSONObject(ii);
                CommentInfo info = new CommentInfo(item);
                if (!pendingCommentIds.contains(info.commentId)) {
                    result.add(info);
                } else {
                    // Each pending id hides one server copy and is then forgotten, so a later page
                    // that lists the same id shows it.
                    pendingCommentIds.remove(info.commentId);
                }
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }

        return result;
    }

    @Override
    public boolean parseEnd(List<CommentInfo> newItems, JSONObject jo) {
        // isEnd holds the server's hasMore, where 0 means no more pages. -1 marks it as absent or
        // unreadable.
        int isEnd = -1;
        try {
            if (jo.has("hasMore")) {
                isEnd = jo.getInt("hasMore");
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }

        if (isEnd == -1) {
            // Without hasMore, a short page means the end. For example, with feedFilter 10, a page
            // of 7 sets isEnd to 0 and parseEnd returns true, while a page of 10 sets 1 and
            // loading goes on.
            isEnd = newItems.size() < feedFilter ? 0 : 1;
        }

        return isEnd == 0;
    }

    @Override
    public void prefetchNext() {
        // The cursor becomes the id of the last row that is not pending. If every row is pending
        // or the list is empty it stays 0, so the next createNetScene asks for the first page with
        // floor 0.
        pageCursor = 0;
        for (int ii=items.size()-1; ii>=0; --ii) {
            CommentInfo c = items.get(ii);
            if (pendingCommentIds.contains(c.commentId)) {
                continue;
            }
            pageCursor = c.commentId;
            break;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever rows are inserted or removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 is the loading sentinel and type 1 is a comment. Keeping them apart means a
        // recycled convertView always has the layout its row needs.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        CommentInfo i = items.get(position);
        return i.commentId == -1 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentInfo ci = items.get(position);
        int type = getItemViewType(position);
        if (convertView == null) {
            if (ci.commentId == -1) {
                // Inflated without a parent, so the root layout's own layout params from XML are
                // not applied.
                convertView = LayoutInflater.from(activity).inflate(R.layout.loading_foot, null);
            } else {
                convertView = LayoutInflater.from(activity).inflate(R.layout.feed_comment_view, null);
            }
        }

        // Footer rows need no binding; only comment rows get text and a background.
        if (type > 0) {
            TextView content = (TextView)ViewHolderUtil.findViewCached(convertView, R.id.feed_comment_content);
            content.setText(textFormatter.buildReply(ci));
            // Lets the clickable spans from textFormatter react to touches.
            content.setMovementMethod(new DelayedLinkMovementMethod());

            // Middle rows get the flat color and no vertical padding. A lone row gets the full
            // drawable with padding on both sides, the first row is padded on top, and the last
            // row at the bottom. For example, with 3 rows, 0 is first, 1 is middle and 2 is last.
            // The loading sentinel is counted in items.size(), so while it is present the last
            // comment is drawn as a middle row.
            if (position > 0 && position < items.size()-1) {
                content.setBackgroundColor(itemBackgroundColor);
                content.setPadding(content.getPaddingLeft(), 0, content.getPaddingRight(), 0);
            } else if (position == 0 && position == items.size()-1) {
                content.setBackgroundDrawable(singleItemBackground);
                content.setPadding(content.getPaddingLeft(), commentPaddingVertical, content.getPaddingRight(), commentPaddingVertical);
            } else if (position == 0) {
                content.setBackgroundDrawable(firstItemBackground);
                content.setPadding(content.getPaddingLeft(), commentPaddingVertical, content.getPaddingRight(), 0);
            } else if (position == items.size()-1) {
                content.setBackgroundDrawable(lastItemBackground);
                content.setPadding(content.getPaddingLeft(), 0, content.getPaddingRight(), commentPaddingVertical);
            }
        }

        return convertView;
    }

    public void addPendingComment(CommentInfo info) {
        // The id is recorded at once on the calling thread, but the row is added later on the UI
        // thread. parseItems may therefore drop the server copy before the local row appears.
        pendingCommentIds.add(info.commentId);
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    items.add(info);
                    notifyDataSetChanged();
                    // Refreshes the triangle and margin, because the list may have just gone from
                    // empty to one row.
                    updateFooterVisibility(items);
                }
            });
        }
    }

    public void removePendingComment(final long commentId) {
        // The id is dropped from pending at once. On the UI thread, only the first row with that
        // id is found, and its index is removed in a second posted runnable. If no row matches,
        // nothing changes on screen.
        pendingCommentIds.remove(commentId);
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (int ii = 0; ii < items.size(); ++ii) {
                        if (items.get(ii).commentId != commentId) {
                            continue;
                        }
                        if (activity != null) {
                            final int index = ii;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    items.remove(index);
                                    notifyDataSetChanged();
                                    updateFooterVisibility(items);
                                }
                            });
                        }

                        break;
                    }
                }
            });
        }
    }

    /**
     * 点赞或者取消点赞
     */
    @Override
    public void onFeedShare(FeedItem item) {
        // Sends the opposite of the current state: f_isLike 0 sends 1, any other value sends 0.
        // The local FeedItem is not changed here.
        int state = item.f_isLike == 0 ? 1 : 0;
        Role role = AccountMgr.getInstance().getCurrentRole();
        MomentLikeNetScene ns = new MomentLikeNetScene(item.f_gameId, host.userId, host.nickname, role == null ? 0 : role.f_roleId, item.f_feedId, state);
        SceneCenter.getInstance().send(ns);
    }

    @Override
    public void onFeedDelete(FeedItem item) {
        // Does not delete anything. It opens SingleMomentActivity for this feed, passing the
        // scene, game id and feed id.
        Intent intent = new Intent(activity, SingleMomentActivity.class);
        intent.putExtra("scene", host.scene);
        intent.putExtra("feedGameId", item.f_gameId);
        intent.putExtra("feedId", item.f_feedId);
        if (activity != null) {
            activity.startActivity(intent);
        }
    }

    @Override
    public void onFeedLike(FeedItem item) {
        // Opens the target for the feed's author using its jump type, through MomentNavigator.
        MomentNavigator.openFromParams(activity, host, item.f_userId, item.f_jumpType);
    }

    @Override
    public void onFeedComment(final FeedItem item) {
        // Asks for confirmation with the moment_feed_delete text; only the right button sends
        // DelMomentNetScene. The activity must be a BaseActivity, or the cast when showing the
        // dialog fails.
        final CustomDialogFragment dialog = new CustomDialogFragment();
        dialog.setTitleLayoutVisibility(View.GONE);
        dialog.setRightTextColor(R.color.r_btn_orange_orange);
        String des = this.activity.getResources().getString(R.string.moment_feed_delete);
        dialog.setFunctionTip(des);
        dialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                DelMomentNetScene ns = new DelMomentNetScene(item.f_gameId, host.userId, item.f_feedId);
                SceneCenter.getInstance().send(ns);
            }
        });
        dialog.show(((BaseActivity)this.activity).getSupportFragmentManager(), "feed_delete");
    }

    @Override
    public void onStatusChange(long userId, int jumpType) {
        MomentNavigator.openFromParams(activity, host, userId, jumpType);
    }

    @Override
    public void onUserClick(final long userId) {
        // A confirmation dialog comes before blacklisting, and only the right button calls
        // addToBlacklist. The same BaseActivity cast applies.
        final CustomDialogFragment dialog = new CustomDialogFragment();
        dialog.setTitleLayoutVisibility(View.GONE);
        dialog.setRightTextColor(R.color.r_btn_orange_orange);
        String des = this.activity.getResources().getString(R.string.moment_feed_addblack);
        dialog.setFunctionTip(des);
        dialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                MomentNavigator.addToBlacklist(userId);
            }
        });
        dialog.show(((BaseActivity)this.activity).getSupportFragmentManager(), "addblack");
    }

    /**
     * 回复评论
     */
    @Override
    public void onReplyComment(long feedId, final CommentInfo replyComment) {
        // Sends only the network request; the adapter's rows are not changed here.
        AddCommentNetScene ns = new AddCommentNetScene(replyComment, host.gameId, feedId);
        SceneCenter.getInstance().send(ns);
    }

    /**
     * 删除评论
     */
    @Override
    public void onCommentDelete(long feedId, final CommentInfo comment) {
        // Sends only the network request with the comment's id; the row stays until something else
        // removes it.
        DelCommentNetScene ns = new DelCommentNetScene(host.gameId, host.userId, feedId, comment.commentId);
        SceneCenter.getInstance().send(ns);
    }
}
