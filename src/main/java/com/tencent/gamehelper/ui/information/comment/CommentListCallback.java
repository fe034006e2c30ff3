package com.tencent.gamehelper.ui.information.comment;

import com.tencent.gamehelper.model.Comment;

/**
 * 评论点击回调
 */

public interface CommentListCallback {
    /**
     * Actions on comments; a CommentItemView argument is the row to notify and may be null.
     */
    void onDelete(Comment comment);
    void onRemoveReply(Comment comment);

    void onLike(Comment comment, CommentItemView callback);
    void onUnlike(Comment comment);

    void onReport(Comment comment, CommentItemView callback);
    void onCancelReport(Comment comment, CommentItemView callback);
}
