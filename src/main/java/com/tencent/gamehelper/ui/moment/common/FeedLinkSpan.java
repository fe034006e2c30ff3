/*
 * Clickable span inside a feed item's text whose behaviour is picked by linkKind: kind 1 is tinted
 * by colorHex and reports a status change, kind 2 acts on a comment, and kind 3 calls
 * onFeedDelete. Any other kind draws dark and does nothing on click. The constructors only store
 * data, so attach must run before the span is drawn or touched, because updateDrawState needs the
 * context and the click paths use the callbacks and the feed holder. The touch layer calls
 * setPressed, which updateDrawState turns into a highlight, and onLongPress, which opens a popup
 * menu for comment spans.
 */
package com.tencent.gamehelper.ui.moment.common;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.text.ClipboardManager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import com.tencent.common.log.TLog;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.ui.main.ReportActivity;
import com.tencent.gamehelper.ui.moment.CommentActionHandler;
import com.tencent.gamehelper.ui.moment.MomentParams;
import com.tencent.gamehelper.ui.moment.model.CommentInfo;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.view.ChatActionPopup;

public class FeedLinkSpan extends LinkClickSpan {

    /**
     * Set by the touch layer through setPressed and read only in updateDrawState to pick the
     * background color.
     */
    private boolean pressed;

    /**
     * linkId and linkType are passed to onStatusChange on a kind 1 click, colorHex tints kind 1
     * text, and actionType picks which stat event that click reports.
     */
    private long linkId;
    private String colorHex;
    private int linkType;
    private int linkKind;
    private int actionType;

    /**
     * Only the comment constructor sets this, and the kind 2 long-press and click paths read it.
     */
    private CommentInfo comment;

    private Context context;
    private MomentParams feedCallbacks;
    private MomentSpanFactory.FeedItemProvider feedHolder;
    private CommentActionHandler feedProvider;

    /**
     * Kept so each popup button's listener can dismiss the menu it belongs to; every long press
     * that shows a menu replaces it.
     */
    private PopupWindow menuPopup;

    public FeedLinkSpan(int linkKind) {
        this.linkKind = linkKind;
    }

    public FeedLinkSpan(long linkId, String colorHex, int linkType, int linkKind, int actionType) {
        this.linkId = linkId;
        this.colorHex = colorHex;
        this.linkType = linkType;
        this.linkKind = linkKind;
        this.actionType = actionType;
    }

    public FeedLinkSpan(CommentInfo comment, int linkKind) {
        this.comment = comment;
        this.linkKind = linkKind;
    }

    /**
     * Must run before the span is drawn or touched: updateDrawState reads context for colors, and
     * onClick and onLongPress dereference the holder and the callbacks.
     */
    public void attach(Context context, MomentParams params, CommentActionHandler provider, MomentSpanFactory.FeedItemProvider holder) {
        this.context = context;
        this.feedCallbacks = params;
        this.feedProvider = provider;
        this.feedHolder = holder;
    }

    @Override
    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    @Override
    public void onLongPress(View widget, final Rect bound) {
        // Only comment spans (kind 2) get a menu, and only while the holder has a feed item.
        if (feedHolder.getFeedItem() != null && linkKind == 2) {

            // The feed owner long-pressing someone else's comment gets three actions. The
            // listeners, in order, open the commenter through onUserClick and report a stat, copy
            // the comment text, and ask the handler to delete the comment. Long-pressing one's own
            // comment matches neither branch and shows nothing.
            if (feedCallbacks.userId == feedHolder.getFeedItem().f_userId && feedCallbacks.userId != comment.userId) {
                int popupWidth = widget.getWidth();
                int popupHeight = widget.getHeight();
                int offsetX = popupWidth / 2;
                // Places the popup one widget height above the span's top edge, at half the
                // widget's width; a 400x120 widget with bound.top 300 gives offsets 200 and 180.
                int offsetY = bound.top - popupHeight;

                menuPopup = ChatActionPopup.showThreeActions(context, widget,
                        "拉黑",
                        "复制",
                        "删除",
                        offsetX, offsetY, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                feedCallbacks.sceneCallback.onUserClick(comment.userId);
                                menuPopup.dismiss();
                                GameStatReporter.reportEvent23411();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                                cmb.setText(comment.text + "");
                                menuPopup.dismiss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) { // 删除评论
                                // Checked again at tap time, since the holder may have no feed
                                // item by then.
                                if (feedHolder.getFeedItem() != null) {
                                    feedProvider.deleteComment(feedHolder.getFeedItem().f_feedId, comment);
                                }
                                menuPopup.dismiss();
                            }
                        });
            } else if (feedCallbacks.userId != feedHolder.getFeedItem().f_userId && feedCallbacks.userId != comment.userId) {
                int popupWidth = widget.getWidth();
                int popupHeight = widget.getHeight();
                int offsetX = popupWidth / 2;
                int offsetY = bound.top - popupHeight;

                menuPopup = ChatActionPopup.showSingleAction(context, widget,
                        offsetX, offsetY,
                        "举报", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ReportActivity.start(context, String.valueOf(comment.userId), 7, String.valueOf(comment.commentId));
                                menuPopup.dismiss();
                            }
                        });
            }
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {

        // Kind 1 uses the parsed colorHex when it is present and otherwise the same blue as kind
        // 3; every other kind draws in c_0e0e0e.
        if (linkKind == 1) {
            if (!TextUtils.isEmpty(colorHex)) {
                ds.setColor(StringUtils.parseColor(colorHex));
            } else {
                ds.setColor(ContextCompat.getColor(context, R.color.feed_text_blue));
            }
        } else if (linkKind == 3){
            ds.setColor(ContextCompat.getColor(context, R.color.feed_text_blue));
        } else {
            ds.setColor(ContextCompat.getColor(context, R.color.c_0e0e0e));
        }

        ds.setUnderlineText(false);
        // The background follows the pressed flag, so a redraw after setPressed shows or clears
        // the highlight.
        if (pressed) {
            ds.bgColor = ContextCompat.getColor(context, R.color.info_item_pressed);
        }else {
            ds.bgColor = ContextCompat.getColor(context, R.color.transparent);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while the holder has no feed item.
        final FeedItem feed = feedHolder.getFeedItem();
        if (feed == null) {
            return;
        }

        switch (linkKind) {
            case 1:
                feedCallbacks.sceneCallback.onStatusChange(linkId, linkType);

                // actionType 1 reports one stat event and every other value reports the other.
                if (actionType == 1) {
                        GameStatReporter.reportEvent23407();
                } else {
                    GameStatReporter.reportEvent23408();
                }
                break;
            case 2:
                // Errors from showing comment options are logged rather than thrown, so a failing
                // handler does not break the click.
                try {
                    feedProvider.showCommentOptions(feed.f_feedId, comment);
                } catch (Exception ex) {
                    TLog.printStackTrace(ex);
                }
                break;
            case 3:
                feedCallbacks.sceneCallback.onFeedDelete(feed);
                break;
        }
    }
}
