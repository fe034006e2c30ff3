/*
 * Builds the spans placed in moment and comment text, wiring each to the context, parameters,
 * comment handler and feed item provider given at construction. Link spans go through attachTo.
 * Badge spans get one of two styles that are built once here and shared by every badge this
 * factory creates. VIP spans get the context through setContext. The provider lets spans read the
 * feed item when touched rather than when built.
 */
package com.tencent.gamehelper.ui.moment.common;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.ui.moment.CommentActionHandler;
import com.tencent.gamehelper.ui.moment.MomentParams;
import com.tencent.gamehelper.ui.moment.common.BadgeSpan.BadgeStyle;
import com.tencent.gamehelper.ui.moment.model.CommentInfo;
import com.tencent.gamehelper.ui.moment.model.UserRef;
import com.tencent.gamehelper.utils.DisplayUtils;

public class MomentSpanFactory {

    private MomentParams momentHelper;

    private CommentActionHandler momentListener;

    private FeedItemProvider itemProvider;

    private Context context;

    private final BadgeStyle mainStyle;

    private final BadgeStyle subStyle;

    public MomentSpanFactory(Context context,
                             MomentParams momentHelper,
                             CommentActionHandler momentListener,
                             FeedItemProvider itemProvider) {
        this.context = context;
        this.momentHelper = momentHelper;
        this.momentListener = momentListener;
        this.itemProvider = itemProvider;

        // Main badge style: no left margin and a 2 dp right margin. The crown icon is inset 2 dp
        // from the top and bottom of the text height, with 1 dp before the text.
        mainStyle = new BadgeStyle()
                .setFillColor(ContextCompat.getColor(context, R.color.white))
                .setTextColor(ContextCompat.getColor(context, R.color.c2))
                .setStrokeColor(ContextCompat.getColor(context, R.color.c2))
                .setCornerRadius(6)
                .setMarginLeft(0)
                .setMarginRight(DisplayUtils.dipToPx(context, 2))
                .setTextSize(context.getResources().getDimensionPixelSize(R.dimen.t7))
                .setIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.crown_normal))
                .setIconOffsetY(DisplayUtils.dipToPx(context, 2))
                .setIconSpacing(DisplayUtils.dipToPx(context, 1));


        // Same as mainStyle except for a 2 dp left margin. Each style decodes its own copy of the
        // crown bitmap.
        subStyle = new BadgeStyle()
                .setFillColor(ContextCompat.getColor(context, R.color.white))
                .setTextColor(ContextCompat.getColor(context, R.color.c2))
                .setStrokeColor(ContextCompat.getColor(context, R.color.c2))
                .setCornerRadius(6)
                .setMarginLeft(DisplayUtils.dipToPx(context, 2))
                .setMarginRight(DisplayUtils.dipToPx(context, 2))
                .setTextSize(context.getResources().getDimensionPixelSize(R.dimen.t7))
                .setIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.crown_normal))
                .setIconOffsetY(DisplayUtils.dipToPx(context, 2))
                .setIconSpacing(DisplayUtils.dipToPx(context, 1));
    }

    public LinkClickSpan newPlaceholderSpan() {
        FeedLinkSpan span = new FeedLinkSpan(3);
        attachTo(span);
        return span;
    }

    public LinkClickSpan newSpanFromInfo(UserRef info) {
        FeedLinkSpan span = new FeedLinkSpan(info.userId, null, info.jumpType, 1, 1);
        attachTo(span);
        return span;
    }

    public LinkClickSpan newSpanFromComment(CommentInfo info) {
        FeedLinkSpan span = new FeedLinkSpan(info.userId, info.name, info.jumpType, 1, 2);
        attachTo(span);
        return span;
    }

    public LinkClickSpan newSpanFromOwner(CommentInfo info) {
        // Links to the user being replied to, using the comment's reply fields instead of the
        // author's.
        FeedLinkSpan span = new FeedLinkSpan(info.replyUserId, info.replyName, info.replyJumpType, 1, 2);
        attachTo(span);
        return span;
    }

    public LinkClickSpan newSpanForType(CommentInfo info) {
        FeedLinkSpan span = new FeedLinkSpan(info, 2);
        attachTo(span);
        return span;
    }

    public BadgeClickSpan createFeedSpan(CommentInfo info, boolean isMain) {
        BadgeClickSpan span;
        if (isMain) {
            // Shared style object, so changing it through a setter would alter every badge made
            // with it.
            span = new BadgeClickSpan(mainStyle);
        } else {
            span = new BadgeClickSpan(subStyle);
        }
        span.init(momentHelper, itemProvider);
        return span;
    }

    public VipTagSpan createVipSpan(CommentInfo info, boolean isMain) {
        // isMain selects the commenter's badge text; otherwise the replied-to user's text is used.
        String vipText = isMain ? info.vBadge : info.replyVBadge;
        VipTagSpan span = new VipTagSpan(context, R.drawable.smoba_vip, 0, 0, vipText);
        span.setContext(context, itemProvider);
        return span;
    }

    /**
     * Every FeedLinkSpan from this factory passes through here before being returned.
     */
    private void attachTo(FeedLinkSpan span) {
        span.attach(context, momentHelper, momentListener, itemProvider);
    }

    /**
     * Supplies the current feed item on demand. BadgeClickSpan calls it on each release.
     */
    public interface FeedItemProvider {
        FeedItem getFeedItem();
    }
}
