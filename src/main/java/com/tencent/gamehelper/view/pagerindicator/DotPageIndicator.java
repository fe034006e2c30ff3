package com.tencent.gamehelper.view.pagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.gamehelper.ui.information.ItemTypeProvider;

/**
 * Base of the dot indicators under pagers: one mark per page in a centred row, the current page
 * marked. With an ItemTypeProvider adapter (looping banners) the marks follow its item count and
 * item types instead of the pager's pages. A tap left or right of the current mark moves the pager
 * one page that way.
 */
public abstract class DotPageIndicator extends View implements PageIndicator {
    protected ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    protected int currentPage;
    protected final float density;

    public DotPageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = getResources().getDisplayMetrics().density;
    }

    /** Width of one mark's slot, spacing included, in pixels. */
    protected abstract float slotWidth();

    /** Height of the marks in pixels. */
    protected abstract float markHeight();

    /** Draws the mark of item index inside the slot starting at left. */
    protected abstract void drawMark(Canvas canvas, int index, boolean selected, float left, float top);

    @Override
    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager == viewPager) {
            return;
        }
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        if (viewPager != null) {
            if (viewPager.getAdapter() == null) {
                throw new IllegalStateException("ViewPager does not have adapter instance.");
            }
            viewPager.addOnPageChangeListener(this);
            currentPage = viewPager.getCurrentItem();
        }
        requestLayout();
        invalidate();
    }

    public void setViewPager(ViewPager viewPager, int initialPosition) {
        setViewPager(viewPager);
        setCurrentItem(initialPosition);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    public void notifyDataSetChanged() {
        if (viewPager != null) {
            currentPage = viewPager.getCurrentItem();
        }
        requestLayout();
        invalidate();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /** Number of marks: the adapter's item count for item-type adapters, else its page count. */
    public int getPageCount() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter instanceof ItemTypeProvider) {
            return ((ItemTypeProvider) adapter).getItemCount();
        }
        return adapter.getCount();
    }

    /** Mark index of a pager page. */
    public int getRealPosition(int page) {
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (adapter instanceof ItemTypeProvider) {
            return adapter.getCount() > 0 ? ((ItemTypeProvider) adapter).getItemViewType(page) : 0;
        }
        return page;
    }

    private float rowLeft(int count) {
        int inner = getWidth() - getPaddingLeft() - getPaddingRight();
        return getPaddingLeft() + (inner - count * slotWidth()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count <= 0) {
            return;
        }
        int selected = getRealPosition(currentPage);
        float left = rowLeft(count);
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - markHeight()) / 2f;
        for (int i = 0; i < count; i++) {
            drawMark(canvas, i, i == selected, left + i * slotWidth(), top);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + getPageCount() * slotWidth());
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + markHeight());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (viewPager == null || getPageCount() == 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int count = getPageCount();
            float selectedLeft = rowLeft(count) + getRealPosition(currentPage) * slotWidth();
            float x = event.getX();
            int pages = viewPager.getAdapter().getCount();
            if (x < selectedLeft && currentPage > 0) {
                viewPager.setCurrentItem(currentPage - 1);
                return true;
            }
            if (x > selectedLeft + slotWidth() && currentPage < pages - 1) {
                viewPager.setCurrentItem(currentPage + 1);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public ViewPager.OnPageChangeListener pageListener() {
        return listener;
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }
}
