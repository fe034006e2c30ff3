/*
 * PageAdapter-based counterpart to FeedListAdapter that registers itself as the host's scene
 * callback when constructed, replacing any earlier one. Every FeedActionListener callback,
 * including onUserClick and onFeedOpen, is empty here, so a subclass has no feed behaviour unless
 * it overrides them.
 */
package com.tencent.gamehelper.ui.moment.feed;

import android.content.Context;

import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.ui.moment.MomentParams;
import com.tencent.gamehelper.ui.moment.feedactions.FeedActionListener;
import com.tencent.gamehelper.ui.moment.model.CommentInfo;
import com.tencent.gamehelper.view.pagerlistview.PageAdapter;

/**
 * feed列表adapter
 *
 */
public abstract class MomentFeedAdapter<T> extends PageAdapter<T> implements FeedActionListener {
    protected MomentParams host;

    protected MomentFeedAdapter(Context context, MomentParams host) {
        super(context);
        this.host = host;
        // This is the same host field that FeedListAdapter writes, so whichever adapter is built
        // last for a host receives the scene callbacks.
        this.host.sceneCallback = this;
    }

    /**
     * 分享
     */
    @Override
    public void onFeedShare(FeedItem item) {
    }

    /**
     * 评论点击
     */
    @Override
    public void onFeedComment(FeedItem feedItem) {}

    /**
     * feed点赞
     */
    @Override
    public void onFeedLike(final FeedItem feedItem) {
    }

    /**
     * 打开feed
     */
    @Override
    public void onFeedOpen(FeedItem item) {
    }

    /**
     * feed删除动作
     */
    @Override
    public void onFeedDelete(FeedItem feedItem) {}

    /**
     * feed状态切换
     * @param feedId Feed id
     */
    @Override
    public void onStatusChange(long feedId, int status) {}

    /**
     * 点击用户
     */
    @Override
    public void onUserClick(long touin) {}

    /**
     * 评论回复
     */
    @Override
    public void onReplyComment (long feedId, CommentInfo comment) {}

    /**
     * 评论删除
     */
    @Override
    public void onCommentDelete(long feedId, CommentInfo comment) {}
}
