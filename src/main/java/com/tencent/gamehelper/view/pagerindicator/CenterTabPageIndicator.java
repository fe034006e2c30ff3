/*
 * Horizontally scrolling tab bar bound to a ViewPager, with the selected tab restyled and scrolled
 * toward the left edge. setupLayout rebuilds the view tree (a vertical LinearLayout holding a
 * RelativeLayout with the tab strip and an underline below it), and populateTabs fills the strip
 * with one TabView per adapter page. Tab clicks move the pager; the pager's onPageSelected calls
 * selectTab, which sets text color and size on every tab and posts a smooth scroll. Styling comes
 * from readAttributes, run in the constructor and in setTabStyle. setViewPager must run before
 * selectTab, which throws without a bound pager.
 */
package com.tencent.gamehelper.view.pagerindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gamehelper.AppAttr;
import com.tencent.gamehelper.codol.R;

public class CenterTabPageIndicator extends HorizontalScrollView implements PageIndicator {
    /**
     * Substituted for null page titles.
     */
    private static final CharSequence emptyTitle = "";
    /**
     * -1 marks an unset value; readAttributes falls back from the selected to the unselected value
     * when the selected one reads -1.
     */
    private float selectedTextSize = -1, unselectedTextSize = -1;
    private int selectedTextColor = -1, unselectedTextColor = -1;
    /**
     * bottomSpacing is used three ways: as a negative bottom margin in onLayout, as the filler
     * height in each TabView, and as space left undrawn in onDraw.
     */
    private int underlineHeight = -1, underlineColor = -1, dividerWidth = -1, bottomSpacing = -1;
    private int backgroundColor = -1;
    /**
     * tabStyle is passed as the default style attribute to TabView and TabStrip; layoutHeight
     * comes from the XML layout_height and becomes the tab strip's height.
     */
    private int tabStyle, layoutHeight;
    private OnTabReselectedListener tabReselectedListener;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private TabStrip tabStrip;
    /**
     * Holds at most one pending scroll: each scrollToTab replaces it, attach reposts it and detach
     * removes it.
     */
    private Runnable scrollRunnable;
    private Paint paint;
    /**
     * Width cap for each tab, set in onMeasure; -1 disables the cap.
     */
    private int maxTabWidth;
    /**
     * Last selected position, reapplied after width changes and clamped when tabs are rebuilt.
     */
    private int selectedTab;
    private View underline;
    private RelativeLayout indicatorContainer;


