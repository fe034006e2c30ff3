/*
 * Container whose height follows the stored panel height and whose visibility is gated by lock and
 * collapse flags that callers set, for example when the soft keyboard takes the panel's place. A
 * locked panel refuses to become visible through setVisibility, though setShown(true) still shows
 * it. A collapsed panel hides itself at its next measure and is measured at zero size, and making
 * it visible clears the collapse.
 */
package com.tencent.gamehelper.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.gamehelper.utils.SoftKeyboardUtils;

/**
 * 高度随面板高度调整的容器
 *
 */
public class PanelLayout extends LinearLayout {
    private boolean collapsed = false;
    private boolean shown = true;
    private boolean locked = false; // lock it, so that panel can't be shown
    private boolean keyboardShowing = false;

    public PanelLayout(Context context) {
        this(context, null);
    }

    public PanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    private void initLayout() {
       // The two-argument and three-argument constructors call this, and the one-argument
       // constructor delegates to them, so every construction sets the height.
       fitToScreenHeight();
    }

    public void fitToScreenHeight() {
        // Skipped in the layout editor's preview.
        if (isInEditMode())
            return;

        final int panelHeight = SoftKeyboardUtils.getPanelHeight();
        // The height is 0 before the first layout, so a call at construction posts the change.
        // Posting defers it until the view has been queued on the UI thread, by when it can have
        // layout params from its parent.
        if (getHeight() != panelHeight) {
            post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams layoutParams = PanelLayout.this.getLayoutParams();
                    // Without params, it creates MATCH_PARENT width with the panel height.
                    if (layoutParams == null)
                        layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, panelHeight);
                    else {
                        layoutParams.height = panelHeight;
                    }
                    PanelLayout.this.setLayoutParams(layoutParams);
                }
            });
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Asking for VISIBLE clears collapse even when the lock then blocks the change. A call is
        // applied only if it changes the visibility, and a locked panel accepts only INVISIBLE or
        // GONE.
        if (visibility == View.VISIBLE)
            collapsed = false;

        //not lock, not same
        if (visibility != getVisibility() && (!locked || (visibility != View.VISIBLE)))
            super.setVisibility(visibility);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (collapsed) {
            // Collapse takes effect here: the panel goes GONE and is measured at exactly 0 × 0, so
            // its space is freed in this same pass.
            setVisibility(View.GONE);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setShown(boolean shown) {
        // true calls super directly, so it shows the panel even when locked; false only records
        // the flag.
        this.shown = shown;
        if (shown)
            super.setVisibility(View.VISIBLE);
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    public void setKeyboardShowing(boolean showing) {
        this.keyboardShowing = showing;
    }

    public boolean isKeyboardShowing() {
        return keyboardShowing;
    }

    /**
     * The soft keyboard came up in the panel's place: with collapse the panel hides at the next
     * measure.
     */
    public void onKeyboardShow(boolean collapse) {
        keyboardShowing = true;
        if (collapse) {
            setCollapsed(true);
        }
    }

    /**
     * The soft keyboard went away: with restore the panel stops being collapsed, so it can be shown
     * again (it stays hidden until made visible).
     */
    public void onKeyboardHide(boolean restore) {
        keyboardShowing = false;
        if (restore) {
            setCollapsed(false);
        }
    }
}
