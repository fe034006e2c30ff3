package com.tencent.gamehelper.feedback;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Vertical wheel picker: shows visibleItems rows of its adapter around the current item, follows
 * drags and flings (FlingScrollController) and settles on the nearest row, which becomes the
 * current item. The listener hears of each change of the current item.
 */
public class WheelView extends LinearLayout implements FlingScrollController.ScrollCallback {

    public interface OnItemSelectedListener {
        /** oldItem: the item selected before; newItem: the item selected now. */
        void onItemSelected(WheelView wheelView, int oldItem, int newItem);
    }

    private static final Object PLACEHOLDER = new Object();

    private ListViewAdapter adapter;
    private int currentItem;
    private int visibleItems = 5;
    private int itemHeight;
    private int scrollingOffset;
    private Drawable foreground;
    private GradientDrawable topShadow;
    private GradientDrawable bottomShadow;
    private OnItemSelectedListener listener;
    private final FlingScrollController scrollController;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildItems();
        }

        @Override
        public void onInvalidated() {
            rebuildItems();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
        scrollController = new FlingScrollController(context, this);
    }

    public void setViewAdapter(ListViewAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerObserver(observer);
        }
        rebuildItems();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        rebuildItems();
    }

    public void setWheelBackground(int resource) {
        setBackgroundResource(resource);
    }

    public void setWheelForeground(int resource) {
        foreground = getContext().getResources().getDrawable(resource);
        invalidate();
    }

    public void setShadowColor(int start, int middle, int end) {
        int[] colors = new int[]{start, middle, end};
        topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        index = Math.max(0, Math.min(count - 1, index));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            scrollingOffset = 0;
            rebuildItems();
            if (listener != null) {
                listener.onItemSelected(this, old, currentItem);
            }
        }
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    /** Rows for the items from half the visible count above the current item to half below. */
    private void rebuildItems() {
        removeAllViews();
        int half = visibleItems / 2;
        for (int i = currentItem - half - 1; i <= currentItem + half + 1; i++) {
            View view = null;
            if (i >= 0 && i < getItemsCount()) {
                view = adapter.getView(i, null, this);
            }
            if (view == null) {
                view = new View(getContext());
                view.setTag(PLACEHOLDER);
                view.setMinimumHeight(itemHeight);
            }
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (itemHeight == 0) {
            for (int i = 0; i < getChildCount() && itemHeight == 0; i++) {
                itemHeight = getChildAt(i).getMeasuredHeight();
            }
            if (itemHeight > 0) {
                // Rows past either end were built before the row height was known.
                for (int i = 0; i < getChildCount(); i++) {
                    if (getChildAt(i).getTag() == PLACEHOLDER) {
                        getChildAt(i).setMinimumHeight(itemHeight);
                    }
                }
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
        if (itemHeight > 0) {
            setMeasuredDimension(getMeasuredWidth(), itemHeight * visibleItems);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The current item's row (the one after half the visible count plus one) is centred; the
        // scroll offset moves all rows.
        int shift = visibleItems * itemHeight / 2 - itemHeight / 2 - (visibleItems / 2 + 1) * itemHeight + scrollingOffset;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(shift);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int center = getHeight() / 2;
        if (foreground != null && itemHeight > 0) {
            foreground.setBounds(0, center - itemHeight / 2, getWidth(), center + itemHeight / 2);
            foreground.draw(canvas);
        }
        if (topShadow != null && itemHeight > 0) {
            int shadowHeight = itemHeight * (visibleItems / 2);
            topShadow.setBounds(0, 0, getWidth(), shadowHeight);
            topShadow.draw(canvas);
            bottomShadow.setBounds(0, getHeight() - shadowHeight, getWidth(), getHeight());
            bottomShadow.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        return scrollController.handleTouchEvent(event);
    }

    @Override
    public void onScrolled(int dy) {
        if (itemHeight == 0) {
            return;
        }
        scrollingOffset += dy;
        int steps = scrollingOffset / itemHeight;
        int target = currentItem - steps;
        int count = getItemsCount();
        if (target < 0) {
            target = 0;
            scrollingOffset = Math.min(scrollingOffset, currentItem * itemHeight);
        } else if (target >= count) {
            target = count - 1;
            scrollingOffset = Math.max(scrollingOffset, (currentItem - count + 1) * itemHeight);
        }
        if (target != currentItem) {
            scrollingOffset -= (currentItem - target) * itemHeight;
            int old = currentItem;
            currentItem = target;
            rebuildItems();
            if (listener != null) {
                listener.onItemSelected(this, old, currentItem);
            }
        }
        requestLayout();
    }

    @Override
    public void onFlingEnd() {
        if (Math.abs(scrollingOffset) > itemHeight / 2 && itemHeight > 0) {
            int toNext = scrollingOffset > 0 ? itemHeight - scrollingOffset : -itemHeight - scrollingOffset;
            scrollController.smoothScrollBy(toNext, 0);
        } else if (scrollingOffset != 0) {
            scrollController.smoothScrollBy(-scrollingOffset, 0);
        }
    }

    @Override
    public void onScrollStart() {
    }

    @Override
    public void onScrollStop() {
        if (scrollingOffset != 0) {
            scrollingOffset = 0;
            requestLayout();
        }
    }
}