    /**
     * Moves the pager to the clicked tab; the reselect callback fires only when that tab was
     * already current.
     */
    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v != null && v instanceof TabView) {
                TabView tabView = (TabView) v;
                int oldSelectedTab = viewPager.getCurrentItem();
                int newSelectedTab = tabView.getTabIndex();
                viewPager.setCurrentItem(newSelectedTab);
                if (oldSelectedTab == newSelectedTab && tabReselectedListener != null) {
                    tabReselectedListener.onTabReselected(newSelectedTab);
                }
            }
        }
    };
    /**
     * Order matters: index 1 (layout_height) is what the constructor reads.
     */
    int styleableAttrs[] = new int[]{
            android.R.attr.layout_width,
            android.R.attr.layout_height,
    };

    public CenterTabPageIndicator(Context context) {
        this(context, null);
    }

    public CenterTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, styleableAttrs);
        // getLayoutDimension also accepts MATCH_PARENT or WRAP_CONTENT values; without the
        // attribute the strip fills its parent's height.
        layoutHeight = a.getLayoutDimension(1, ViewGroup.LayoutParams.MATCH_PARENT);
        a.recycle();

        TypedArray a1 = context.obtainStyledAttributes(attrs, AppAttr.StyleableAttrs.centerTabPageIndicator);
        // readAttributes recycles a1, and it must precede setupLayout because the underline uses
        // underlineHeight and underlineColor.
        readAttributes(a1);


        setupLayout();

        paint = new Paint();
        paint.setStrokeWidth(0);
    }

    /**
     * Shifts the view down over the bottom spacing with a negative bottom margin.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        ViewGroup.MarginLayoutParams lp;
        lp = ViewGroup.MarginLayoutParams.class.cast(getLayoutParams());
        // The negative margin lets the bottom spacing overlap whatever sits below; an unset
        // bottomSpacing of -1 yields a margin of 1 pixel. The parent's layout params must be
        // MarginLayoutParams or the cast throws.
        lp.bottomMargin = (-bottomSpacing);
        this.setLayoutParams(lp);
    }

    /**
     * Draw the background of the toolbar view. And notice the toolbar view will
     * AUTO follow all of the tabs.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int WIDTH = this.getWidth();
        int borderRight;
        int paddingLeft;

        // The last tab's right edge marks how far the tab content extends.
        View viewLastChild = tabStrip.getChildAt(tabStrip.getChildCount() - 1);

        paddingLeft = 0;
        if (viewLastChild != null) {
            borderRight = viewLastChild.getRight();
        } else {
            borderRight = 0;
        }

        int leftDraw = paddingLeft;
        // Example: a view width of 720 with tabs ending at 1000 draws to 1000 so scrolled-in
        // content keeps its background; tabs ending at 500 draw to 720.
        int rightDraw = borderRight < WIDTH ? WIDTH : borderRight;
        int topDraw = 0;
        int bottomDraw = this.getHeight();

        paint.setColor(backgroundColor);
        paint.setStrokeWidth(0);
        // Example: height 100, bottomSpacing 6 and underlineHeight 2 give a bottom of 92, leaving
        // the underline and spacing area undrawn.
        canvas.drawRect(leftDraw, topDraw, rightDraw, bottomDraw - bottomSpacing - underlineHeight, paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fill the available space if we are in EXACTLY MODE.
        boolean mustFillViewport = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY;
        setFillViewport(mustFillViewport);

        final int tabCount = tabStrip.getChildCount();
        // The cap applies only with more than one tab and a bounded width. Example: a width of
        // 1080 gives 432 per tab for three or more tabs and 540 for two.
        if ((tabCount > 1) && ((MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY)
                || (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST))) {
            if (tabCount > 2) {
                maxTabWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.4f);
            } else {
                maxTabWidth = MeasureSpec.getSize(widthMeasureSpec) / 2;
            }
        } else {
            maxTabWidth = -1;
        }

        // Read before super.onMeasure so a width change can be detected.
        final int oldWidth = getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int newWidth = getMeasuredWidth();

        // Re-select the current tab after the width changed.
        if (mustFillViewport && oldWidth != newWidth) {
            // Reapplies the selection so the selected tab is scrolled into place again for the new
            // width.
            selectTab(selectedTab);
        }
    }

    /**
     * Posts the scroll so the child's left edge is read after layout, and cancels any earlier
     * pending scroll. Example: a tab at left 600 scrolls to 500, leaving 100 px before it;
     * smoothScrollTo clamps out-of-range targets.
     */
    private void scrollToTab(final int position)
    {
        final View child = tabStrip.getChildAt(position);
        if (scrollRunnable != null) {
            removeCallbacks(scrollRunnable);
        }
        this.scrollRunnable = new Runnable() {
            @Override public void run() {
                int scrollTo = child.getLeft() - 100;
                smoothScrollTo(scrollTo, 0);
                scrollRunnable = null;
            }
        };
        post(this.scrollRunnable);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reposts a scroll that onDetachedFromWindow removed before it could run.
        if (scrollRunnable != null) {
            post(this.scrollRunnable);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.scrollRunnable != null) {
            removeCallbacks(this.scrollRunnable);
        }
    }


    /**
     * One tab: a text view on top, then a filler view of bottomSpacing height, stacked vertically.
     */
    private class TabView extends LinearLayout {
        private int tabIndex;

        public TabView(Context context) {
            super(context, null, tabStyle);
            this.setOrientation(LinearLayout.VERTICAL);
            // Starts selected; selectTab overwrites this for every tab.
            this.setSelected(true);
            TextView textView = new TextView(context);
            LinearLayout.LayoutParams lp_tv = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // addTab finds the text by this id, while selectTab takes child 0; both reach the same
            // view because it is added first.
            textView.setId(R.id.tab_indicator_text_id);
            textView.setGravity(Gravity.CENTER);
            this.addView(textView, lp_tv);

            // Fill the blank.
            View view = new View(context);
            LinearLayout.LayoutParams lp_view = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, bottomSpacing);
            this.addView(view, lp_view);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Re-measure if we went beyond our maximum size.
            if ((maxTabWidth > 0) && (getMeasuredWidth() > maxTabWidth)) {
                super.onMeasure(MeasureSpec.makeMeasureSpec(maxTabWidth,
                        MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        }

        public int getTabIndex() {
            return tabIndex;
        }
    }


    /**
     * left and right are compound drawable resource ids, where 0 means none; weight 1 lets tabs
     * share spare width when the viewport is filled.
     */
    private void addTab(int index, CharSequence text, int left, int right) {
        TabView tabView = new TabView(getContext());
        tabView.tabIndex = index;
        tabView.setFocusable(true);
        tabView.setOnClickListener(tabClickListener);
        TextView textView = (TextView) tabView
                .findViewById(R.id.tab_indicator_text_id);
        textView.setText(text == null ? emptyTitle : text);
        textView.setSingleLine();
        textView.setCompoundDrawablesWithIntrinsicBounds(left, 0, right, 0);
        tabStrip.addView(tabView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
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
        // Styling happens before forwarding, so the outer listener sees the tabs already updated.
        selectTab(position);
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Rebinding the same pager does nothing; call populateTabs directly to pick up adapter
        // changes.
        if (viewPager != view) {
            if (viewPager != null) {
                // Clear us from the old pager.
                viewPager.setOnPageChangeListener(null);
            }

            final android.support.v4.view.PagerAdapter adapter = view.getAdapter();
            if (adapter == null) {
                // The pager needs an adapter set before it is bound here.
                throw new IllegalStateException("ViewPager does not have adapter instance.");
            }

            viewPager = view;
            view.setOnPageChangeListener(this);
            populateTabs();
        }
    }

    public void populateTabs() {
        // Runs before the null check, so the view tree is rebuilt even when no pager is bound.
        setupLayout();

        if (viewPager == null || tabStrip == null) {
            return;
        }

        tabStrip.removeAllViews();

        android.support.v4.view.PagerAdapter adapter = viewPager.getAdapter();
        IconProvider iconProvider = null;
        com.tencent.gamehelper.view.pagerindicator.PagerIndicatorColorProvider colorProvider = null;
        if (adapter instanceof com.tencent.gamehelper.view.pagerindicator.PagerIndicatorColorProvider) {
            colorProvider = (com.tencent.gamehelper.view.pagerindicator.PagerIndicatorColorProvider) adapter;
        }
        if (adapter instanceof IconProvider) {
            iconProvider = (IconProvider) adapter;
        }

        if (adapter != null) {
            final int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                CharSequence title = adapter.getPageTitle(i);
                if (title == null) {
                    title = emptyTitle;
                }
                int left = 0;
                int right = 0;
                if (colorProvider != null) {
                    // The provider's value is passed as the left compound drawable resource id.
                    left = colorProvider.getIndicatorColor(i);
                }
                if (iconProvider != null) {
                    right = iconProvider.getIconResId(i);
                }
                addTab(i, title, left, right);
            }
            // Keeps the selection in range when pages were removed. Example: selectedTab 4 with 3
            // pages becomes 2.
            if (selectedTab >= count) {
                selectedTab = count - 1;
            }
            selectTab(selectedTab);
            requestLayout();
        }

    }

    /**
     * Requires a bound pager; restyles every tab but scrolls only to the selected one.
     */
    public void selectTab(int position) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        final int oldSelected = selectedTab;
        selectedTab = position;
        viewPager.setCurrentItem(position);

        final int tabCount = tabStrip.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            View child = tabStrip.getChildAt(i);
            boolean isSelected = (i == position);
            child.setSelected(isSelected);
            ViewGroup ll = (ViewGroup) child;
            // Relies on TabView adding its text view as the first child.
            TextView textView = (TextView) ll.getChildAt(0);

            if (isSelected) {
                scrollToTab(position);
                textView.setTextColor(selectedTextColor);
                // Pixel units because getDimension already returns pixels.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
            } else {
                textView.setTextColor(unselectedTextColor);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, unselectedTextSize);
            }
        }
    }

    /**
     * The style is used as a default style attribute for reading, then the layout and tabs are
     * rebuilt so the new values apply.
     */
    public void setTabStyle(int style) {
        tabStyle = style;
        TypedArray a = getContext().obtainStyledAttributes(null,
                AppAttr.StyleableAttrs.centerTabPageIndicator,
                style,
                0);
        this.readAttributes(a);
        setupLayout();
        populateTabs();
    }

    /**
     * Removes every existing child, tab strip included, so tabs must be re-added through
     * populateTabs.
     */
    private void setupLayout() {
        this.removeAllViews();

        final Context context = getContext();

        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        final LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        this.addView(ll, lp);

        indicatorContainer = new RelativeLayout(context);
        ViewGroup.LayoutParams lp_containner = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll.addView(indicatorContainer, lp_containner);

        RelativeLayout.LayoutParams lp_underline = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, underlineHeight);
        underline = new View(context);
        // Refers to the tab strip's id, assigned further down; RelativeLayout resolves rules
        // during layout, so the order in which the views are added does not matter.
        lp_underline.addRule(RelativeLayout.BELOW, R.id.tab_indicator_layout_id);
        underline.setBackgroundColor(underlineColor);
        indicatorContainer.addView(underline, lp_underline);
        underline.setLayoutParams(lp_underline);
        tabStrip = new TabStrip(context, tabStyle);
        ViewGroup.LayoutParams tabStripLp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, layoutHeight);
        tabStrip.setId(R.id.tab_indicator_layout_id);
        indicatorContainer.addView(tabStrip,tabStripLp);
        this.setHorizontalScrollBarEnabled(false);
    }

    /**
     * Indices are positions in AppAttr.StyleableAttrs.centerTabPageIndicator; the array is always
     * recycled and must not be used afterwards.
     */
    private void readAttributes(TypedArray a) {
        try {
            unselectedTextSize = a.getDimension(0, -1);
            selectedTextSize = a.getDimension(1, -1);
            if (selectedTextSize == -1) {
                selectedTextSize = unselectedTextSize;
            }

            unselectedTextColor = a.getColor(2, -1);
            selectedTextColor = a.getColor(3, -1);
            // -1 is also opaque white, so a white selected color cannot be told from an unset one
            // and falls back to the unselected color.
            if (selectedTextColor == -1) {
                selectedTextColor = unselectedTextColor;
            }

            underlineHeight = a.getDimensionPixelSize(4, -1);
            underlineColor = a.getColor(5,
                    ContextCompat.getColor(getContext(), R.color.transparent));

            dividerWidth = a.getDimensionPixelSize(7, -1);
            // getDimensionPixelOffset truncates, while the size reads above round to at least one
            // pixel for nonzero values.
            bottomSpacing = a.getDimensionPixelOffset(6, -1);

            backgroundColor = a.getColor(8,
                    ContextCompat.getColor(getContext(), R.color.transparent));
        } finally {
            a.recycle();
        }
    }

    /**
     * Called from a tab click only when the tapped tab was already current.
     */
    public interface OnTabReselectedListener {
        public void onTabReselected(int position);
    }
}
