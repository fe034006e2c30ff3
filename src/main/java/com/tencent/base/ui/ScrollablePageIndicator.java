/*
 * A horizontally scrolling tab strip that follows a ViewPager's selection. A selection arrives
 * through onPageSelected or setCurrentItem. It marks the matching child of the inner tab layout
 * selected, reports every tab's state to the tab-state listener, and scrolls the strip to centre
 * that tab. Each scroll is posted as a single pending Runnable that replaces any earlier one, is
 * removed on detach and is posted again on reattach. Scroll changes track whether the last tab has
 * come into view and report it to a visibility listener after a 100 ms delay. The other pager
 * callbacks pass through to an optional listener.
 */
package com.tencent.base.ui;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.tencent.common.collection.MainThreadHandler;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.ViewUtils;

public class ScrollablePageIndicator extends HorizontalScrollView implements PageIndicator {

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Holds one child view per tab; the click listener expects each child's tag to be its Integer
     * page index.
     */
    private IcsLinearLayout tabLayout;
    /**
     * The centring scroll not yet run, or null; it is kept across detach so onAttachedToWindow can
     * post it again.
     */
    private Runnable pendingScroll;

    private int currentPosition;

    private OnTabStateListener tabStateListener;

    // 滚动到达末尾判断
    private Rect tempRectA = new Rect();
    /**
     * Both rects are reused on every scroll event instead of being allocated each time.
     */
    private Rect tempRectB = new Rect();
    /**
     * Whether the last tab counted as visible at the last scroll check; it starts false.
     */
    private boolean lastVisible;

    private OnVisibilityChangeListener visibilityListener;
    private OnTabReselectedListener tabReselectedListener;

    public ScrollablePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScrollablePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setHorizontalScrollBarEnabled(false);

        // Turning off clipping lets tab children draw beyond the strip's bounds.
        tabLayout = new IcsLinearLayout(context, R.attr.vpiTabPageIndicatorStyle);
        tabLayout.setClipChildren(false);
        tabLayout.setClipToPadding(false);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        addView(tabLayout, lp);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only an exact width stretches the strip to fill the viewport; otherwise tabs keep their
        // natural width and can scroll.
        boolean lockedExpanded = View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.EXACTLY;
        setFillViewport(lockedExpanded);

        final int oldWidth = getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int newWidth = getMeasuredWidth();

        // A width change moves tab positions, so the selected tab of a bound ViewPager is scrolled
        // back to the centre.
        if (lockedExpanded && oldWidth != newWidth && viewPager != null) {
            // Recenter the tab display if we're at a new (scrollable) size.
            setCurrentItem(currentPosition);
        }
    }

    private void scrollToTab(int tabIndex) {
        // Tab 0 always scrolls back to the start of the strip.
        if (tabIndex == 0) {
            if (pendingScroll != null) {
                // Cancels any pending centring so it cannot override the scroll back to the start.
                removeCallbacks(pendingScroll);
                pendingScroll = null;
            }
            smoothScrollTo(0, 0);
            return;
        }

        final View tabView = tabLayout.getChildAt(tabIndex);
        if (pendingScroll != null) {
            // Only the newest request survives; an earlier scroll that has not run is cancelled.
            removeCallbacks(pendingScroll);
        }
        pendingScroll = new Runnable() {
            @Override
            public void run() {
                // Evaluated when the Runnable runs, after layout, not when it is posted. The left
                // edge minus half the spare width centres the tab: a 100 px tab at left 500 in a
                // 300 px strip scrolls to 500 - (300 - 100) / 2 = 400.
                final int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
                smoothScrollTo(scrollPos, 0);
                pendingScroll = null;
            }
        };
        post(pendingScroll);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (pendingScroll != null) {
            // Posts again a scroll that detachment removed from the queue but did not clear.
            post(pendingScroll);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (pendingScroll != null) {
            removeCallbacks(pendingScroll);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Updates the strip before forwarding the selection to the optional listener.
        setCurrentItem(position);
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    public void setCurrentItem(int position) {
        setCurrentItem(position, true);
    }

    public void setCurrentItem(int position, boolean scrollToTab) {
        // A ViewPager must be bound before any selection; onMeasure selects only once one is.
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }

        currentPosition = position;
        viewPager.setCurrentItem(position);

        final int tabCount = tabLayout.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            final View child = tabLayout.getChildAt(i);
            final boolean isSelected = (i == position);
            child.setSelected(isSelected);
            // Called for every tab, not only the changed ones, so the listener can restyle each
            // tab in one pass.
            tabStateListener.onTabStateChanged(child, isSelected);
            if (isSelected) {
                scrollToTab(position);
            }
        }

        refreshTabs(position);
    }

    private static final CharSequence EMPTY_TEXT = "";

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            ViewUtils.setInterceptTouch(this, false);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void refreshTabs(int position) {
        int count = tabLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            tabLayout.getChildAt(i);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (tabLayout == null || tabLayout.getChildCount() == 0) {
            return;
        }

        // Compares the last tab's on-screen left edge with this view's right edge.
        final View lastChild = tabLayout.getChildAt(tabLayout.getChildCount() - 1);
        final boolean hasGlobalRect = lastChild.getGlobalVisibleRect(tempRectA, null);
        getGlobalVisibleRect(tempRectB, null);
        int offset = DisplayUtils.dipToPx(getContext(), 20);
        // 20dp偏移量，避免误判断
        final boolean visible = hasGlobalRect && (tempRectA.left + offset <= tempRectB.right);
        // Only changes are reported. Each change cancels any queued report and queues a new one
        // 100 ms later, so rapid flips settle on the value of lastVisible at the moment the
        // checker runs.
        if (lastVisible != visible) {
            lastVisible = visible;
            MainThreadHandler handler = MainThreadHandler.getInstance();
            handler.removeCallbacks(visibilityChecker);
            handler.postDelayed(visibilityChecker, 100L);
        }
    }

    private Runnable visibilityChecker = new Runnable() {
        @Override
        public void run() {
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChanged(ScrollablePageIndicator.this, lastVisible);
            }
        }
    };

    public interface OnVisibilityChangeListener {
        void onVisibilityChanged(ScrollablePageIndicator indicator, boolean visible);
    }

    public interface OnTabStateListener {
        void onTabStateChanged(View child, boolean isSelected);
    }

    public interface OnTabReselectedListener {
        void onReselected(int cursor);
    }

    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final int oldPosition = viewPager.getCurrentItem();
            // The tab's tag must be an Integer page index; the pager jumps there without
            // animation.
            final int newPosition = (Integer) view.getTag();
            viewPager.setCurrentItem(newPosition, false);
            // Tapping the tab that is already current is reported as a reselect.
            if (oldPosition == newPosition && tabReselectedListener != null) {
                tabReselectedListener.onReselected(newPosition);
            }
        }
    };
}
