/*
 * Badge span that reuses its parent's drawing and, on release, hands the current feed item to the
 * scene callback's onFeedLike.
 */
package com.tencent.gamehelper.ui.moment.common;

import android.graphics.Rect;
import android.view.View;

import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.ui.moment.MomentParams;
import com.tencent.gamehelper.ui.moment.common.BadgeSpan.BadgeStyle;
import com.tencent.gamehelper.ui.moment.common.MomentSpanFactory.FeedItemProvider;

public class BadgeClickSpan extends BadgeSpan {

    public BadgeClickSpan(BadgeStyle style) {
        super(style);
    }

    private MomentParams momentHelper;
    private FeedItemProvider itemProvider;

    /**
     * Must be called before any touch release, because onRelease dereferences both fields;
     * MomentSpanFactory calls it right after construction.
     */
    public void init(MomentParams momentHelper, FeedItemProvider itemProvider) {
        this.momentHelper = momentHelper;
        this.itemProvider = itemProvider;
    }

    @Override
    public void onRelease(View widget, Rect r) {
        FeedItem feedItem = itemProvider.getFeedItem();
        momentHelper.sceneCallback.onFeedLike(feedItem);
    }
}
