/*
 * Renders a comment's sub-replies as one block of clickable styled text, and hides the view when
 * there are none. bindComment gets the reply list, decides whether a "more" link is needed, and
 * has the ReplyTextBuilder assemble the text. The builder calls back into itemCreator for each
 * span. The "more" and content spans carry updateListener, so an updated Comment coming back from
 * them is stored and the whole view is rebound. bindConfig should run before binding, because
 * every span is built with the current config.
 */
package com.tencent.gamehelper.ui.information.comment.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.model.Comment;
import com.tencent.gamehelper.ui.information.comment.CommentItemView;
import com.tencent.gamehelper.ui.information.comment.CommentParams;
import com.tencent.gamehelper.ui.information.comment.reply.CommentReplyItem;
import com.tencent.gamehelper.ui.information.comment.reply.ReplyItemCreator;
import com.tencent.gamehelper.ui.information.comment.reply.ReplyTextBuilder;
import com.tencent.gamehelper.ui.moment.common.DelayedLinkMovementMethod;
import com.tencent.gamehelper.ui.moment.common.LinkClickSpan;
import com.tencent.gamehelper.utils.InjectView;
import com.tencent.gamehelper.utils.ViewInjector;

public class CommentReplyView extends CommentBaseView<Comment>{

    private Context context;
    private CommentParams config;
    private ReplyTextBuilder textBuilder;
    private Comment comment;

    @InjectView(R.id.comment_reply)
    private TextView replyText;


    public CommentReplyView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public CommentReplyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView(){
        LayoutInflater.from(context).inflate(R.layout.comment_reply_view, this, true);
        ViewInjector.from(this).inject();
        // Field initializers run before the constructor body, so itemCreator is already assigned
        // when it is handed to the builder here.
        textBuilder = new ReplyTextBuilder(context, itemCreator);

    }

    private ReplyItemCreator itemCreator = new ReplyItemCreator() {
        @Override
        public LinkClickSpan createMoreSpan() {
            // The "more" span is built from the parent comment held by this view, not from a
            // sub-reply; each factory method passes its own int (3, 1 or 2) to CommentReplyItem.
            CommentReplyItem replyItem = new CommentReplyItem(context, comment, config, 3);
            replyItem.setCallback(updateListener);
            return replyItem;
        }

        @Override
        public LinkClickSpan createNameSpan(Comment c) {
            return new CommentReplyItem(context, c, config, 1);
        }

        @Override
        public LinkClickSpan createContentSpan(Comment c) {
            CommentReplyItem replyItem = new CommentReplyItem(context, c, config, 2);
            replyItem.setCallback(updateListener);
            // The parent comment's id is recorded as the source, so comment must be set before the
            // builder runs; bindComment assigns it first.
            replyItem.setSource(comment.f_commentId);
            return replyItem;
        }
    };

    private CommentItemView updateListener = new CommentItemView() {
        @Override
        public void onCommentUpdated(Comment comment) {
            if(comment != null) {
                CommentReplyView.this.comment = comment;
                bindComment(comment);
            }
        }
    };

    @Override
    void bindConfig(CommentParams params) {
        this.config = params;
    }

    public void bindComment(Comment c) {
        boolean visible = false;
        this.comment = c;
        if(c != null) {
            // subCommentList is reassigned on every bind from Comment.getSubCommentList,
            // overwriting whatever list the object held.
            c.subCommentList = Comment.getSubCommentList(c);
            if(c.subCommentList != null && c.subCommentList.size() > 0) {
                visible = true;
                // For example, 5 total replies with 3 shown gives true. An f_moreReply of 1 forces
                // the link even when the total does not exceed the shown count.
                boolean showMore = c.f_totalReplyNum > c.showReplyNum;
                if(c.f_moreReply == 1) {
                    showMore = true;
                }

                SpannableStringBuilder sb = textBuilder.build(c.subCommentList, showMore);
                replyText.setText(sb);
                // The movement method lets link spans receive taps; without it the spans render
                // but ignore clicks.
                replyText.setMovementMethod(new DelayedLinkMovementMethod());
                this.setVisibility(View.VISIBLE);
            }
        }

        // A null comment and an empty reply list both end here, clearing the old text so a reused
        // view shows no stale replies.
        if(!visible){
            replyText.setText("");
            this.setVisibility(View.GONE);
        }

    }
}
