/*
 * Callbacks a comment row uses to ask for a reply or an action menu.
 */
package com.tencent.gamehelper.ui.information.comment;

import android.view.View;

import com.tencent.gamehelper.model.Comment;

public interface CommentActionListener {
    void onReplyRequest(Comment comment, CommentItemView callback);
    void onActionMenuRequest(View itemView, Comment comment);
}
