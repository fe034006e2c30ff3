/*
 * A ListView that draws a floating section header over the top of the list. The header is never
 * added as a child. onMeasure measures it, onLayout places it at the top and calls
 * configureHeaderView, and dispatchDraw paints it after the rows. The adapter must also implement
 * PinnedHeaderAdapter. For each position it decides whether the header is hidden, fixed, or being
 * pushed up, and it fills in the header's content with a given alpha.
 */
package com.raltara.ui.view.listview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedHeaderListView extends ListView {
    /**
     * getPinnedHeaderState returns one of the three constants below for a list position;
     * configurePinnedHeader binds the header view for that position with an alpha from 0 to 255.
     */
    public static interface PinnedHeaderAdapter {
        public static final int PINNED_HEADER_GONE = 0;
        public static final int PINNED_HEADER_VISIBLE = 1;
        public static final int PINNED_HEADER_PUSHED_UP = 2;

        int getPinnedHeaderState(int position);
        void configurePinnedHeader(View header, int position, int alpha);
    }

    private View pinnedHeaderView;
    private PinnedHeaderAdapter pinnedAdapter;
    private int pinnedHeaderWidth;
    private int pinnedHeaderHeight;
    /**
     * configureHeaderView sets this flag and dispatchDraw reads it; it keeps its last value when
     * the pushed-up case finds no child.
     */
    private boolean pinnedHeaderVisible;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    //设置固定头部view，供外部调用
    public void setPinnedHeaderView(View view) {
        pinnedHeaderView = view;
        if (pinnedHeaderView != null) {
            // Once a header is set, the fading edge length is set to 0, and requestLayout makes
            // onMeasure and onLayout size and place the new header.
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    //adapter强制转化为PinnedHeaderAdapter
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Throws ClassCastException if the adapter does not implement PinnedHeaderAdapter; a null
        // adapter passes the cast, but configureHeaderView would then throw on it.
        pinnedAdapter = (PinnedHeaderAdapter) adapter;
    }

    //给出控件大小
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (pinnedHeaderView != null) {
            // The header is measured with the list's own specs, so it can be as wide and tall as
            // the list allows.
            measureChild(pinnedHeaderView, widthMeasureSpec, heightMeasureSpec);
            pinnedHeaderWidth = pinnedHeaderView.getMeasuredWidth();
            pinnedHeaderHeight = pinnedHeaderView.getMeasuredHeight();
        }
    }

    //调整控件大小
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        //设置头部view的布局参数
        if (pinnedHeaderView != null) {
            pinnedHeaderView.layout(0, 0, pinnedHeaderWidth, pinnedHeaderHeight);
            // This method is public, so it can also be called whenever the first visible position
            // changes, not only on layout.
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    public void configureHeaderView(int position) {
        if (pinnedHeaderView == null) {
            return;
        }

        //获得sectioned的状态
        //得到设置头部view的状态（gone，visible,pushedUp）
        int state = pinnedAdapter.getPinnedHeaderState(position);
        // A state outside the three constants matches no case and leaves pinnedHeaderVisible
        // unchanged.
        switch (state) {
            case PinnedHeaderAdapter.PINNED_HEADER_GONE: {
                pinnedHeaderVisible = false;
                break;
            }

            case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE: {
                pinnedAdapter.configurePinnedHeader(pinnedHeaderView, position, 255);
                // The header is laid out again only when an earlier pushed-up pass moved it away
                // from the top.
                if (pinnedHeaderView.getTop() != 0) {
                    pinnedHeaderView.layout(0, 0, pinnedHeaderWidth, pinnedHeaderHeight);
                }
                pinnedHeaderVisible = true;
                break;
            }

            case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP: {
                //根据第一个子view的底部位置计算头部的偏移和透明度
                View firstView = getChildAt(0);
                // With no children, nothing is configured and the header keeps its previous
                // visibility.
                if (firstView != null) {
                    int bottom = firstView.getBottom();
                    int itemHeight = firstView.getHeight();
                    int headerHeight = pinnedHeaderView.getHeight();
                    int y;
                    int alpha;
                    // Example: a headerHeight of 40 and a first-row bottom of 30 give y = -10 and
                    // alpha = 255 * 30 / 40 = 191, so the header shifts up 10 pixels and fades. At
                    // a bottom of 0 the alpha is 0, and a bottom of 40 or more keeps the header at
                    // the top, fully opaque.
                    if (bottom < headerHeight) {
                        y = (bottom - headerHeight);
                        alpha = 255 * (headerHeight + y) / headerHeight;
                    } else {
                        y = 0;
                        alpha = 255;
                    }
                    pinnedAdapter.configurePinnedHeader(pinnedHeaderView, position, alpha);
                    // Skips the layout call when the header already sits at offset y.
                    if (pinnedHeaderView.getTop() != y) {
                        pinnedHeaderView.layout(0, y, pinnedHeaderWidth, pinnedHeaderHeight + y);
                    }
                    pinnedHeaderVisible = true;
                }
                break;
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedHeaderVisible) {
            // Drawn after super.dispatchDraw so it covers the rows, using the same drawing time as
            // the children.
            drawChild(canvas, pinnedHeaderView, getDrawingTime());
        }
    }
}
