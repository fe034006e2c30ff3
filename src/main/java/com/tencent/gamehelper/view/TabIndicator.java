package com.tencent.gamehelper.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.gamehelper.view.pagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of equal-width tabs, one per data item, each inflated from a caller's layout and filled by
 * its TabBinder. Follows a bound pager; tapping a tab selects its page.
 */
public class TabIndicator<T> extends LinearLayout implements PageIndicator {

    public interface TabBinder {
        void onBindTab(View view, int index, Object data, boolean isSelect);
    }

    private int tabLayoutId;
    private TabBinder binder;
    private final List<T> tabs = new ArrayList<>();
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int selectedIndex;

    public TabIndicator(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public TabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabLayout(int layoutId, TabBinder binder) {
        this.tabLayoutId = layoutId;
        this.binder = binder;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setTabs(List<T> data) {
        tabs.clear();
        if (data != null) {
            tabs.addAll(data);
        }
        removeAllViews();
        for (int i = 0; i < tabs.size(); i++) {
            View tab = LayoutInflater.from(getContext()).inflate(tabLayoutId, this, false);
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(index);
                    } else {
                        onPageSelected(index);
                    }
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        if (selectedIndex >= tabs.size()) {
            selectedIndex = 0;
        }
        bindTabs();
    }

    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        selectedIndex = viewPager.getCurrentItem();
        bindTabs();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    private void bindTabs() {
        if (binder == null) {
            return;
        }
        for (int i = 0; i < getChildCount() && i < tabs.size(); i++) {
            binder.onBindTab(getChildAt(i), i, tabs.get(i), i == selectedIndex);
        }
    }

    @Override
    public ViewPager.OnPageChangeListener pageListener() {
        return listener;
    }

    @Override
    public void onPageSelected(int position) {
        selectedIndex = position;
        bindTabs();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }
}
