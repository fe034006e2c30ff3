/*
 * Supplies the clickable spans that ReplyTextBuilder attaches to names, reply bodies and the more
 * link.
 */
package com.tencent.gamehelper.ui.information.comment.reply;

import com.tencent.gamehelper.model.Comment;
import com.tencent.gamehelper.ui.moment.common.LinkClickSpan;

public interface ReplyItemCreator {
    LinkClickSpan createMoreSpan();
    LinkClickSpan createNameSpan(Comment comment);
    LinkClickSpan createContentSpan(Comment comment);
}
