package com.tencent.gamehelper.ui.personhomepage.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager of role cards where the cards beside the current one show smaller. Page views are
 * registered with addPageView/addScaleView (scaled while they move) or addSingleView (never
 * scaled); single mode shows one card that does not page. Subclasses may cap a jump through
 * clampPosition.
 */
public class HomePageCycleViewPager extends HomePageBaseViewPager {
    private static final float SIDE_SCALE = 0.9f;

    private final List<View> scaleViews = new ArrayList<>();
    private int pageMode;
    private int offsetStart;
    private int leftOffset;
    private int scaleCount = 1;
    private boolean singleMode;
    private boolean decorEnabled = true;
    private boolean autoCenter;
    private int centerItem;

    public HomePageCycleViewPager(Context context) {
        this(context, null);
    }

    public HomePageCycleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipToPadding(false);
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                float scale = 1f;
                if (!singleMode && decorEnabled && scaleViews.contains(page)) {
                    float distance = Math.min(1f, Math.abs(position - (float) getPaddingLeft() / Math.max(1, getMeasuredWidth())));
                    scale = 1f - (1f - SIDE_SCALE) * distance;
                }
                page.setScaleX(scale);
                page.setScaleY(scale);
            }
        });
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // with auto-centre on, a swipe settles back on the page the code set last
                if (autoCenter && state == SCROLL_STATE_IDLE && getCurrentItem() != centerItem) {
                    HomePageCycleViewPager.super.setCurrentItem(centerItem, true);
                }
            }
        });
    }

    public void setPageMode(int mode) {
        pageMode = mode;
    }

    public int getPageMode() {
        return pageMode;
    }

    public void setOffsetStart(int offset) {
        offsetStart = offset;
    }

    public void setPagerAdapter(PagerAdapter adapter) {
        scaleViews.clear();
        setAdapter(adapter);
    }

    public int getCurrentPosition() {
        return getCurrentItem();
    }

    /**
     * The page a jump to p really goes to; p itself here.
     */
    public int clampPosition(int p) {
        return p;
    }

    @Override
    public void setCurrentItem(int item) {
        centerItem = clampPosition(item);
        super.setCurrentItem(centerItem);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        centerItem = clampPosition(item);
        super.setCurrentItem(centerItem, smoothScroll);
    }

    public void setCurrentItemNoAnim(int item) {
        centerItem = item;
        super.setCurrentItem(item, false);
    }

    public void setSingleMode(boolean single) {
        singleMode = single;
    }

    /**
     * How many cards show at once (1 to 3); the pages take that share of the width.
     */
    public void setScaleCount(int count) {
        scaleCount = Math.max(1, count);
    }

    public int getScaleCount() {
        return scaleCount;
    }

    /**
     * Room kept on both sides, where the neighbouring cards show.
     */
    public void setPagerPadding(int padding) {
        setPadding(padding + leftOffset, getPaddingTop(), padding, getPaddingBottom());
    }

    public void setLeftOffset(int left) {
        setPadding(getPaddingLeft() - leftOffset + left, getPaddingTop(), getPaddingRight(), getPaddingBottom());
        leftOffset = left;
    }

    public void setDecorEnabled(boolean enabled) {
        decorEnabled = enabled;
    }

    public void setAutoCenter(boolean center) {
        autoCenter = center;
    }

    public void addScaleView(View view) {
        if (view != null && !scaleViews.contains(view)) {
            scaleViews.add(view);
        }
    }

    public void addPageView(View view) {
        addScaleView(view);
    }

    public void addSingleView(View view) {
        scaleViews.remove(view);
    }
}
