/*
 * Child views are looked up by id in bindConfig, so it must run after this layout has its children
 * and before bindComment. bindComment fans the comment out to all three children and keeps it for
 * the click handlers. A tap requests a reply with updateListener, and an updated comment passed to
 * that listener rebinds the whole row.
 */
package com.tencent.gamehelper.ui.information.comment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.model.Comment;
import com.tencent.gamehelper.ui.information.comment.CommentItemView;
import com.tencent.gamehelper.ui.information.comment.CommentParams;

/**
 * Comment row made of title, content and reply child views. It forwards clicks and long clicks to
 * config.actionListener.
 */
public class CommentViewItem extends LinearLayout implements View.OnClickListener, View.OnLongClickListener{

    private CommentTitleView titleView;
    private CommentContentView contentView;
    private CommentReplyView replyView;

    private CommentParams config;
    private Comment comment;

    private CommentItemView updateListener = new CommentItemView() {
        @Override
        public void onCommentUpdated(Comment comment) {
            if(comment != null) {
                CommentViewItem.this.comment = comment;
                bindComment(comment);
            }
        }
    };

    public CommentViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * findViewById only finds the children once they are attached to this layout; each child gets
     * the same params object.
     */
    public void bindConfig(CommentParams params){
        this.config = params;
        titleView = (CommentTitleView) findViewById(R.id.comment_title_view);
        contentView = (CommentContentView) findViewById(R.id.comment_content_view);
        replyView = (CommentReplyView) findViewById(R.id.comment_reply_view);

        titleView.bindConfig(params);
        contentView.bindConfig(params);
        replyView.bindConfig(params);

        this.setOnClickListener(this);
        this.setOnLongClickListener(this);
    }

    public void bindComment(Comment c){
        titleView.bindComment(c);
        contentView.bindComment(c);
        replyView.bindComment(c);
        // The comment is stored after the children are bound, and both click handlers pass this
        // stored value on.
        this.comment = c;
    }

    @Override
    public void onClick(View v) {
        if(config.actionListener != null){
            config.actionListener.onReplyRequest(this.comment, updateListener);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if(config.actionListener != null){
            config.actionListener.onActionMenuRequest(v, comment);
        }
        // Returning true consumes the long press, so no ordinary click, and no reply request,
        // follows it.
        return true;
    }
}
