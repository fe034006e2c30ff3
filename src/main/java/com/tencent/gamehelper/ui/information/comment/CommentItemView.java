/*
 * Callback through which a row receives an updated comment to show.
 */
package com.tencent.gamehelper.ui.information.comment;

import com.tencent.gamehelper.model.Comment;

public interface CommentItemView {
    void onCommentUpdated(Comment comment);
}
