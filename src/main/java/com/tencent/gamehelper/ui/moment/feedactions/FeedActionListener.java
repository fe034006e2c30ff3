/*
 * Callbacks for actions on a feed item, a comment or a user; each one receives the item, the
 * comment or the id acted on.
 */
package com.tencent.gamehelper.ui.moment.feedactions;

import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.ui.moment.model.CommentInfo;

public interface FeedActionListener {

    void onFeedLike(FeedItem item);

    void onStatusChange(long gameId, int gameType);

    void onFeedComment(FeedItem item);

    void onFeedShare(FeedItem item);

    void onFeedDelete(FeedItem item);

    void onFeedOpen(FeedItem item);

    void onUserClick(long userId);

    void onReplyComment(long commentId, CommentInfo comment);

    void onCommentDelete(long commentId, CommentInfo comment);

}
