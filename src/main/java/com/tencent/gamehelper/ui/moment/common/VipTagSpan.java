/*
 * Clickable VIP icon span that opens a tips popup with its badge text when a touch on it is
 * released.
 */
package com.tencent.gamehelper.ui.moment.common;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.tencent.gamehelper.ui.personhomepage.view.VipTipsPopup;

public class VipTagSpan extends ClickablePopup {

    private Context context;

    private String vipText;

    public VipTagSpan(Context context, int drawableResource, int blankWidth, int blankHeight, String vipText) {
        super(context, drawableResource, blankWidth, blankHeight);
        this.vipText = vipText;
    }

    /**
     * Must be called before any release, because onRelease builds the popup with this context.
     */
    public void setContext(Context context, MomentSpanFactory.FeedItemProvider provider) {
        this.context = context;
    }

    @Override
    public void onRelease(View widget, Rect r) {
        VipTipsPopup popup = new VipTipsPopup(context, vipText);
        int x = r.left;
        // Negative distance from the touched line's bottom to the widget's bottom. For example,
        // height 300 and r.bottom 120 give -180.
        int y = - (widget.getHeight() - r.bottom);
        popup.showAtPosition(widget, x, y);
    }

}
