/*
 * Draws the body of a comment message: a reply line with the sender's nickname followed by the
 * comment text, the message title and a thumbnail image. It needs no CommentParams, so bindConfig
 * does nothing.
 */
package com.tencent.gamehelper.ui.information.comment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.ui.information.comment.CommentMsg;
import com.tencent.gamehelper.ui.information.comment.CommentParams;
import com.tencent.gamehelper.utils.InjectView;
import com.tencent.gamehelper.utils.ViewInjector;

/**
 * 评论消息内容
 */
public class CommentMsgContentView extends CommentBaseView<CommentMsg> {
    private Context context;

    @InjectView(R.id.reply_content)
    private TextView replyContentText;

    @InjectView(R.id.thumbnail)
    private ImageView thumbnailView;

    @InjectView(R.id.summary)
    private TextView summaryText;

    public CommentMsgContentView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public CommentMsgContentView(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater.from(context).inflate(R.layout.message_content_view,
                this, true);
        ViewInjector.from(this).inject();
    }

    @Override
    public void bindConfig(CommentParams config) {

    }

    public void bindMsg(CommentMsg msg) {
        // The comment_reply string resource receives f_nickname as its format argument, and the
        // content is appended after it in the same TextView.
        replyContentText.setText(context.getString(R.string.comment_reply, msg.f_nickname));
        replyContentText.append(msg.f_content);

        summaryText.setText(msg.f_title);

        // Universal Image Loader fetches the thumbnail URL and sets it on the view when it
        // arrives, so this call returns before the image shows.
        ImageLoader.getInstance().displayImage(msg.f_thumbnail, thumbnailView);
    }
}
