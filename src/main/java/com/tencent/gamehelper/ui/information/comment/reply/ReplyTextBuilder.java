/*
 * Turns a list of reply comments into one styled block of text for a single TextView. Each reply
 * becomes "name: content" or "name reply name: content", with clickable spans from the
 * ReplyItemCreator over the names and the content. Replies are divided by a shrunken blank line,
 * and an optional more link goes at the end. The label strings are read from resources once, in
 * the constructor.
 */
package com.tencent.gamehelper.ui.information.comment.reply;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.model.Comment;
import com.tencent.gamehelper.ui.moment.common.LinkClickSpan;

import java.util.List;

public class ReplyTextBuilder {
    private ReplyItemCreator factory;
    private Context context;
    private final String colonText;
    private final String replyText;
    private final String moreText;
    private final String dropUpText;

    public ReplyTextBuilder(Context host, ReplyItemCreator factory) {
        this.factory = factory;
        this.context = host;
        colonText = context.getString(R.string.feed_title_colon);
        replyText = context.getString(R.string.feed_title_reply);
        moreText = context.getString(R.string.look_more);
        dropUpText = context.getString(R.string.drop_up_comment);
    }

    /**
     * showLink adds the more link after the replies; with an empty list the result is just that
     * link, still preceded by a separator.
     */
    public SpannableStringBuilder build(List<Comment> list, boolean showLink) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(buildList(list));
        if (showLink) {
            builder.append(buildMoreLink());
        }
        return builder;
    }

    private SpannableStringBuilder buildList(List<Comment> list) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0; i < list.size(); i++) {
            Comment comment = list.get(i);
            // A separator goes in only once text exists, so the first reply has none before it.
            if (builder.length() > 0) {
                builder.append(buildSeparator());
            }
            SpannableStringBuilder commentBuilder = buildComment(comment);
            if (commentBuilder.length() > 0) {
                builder.append(commentBuilder);
            }
        }
        return builder;
    }

    public SpannableStringBuilder buildComment(Comment comment) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        boolean reply = comment != null && !TextUtils.isEmpty(comment.f_subReplyCommentId);
        // A null comment, or a reply whose target user id is zero or below, yields empty text,
        // which buildList then leaves out.
        if (comment == null || reply && comment.f_replyUserId <= 0) {
            return builder;
        }
        // 主评论 "name: content"; 两个人回复 "name reply replyName: content". With a
        // one-character colon, "Tom" plus content "hi" puts the name span on 0-3 and the content
        // span on 4-6.
        builder.append(comment.f_userName);
        builder.setSpan(factory.createNameSpan(comment), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (reply) {
            builder.append(replyText);
            int start = builder.length();
            builder.append(comment.f_replyNickName);
            // A fresh Comment carries only the replied-to user's role, user id, vest and jump
            // type, so the second name span acts on that user; its other fields keep their
            // defaults.
            Comment replyToShow = new Comment();
            replyToShow.f_roleId = comment.f_replyRoleId;
            replyToShow.f_userId = comment.f_replyUserId + "";
            replyToShow.f_vest = comment.f_replyVest;
            replyToShow.f_jumpType = comment.f_replyJumpType;
            builder.setSpan(factory.createNameSpan(replyToShow), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        builder.append(colonText);
        int start = builder.length();
        builder.append(comment.f_content);
        builder.setSpan(factory.createContentSpan(comment), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    private SpannableStringBuilder buildMoreLink() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(buildSeparator());
        int start = builder.length();
        int end = start + moreText.length();
        builder.append(moreText);
        LinkClickSpan moreSpan = factory.createMoreSpan();
        builder.setSpan(moreSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    private SpannableStringBuilder buildSeparator() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The two newlines are drawn at 0.22 of the text size, so 40 px text gives a gap line
        // about 8.8 px tall instead of a full blank line.
        final String newLine = "\n\n";
        int length = newLine.length();
        builder.append(newLine);
        RelativeSizeSpan separatorSpan = new RelativeSizeSpan(0.22f);
        builder.setSpan(separatorSpan, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
