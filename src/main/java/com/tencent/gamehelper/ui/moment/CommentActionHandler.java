/*
 * Decides what happens when a comment in a moment is tapped and hands the result to the scene
 * callback. A comment whose userId equals controller.userId gets a delete dialog anchored at the
 * bottom of the screen. Any other comment opens a SimpleInputComponent, and so does commentMoment,
 * which passes a null target. The input callback checks content and length limits read from
 * GlobalPreferences and asks params.buildReply for a CommentInfo. It then fills in text and links
 * and passes the comment to controller.sceneCallback.onReplyComment; deletions go to
 * onCommentDelete instead.
 */
package com.tencent.gamehelper.ui.moment;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.ui.moment.common.SimpleInputComponent;
import com.tencent.gamehelper.ui.moment.model.CommentInfo;
import com.tencent.gamehelper.utils.Callback;
import com.tencent.gamehelper.view.TGTToast;

public class CommentActionHandler {

    private Context context;
    private MomentParams controller;
    private ReplyDecorator params;

    public CommentActionHandler(Context context, MomentParams controller, ReplyDecorator params) {
        this.context = context;
        this.controller = controller;
        this.params = params;
    }

    /**
     * comment must be non-null, because its userId is compared with the viewer's id held in
     * controller.
     */
    public void showCommentOptions(final long momentId, final CommentInfo comment) {
        if (controller.userId == comment.userId) {
            showDeleteDialog(momentId, comment);
        } else {
            showCommentInput(momentId, comment);
        }
    }

    private void showDeleteDialog(final long momentId, final CommentInfo comment) {
        // The delete button calls deleteComment before dismissing, while cancel only dismisses.
        // The window is reshaped after setContentView so the dialog spans the full width at the
        // bottom.
        final Dialog dialog = new Dialog(context, R.style.loading_dialog);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.moment_delete:
                        deleteComment(momentId, comment);
                        dialog.dismiss();
                        break;
                    case R.id.moment_cancel:
                        dialog.dismiss();
                        break;
                }
            }
        };

        dialog.setContentView(R.layout.dialog_moment_comment_delete);
        dialog.findViewById(R.id.moment_delete).setOnClickListener(listener);
        dialog.findViewById(R.id.moment_cancel).setOnClickListener(listener);

        Window window = dialog.getWindow();
        // This local params is the window's layout attributes; it hides the ReplyDecorator field
        // of the same name inside this method.
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        dialog.show();
    }

    public void commentMoment(long momentId) {
        showCommentInput(momentId, null);
    }

    public void showCommentInput(final long momentId, final CommentInfo replyTo) {

        SimpleInputComponent component = new SimpleInputComponent(context);
        component.setCloseOnSend(true);
        component.setCallback(new Callback() {
            @Override
            public void callback(Object... args) {
                // args must hold at least three non-null entries. Index 1 is the text and index 2
                // the links, and both are stored on the new comment; index 0 is used only for the
                // length check below.
                String text = args[1].toString();
                String links = args[2].toString();

                if (TextUtils.isEmpty(text) && TextUtils.isEmpty(links)) {
                    TGTToast.showToast(context.getString(R.string.moment_input_tips));
                    return;
                }

                int limitMax = GlobalPreferences.getInstance().getInt("MOMENT_COMMENT_MAX_LIMIT_LENGTH");
                int limitMin = GlobalPreferences.getInstance().getInt("MOMENT_COMMENT_MIN_LIMIT_LENGTH");

                // The limits are applied to the length of args[0]. A max of 0 or less turns off
                // the upper check, and a min of 0 lets every length pass. E.g. with min 5, a
                // three-character entry shows the min-limit toast and sends nothing.
                int length = args[0].toString().length();
                if (limitMin >= 0 && length < limitMin) {
                    TGTToast.showToast(context.getString(R.string.moment_comment_min_limit, limitMin));
                    return;
                }
                if (limitMax > 0 && length > limitMax) {
                    TGTToast.showToast(context.getString(R.string.moment_comment_max_limit, limitMax));
                    return;
                }

                // If buildReply returns null, the entry is dropped silently, with no toast and no
                // request.
                CommentInfo info = params.buildReply(replyTo);
                if (info != null) {
                    info.text = text;
                    info.links = links;
                    submitComment(momentId, info);
                }
            }
        });

        if (replyTo != null) {
            component.setHint(context.getString(R.string.moment_reply_to, replyTo.name));
        }

        component.show();
    }

    public void deleteComment(final long momentId, final CommentInfo comment) {
        controller.sceneCallback.onCommentDelete(momentId, comment);
    }


    private void submitComment(long momentId, CommentInfo comment) {
        controller.sceneCallback.onReplyComment(momentId, comment);
    }


}
