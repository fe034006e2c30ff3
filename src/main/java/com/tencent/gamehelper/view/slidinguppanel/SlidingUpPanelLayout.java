package com.tencent.gamehelper.view.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Two children: the main content, and a panel over its lower part that the user drags up to
 * cover the layout (expanded) or down to its collapsed height. While expanded, a drag down closes
 * the panel only when the panel's scrollable view (setScrollableView) is at its top.
 */
public class SlidingUpPanelLayout extends ViewGroup {
    private int panelHeight;
    private final int touchSlop;
    private View scrollableView;
    /** 0 = collapsed, 1 = expanded. */
    private float slideOffset;
    private float lastY;
    private float downY;
    private boolean dragging;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        panelHeight = (int) (68 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setScrollableView(View view) {
        scrollableView = view;
    }

    public void setPanelHeight(int height) {
        panelHeight = height;
        requestLayout();
    }

    public boolean isPanelExpanded() {
        return slideOffset >= 1f;
    }

    public void expandPanel() {
        setSlideOffset(1f);
    }

    public void collapsePanel() {
        setSlideOffset(0f);
    }

    private View getPanel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int slideRange() {
        return Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - panelHeight);
    }

    private void setSlideOffset(float offset) {
        slideOffset = Math.max(0f, Math.min(1f, offset));
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childHeight = i == 0 ? innerHeight - panelHeight : innerHeight;
            child.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, childHeight), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childTop = i == 0 ? top : top + (int) ((1f - slideOffset) * slideRange());
            child.layout(left, childTop, left + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
        }
    }

    private boolean inPanel(MotionEvent ev) {
        View panel = getPanel();
        return panel != null && ev.getY() >= panel.getTop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!inPanel(ev) || Math.abs(dy) < touchSlop) {
                    return false;
                }
                boolean listAtTop = scrollableView == null || !scrollableView.canScrollVertically(-1);
                if ((dy < 0 && !isPanelExpanded()) || (dy > 0 && listAtTop)) {
                    dragging = true;
                    lastY = ev.getY();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return inPanel(ev);
            case MotionEvent.ACTION_MOVE:
                if (slideRange() > 0) {
                    setSlideOffset(slideOffset - (ev.getY() - lastY) / slideRange());
                }
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging || Math.abs(ev.getY() - downY) >= touchSlop) {
                    setSlideOffset(slideOffset >= 0.5f ? 1f : 0f);
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
