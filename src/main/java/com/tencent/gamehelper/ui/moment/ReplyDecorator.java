/*
 * Builds the comment object to post as a reply to the given comment.
 */
package com.tencent.gamehelper.ui.moment;

import com.tencent.gamehelper.ui.moment.model.CommentInfo;

/**
 * 构造回复对象
 */
public interface ReplyDecorator {

    CommentInfo buildReply(CommentInfo info);
}
