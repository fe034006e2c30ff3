package com.tencent.gamehelper.view.pagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Scrollable row of text tabs, one per page title of the bound pager. The selected tab is shown
 * larger and in the accent colour and is scrolled into view; tapping a tab selects its page. An
 * IconProvider adapter (or showTabRedPoint) puts an icon right of a tab's title.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {
    private static final int SELECTED_COLOR = 0xFFF0B73F;
    private static final int NORMAL_COLOR = 0xFF555555;

    protected final LinearLayout tabLayout;
    protected ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int selectedIndex;
    private int normalTextSize;
    private int selectedTextSize;
    private int tabStyleAttr;
    private final SparseIntArray redPoints = new SparseIntArray();

    private final OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            int index = (Integer) view.getTag();
            if (viewPager != null) {
                viewPager.setCurrentItem(index);
            }
            setCurrentItem(index);
        }
    };

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        float scaled = getResources().getDisplayMetrics().scaledDensity;
        normalTextSize = (int) (15 * scaled);
        selectedTextSize = (int) (17 * scaled);
    }

    @Override
    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager == viewPager) {
            notifyDataSetChanged();
            return;
        }
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        selectedIndex = viewPager.getCurrentItem();
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /** Text sizes in pixels of unselected and selected tabs. */
    public void setTabTextSizes(int normalTextSize, int selectedTextSize) {
        this.normalTextSize = normalTextSize;
        this.selectedTextSize = selectedTextSize;
        updateTabs();
    }

    /** Style attribute the tab text views are built with; takes effect at the next rebuild. */
    public void setTabStyle(int styleAttr) {
        this.tabStyleAttr = styleAttr;
    }

    /** Shows (resId != 0) or removes (0) an icon right of the title of tab position. */
    public void showTabRedPoint(int position, int resId) {
        redPoints.put(position, resId);
        updateTabs();
    }

    /** Rebuilds the tabs from the pager's adapter. */
    public void notifyDataSetChanged() {
        tabLayout.removeAllViews();
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext(), null, tabStyleAttr);
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(pad, 0, pad, 0);
            tab.setTag(i);
            tab.setOnClickListener(tabClickListener);
            tabLayout.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        if (selectedIndex >= count) {
            selectedIndex = Math.max(0, count - 1);
        }
        setCurrentItem(selectedIndex);
        requestLayout();
    }

    public int getTabCount() {
        return tabLayout.getChildCount();
    }

    public TextView getTab(int position) {
        return (TextView) tabLayout.getChildAt(position);
    }

    public int getCurrentItem() {
        return selectedIndex;
    }

    public void setCurrentItem(int position) {
        selectedIndex = position;
        updateTabs();
        final View selected = tabLayout.getChildAt(position);
        if (selected != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0);
                }
            });
        }
    }

    private void updateTabs() {
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            TextView tab = (TextView) tabLayout.getChildAt(i);
            boolean selected = i == selectedIndex;
            tab.setSelected(selected);
            tab.setTextColor(selected ? SELECTED_COLOR : NORMAL_COLOR);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, selected ? selectedTextSize : normalTextSize);
            int icon = redPoints.get(i, 0);
            if (icon == 0 && adapter instanceof IconProvider) {
                icon = ((IconProvider) adapter).getIconResId(i);
            }
            tab.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
        }
    }

    @Override
    public ViewPager.OnPageChangeListener pageListener() {
        return listener;
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }
}
