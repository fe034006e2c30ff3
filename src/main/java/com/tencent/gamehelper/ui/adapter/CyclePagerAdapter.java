/*
 * Wraps another PagerAdapter so a ViewPager can scroll through it without end. Whenever the inner
 * adapter has more than one page, a very large page count is reported, and each position is folded
 * back to an inner position with a modulo before it is passed on. Item types and counts for
 * ItemTypeProvider are worked out from the same inner count.
 */
package com.tencent.gamehelper.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.gamehelper.ui.information.ItemTypeProvider;

public class CyclePagerAdapter extends PagerAdapter implements ItemTypeProvider{
    private PagerAdapter adapter;

    /**
     * 支持循环播放功能，默认不开启
     */
    private boolean loopEnabled = false;

    /**
     * 设置是否支持循环播放
     */
    public void setLoopEnabled(boolean enabled) {
        loopEnabled = enabled;
    }

    /**
     * 是否支持循环播放
     */
    public boolean isLoopEnabled() {
        return loopEnabled;
    }

    public CyclePagerAdapter(PagerAdapter pa) {
        if (pa == null) {
            throw new IllegalArgumentException("adapter can not be null");
        }
        adapter = pa;
    }

    /**
     * 由viewpager的position，换算成对应的实际位置
     */
    public int wrapPosition(int position) {
        final int count = adapter.getCount();
        if (count == 0) {
            return 0;
        }
        // E.g. with 3 inner pages, pager position 999999 maps to 0 and 1000000 maps to 1; with 0
        // inner pages every position maps to 0.
        return position % count;
    }

    @Override
    public int getItemViewType(int position) {
        // With looping on and exactly 4 inner pages, types alternate 0, 1, 0, 1 and getItemCount
        // reports 2.
        if (loopEnabled && adapter.getCount() == 4)
            return position % 2;

        return wrapPosition(position);
    }

    @Override
    public int getItemCount() {
        if (loopEnabled && adapter.getCount() == 4)
            return 2;

        return adapter.getCount();
    }

    @Override
    public int getCount() {
        // With 0 or 1 inner pages the count is passed through unchanged, so a single page does not
        // scroll.
        if (adapter.getCount() <= 1) {
            return adapter.getCount();
        }
        // Any inner count above 1 is reported as one million pages, so the user in practice never
        // reaches an end.
        return 1000000;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return adapter.isViewFromObject(view, o);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        adapter.destroyItem(container, wrapPosition(position), object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return adapter.instantiateItem(container, wrapPosition(position));
    }


}
