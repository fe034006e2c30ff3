/*
 * Actions the comment list hands to its host: delete, paging, expanding replies, likes and opening
 * a user. Row-level actions pass the row back for updates.
 */
package com.tencent.gamehelper.ui.information.comment;

import com.tencent.gamehelper.model.Comment;

/**
 * 评论点击回调
 */

public interface CommentListCallback {
    void deleteComment(Comment comment, CommentItemView callback);
    void loadMoreComments(Comment lastComment);

    void expandSubComments(Comment comment, CommentItemView callback);
    void toggleLike(Comment comment, CommentItemView callback);

    void showCommentUser(Comment comment);
    void showReplyUser(Comment comment);
}
