/*
 * ExpandableListView that draws a header view from a PinnedHeaderAdapter over its top edge, bound
 * to the group of the first visible row. On each scroll, refreshHeader rebinds the header and,
 * when the next group's row reaches it, shifts it up so that row pushes it out. This list
 * measures, lays out and draws the header although it is not a child. Touches over the header are
 * consumed here: they either click a clickable child of the header or toggle the group. The list
 * is always its own scroll listener; it forwards events to any listener a caller sets and enables
 * an attached SwipeRefreshLayout only when the list is at its top.
 */
package com.tencent.gamehelper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * 可折叠并且Header固定在顶部的ExpandableListView
 *
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    public interface PinnedHeaderAdapter {
        /**
         * header布局
         *
         * @return header view
         */
        View getHeaderView();

        /**
         * header更新数据
         *
         * @param headerView
         * @param isExpanded
         * @param groupPos
         */
        void updateHeader(View headerView, boolean isExpanded, int groupPos);
    }

    /**
     * Measured header size; 0 until the first measure with a header. configureHeader doesn't cache
     * a bind while either value is 1 or less.
     */
    private int mHeaderWidth;
    private int mHeaderHeight;
    private PinnedHeaderAdapter mHeaderAdapter;
    private View mHeaderView;
    /**
     * Set when the press began on the header; a group is toggled only in that case.
     */
    private boolean isTouchOnHeader = false;
    /**
     * Subclasses can clear this so that taps on the header away from its clickable children do
     * nothing.
     */
    protected boolean groupToggleEnabled = true;
    /**
     * Group and expanded state of the last cached bind; null forces the next configureHeader call
     * to rebind.
     */
    private Boolean mLastExpanded = null;
    private Integer mLastGroupPos = null;

    private OnScrollListener mOnScrollListener;
    /**
     * The clickable child of the header under the press, or the header itself.
     */
    private View pressedView;
    /**
     * When set, it is enabled only while the list is at its top; see onScrollStateChanged.
     */
    private SwipeRefreshLayout refreshLayout = null;

    public PinnedHeaderExpandableListView(Context context) {
        super(context);
        initView();
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        setFadingEdgeLength(0);
        // Registering goes through the override below, which leaves no outside listener.
        setOnScrollListener(this);
    }

    public void setRefreshLayout(SwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    /**
     * 设置滚动监听
     */
    @Override
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        // Passing this list clears the outside listener, and any other value, null included,
        // replaces it. super always gets this list, so header updates keep running.
        if (onScrollListener != this) {
            mOnScrollListener = onScrollListener;
        } else {
            mOnScrollListener = null;
        }
        super.setOnScrollListener(this);
    }

    /**
     * 设置适配器
     */
    public void setHeaderAdapter(PinnedHeaderAdapter adapter) {
        mHeaderAdapter = adapter;
        if (adapter == null) {
            mHeaderView = null;
            mHeaderHeight = 0;
            mHeaderWidth = 0;
            return;
        }
        // The header is bound at once to the first visible row's group; that bind isn't cached
        // while the sizes are still 0, so the next scroll binds again.
        mHeaderView = adapter.getHeaderView();

        int groupPos = getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
        configureHeader(groupPos);

        requestLayout();
        postInvalidate();
    }

    /**
     * 测量header view
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // Measured with the list's own specs, so the header can be as wide and tall as the
            // list allows.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderWidth = mHeaderView.getMeasuredWidth();
            mHeaderHeight = mHeaderView.getMeasuredHeight();
            Log.w("xxxx"," onMeasure mHeaderWidth = " + mHeaderWidth + ",mHeaderHeight = " + mHeaderHeight);
        }
    }

    /**
     * 子view完成布局
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            // Keeps the top that refreshHeader last gave it, which is negative while the header is
            // being pushed out.
            int top = mHeaderView.getTop();
            mHeaderView.layout(0, top, mHeaderWidth, top + mHeaderHeight);
        }
    }

    /**
     * 绘画view tree
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderView != null) {
            // Drawn after the rows so that it covers them.
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }

    /**
     * 处理触摸
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();
        // The row under the point, beneath the header; its group is the one toggled.
        final int itemPos = pointToPosition(x, y);
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            isTouchOnHeader = false;
            pressedView = null;
        }

        // Every event whose y falls within the header's current bounds is consumed and never
        // reaches the rows.
        if (mHeaderView != null && y >= mHeaderView.getTop() && y <= mHeaderView.getBottom()) {
            int action = ev.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                pressedView = findTouchedView(mHeaderView, x, y);
                isTouchOnHeader = true;
            } else if (action == MotionEvent.ACTION_UP) {
                View upView = findTouchedView(mHeaderView, x, y);
                // When the press and the release land on the same clickable view, that view is
                // clicked and the header area redrawn. Otherwise the row's group is toggled, but
                // only if the press began on the header.
                if (upView == pressedView && pressedView.isClickable()) {
                    // 处理切换select、switch，分段选择框功能
                    pressedView.performClick();
                    invalidate(new Rect(0, 0, mHeaderWidth, mHeaderHeight));
                } else if (groupToggleEnabled) {
                    // 折叠、展开
                    int groupPos = getPackedPositionGroup(getExpandableListPosition(itemPos));
                    if (groupPos != INVALID_POSITION && isTouchOnHeader) {
                        if (isGroupExpanded(groupPos)) {
                            collapseGroup(groupPos);
                        } else {
                            expandGroup(groupPos);
                        }
                    }
                }
                isTouchOnHeader = false;
            }
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Looks one level deep: it returns the highest-indexed clickable direct child containing the
     * point, or the header itself when none does. The point is moved into the header's coordinates
     * by subtracting the header's left and top.
     */
    private View findTouchedView(View view, int x, int y) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            View innerView = null;
            final int childCount = group.getChildCount();
            final boolean customOrder = isChildrenDrawingOrderEnabled();
            for (int i = childCount - 1; i >= 0; i--) {
                int childIndex = customOrder ? getChildDrawingOrder(childCount, i) : i;
                innerView = group.getChildAt(childIndex);
                if (isPointInView(innerView, x - view.getLeft(), y - view.getTop())) {
                    break;
                }
                innerView = null;
            }
            if (innerView != null) {
                view = innerView;
            }
        }
        return view;
    }

    private boolean isPointInView(View view, int x, int y) {
        // Non-clickable views never match, and points on the edges count as inside.
        return view.isClickable() && y >= view.getTop() && y <= view.getBottom() && x >= view.getLeft() && x <= view.getRight();
    }

    /**
     * 重置Header
     */
    public void resetHeader() {
        // Clearing the cache makes refreshHeader rebind even when the group and state are
        // unchanged.
        mLastExpanded = null;
        mLastGroupPos = null;
        refreshHeader();
        invalidate(new Rect(0, 0, mHeaderWidth, mHeaderHeight));
    }

    /**
     * 数据更新
     */
    public void configureHeader(int groupPos) {
        // A negative groupPos, such as INVALID_POSITION, is ignored.
        if (mHeaderAdapter == null || groupPos < 0) {
            return;
        }
        boolean isExpanded = false;
        try {
            // If this call throws, the header is bound as collapsed.
            isExpanded = isGroupExpanded(groupPos);
        } catch (Exception e) {
        }
        // Returns early when the group and expanded state match the last cached bind.
        if (mLastExpanded != null && mLastGroupPos != null && mLastExpanded.booleanValue() == isExpanded && groupPos == mLastGroupPos.intValue()) {
            return;
        }
        mHeaderAdapter.updateHeader(mHeaderView, isExpanded, groupPos);

        // Caches only after the header has been measured, so binds made before the first measure
        // are repeated on later scrolls.
        if (mHeaderWidth > 1 && mHeaderHeight > 1) {//预防未做测量
            mLastExpanded = isExpanded;
            mLastGroupPos = groupPos;
            // Measured for the rebound texts: a bind in the list's layout pass comes after its measure, and the header's
            // layout would keep the old texts' sizes (the unbound name 0 wide, the count drawn on the name).
            mHeaderView.measure(MeasureSpec.makeMeasureSpec(mHeaderWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mHeaderHeight, MeasureSpec.EXACTLY));
        }

    }

    /**
     * 刷新Header
     */
    protected void refreshHeader() {
        if (mHeaderView == null) {
            return;
        }

        // This is the flat position of the first visible row; the next line turns it into that
        // row's group index.
        int firstVisibleGroupPos = getFirstVisiblePosition();
        int firstVisibleGroupType = getPackedPositionGroup(getExpandableListPosition(firstVisibleGroupPos));
        int nextGroupType = getPackedPositionGroup(getExpandableListPosition(firstVisibleGroupPos + 1));

        Log.d("PinnedHeaderExpandableListView", "refreshHeader firstVisibleGroupPos=" + firstVisibleGroupType);

        configureHeader(firstVisibleGroupType);

        // When the row after the first visible one belongs to the following group, that row is
        // child 1. For example, with a header 60 tall and that row's top at 40, delta is 20 and
        // the header is laid out from -20 to 40. Once that row's top is below 60, the header stays
        // at 0.
        if (nextGroupType == firstVisibleGroupType + 1) {//是视图上新的一组,旧的header逐渐消失一部分
            View nextGroupBottomChildView = getChildAt(1);
            if (nextGroupBottomChildView == null) {
                Log.w("PinnedHeaderExpandableListView", "Warning : refreshHeader getChildAt(1)=null");
                return;
            }
            if (nextGroupBottomChildView.getTop() <= mHeaderHeight) {//遮盖
                int delta = mHeaderHeight - nextGroupBottomChildView.getTop();
                mHeaderView.layout(0, -delta, mHeaderWidth, mHeaderHeight - delta);
            } else {
                mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
            }
        } else {
            mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
        if (refreshLayout != null) {
            // Refresh is allowed only when rows exist, position 0 is first and its top sits at or
            // below the top padding. This is checked when the scroll state changes, not on every
            // scroll step.
            if (getChildCount() > 0 && getFirstVisiblePosition() == 0 && (getChildAt(0).getTop() >= getPaddingTop()) ) {
                refreshLayout.setEnabled(true);
            } else {
                refreshLayout.setEnabled(false);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // No header work is done on an empty list, but the outside listener still gets every call.
        if (totalItemCount > 0) {
            refreshHeader();
        }
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
