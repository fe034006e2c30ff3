/*
 * A clickable text span for one piece of a reply list, such as a user name, a reply body or the
 * more-replies link. Its type decides the colour it is drawn in and which callback in
 * CommentParams a tap reaches; the tap passes along the row callback given to setCallback. A long
 * press on a reply body written by someone else pops up a single report action.
 */
package com.tencent.gamehelper.ui.information.comment.reply;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.View;
import android.widget.PopupWindow;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.Comment;
import com.tencent.gamehelper.ui.information.comment.CommentItemView;
import com.tencent.gamehelper.ui.information.comment.CommentParams;
import com.tencent.gamehelper.ui.main.ReportActivity;
import com.tencent.gamehelper.ui.moment.common.LinkClickSpan;
import com.tencent.gamehelper.view.ChatActionPopup;

/**
 * 回复子项
 */

public class CommentReplyItem extends LinkClickSpan {

    private Comment comment;
    /**
     * 1 opens the user of the reply, 2 opens a reply to it, 3 shows more replies; 1 and 3 are drawn
     * blue.
     */
    private int type;
    /**
     * Set through setPressed; updateDrawState paints a highlight background while it is true.
     */
    private boolean pressed;
    private Context context;
    private CommentParams commentConfig;
    private PopupWindow popup;
    private CommentItemView callback;
    /**
     * Middle part of the report id built in onLongPress; it stays null unless setSource is called.
     */
    private String source;

    public CommentReplyItem(Context host, Comment comment, CommentParams config, int type) {
        this.comment = comment;
        this.type = type;
        this.context = host;
        this.commentConfig = config;
    }

    public void setCallback(CommentItemView callback) {
        this.callback = callback;
    }

    @Override
    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public void onLongPress(View anchor, Rect bounds) {
        if (type == 2 && comment != null) {
            AccountMgr.PlatformAccountInfo accountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
            // No popup appears for the reader's own reply. When no account info is available, the
            // action is still offered.
            if (accountInfo == null || !comment.f_userId.equals(accountInfo.userId)) {
                // The popup is placed at the anchor's horizontal centre, one anchor height above
                // the span's top: a 400 by 100 anchor with bounds.top 30 gives x 200 and y -70.
                int x = anchor.getWidth() / 2;
                int y = bounds.top - anchor.getHeight();
                popup = ChatActionPopup.showSingleAction(context, anchor, x, y, "举报",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The reported id joins infoId, source and the comment id with
                                // underscores; for example 12, "list" and "9" give "12_list_9".
                                ReportActivity.start(context, comment.f_userId, 5,
                                        commentConfig.infoId + "_" + source + "_" + comment.f_commentId);
                                popup.dismiss();
                            }
                        });
            }
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        Resources resources = context.getResources();
        if (type == 1 || type == 3) {
            ds.setColor(resources.getColor(R.color.feed_text_blue));
        } else {
            ds.setColor(resources.getColor(R.color.c_0e0e0e));
        }
        ds.setUnderlineText(false);
        if (pressed) {
            ds.bgColor = resources.getColor(R.color.info_item_pressed);
        } else {
            ds.bgColor = resources.getColor(R.color.transparent);
        }
    }

    @Override
    public void onClick(View widget) {
        // Types 1 and 3 go to commentConfig.callback and type 2 goes to actionListener, so the
        // params must have these set. Any other type does nothing on a tap.
        switch (type) {
            case 1: {
                commentConfig.callback.showReplyUser(comment);
                break;
            }
            case 2: {
                commentConfig.actionListener.onReplyRequest(comment, callback);
                break;
            }
            case 3: {
                commentConfig.callback.expandSubComments(comment, callback);
                break;
            }
        }
    }
}
