/*
 * A horizontally scrolling tab strip bound to a ViewPager. It builds one TabView per adapter page
 * and keeps the selected tab in sync with the pager in both directions. A tab click sets the pager
 * item, and the pager's page-selected callback calls setCurrentTab. setCurrentTab restyles the old
 * and new tabs, marks the selection and posts a scroll to the new tab. The adapter can optionally
 * implement TabLeftIconSource, TabRightIconSource and TabIndicatorSource to supply per-tab icons
 * and a small point marker. setViewPager must be called before setCurrentTab, which throws while
 * no pager is bound.
 */
package com.tencent.gamehelper.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.base.ui.IcsLinearLayout;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.view.pagerindicator.PageIndicator;
import com.tencent.gamehelper.view.pagerindicator.TabIndicatorSource;
import com.tencent.gamehelper.view.pagerindicator.TabLeftIconSource;
import com.tencent.gamehelper.view.pagerindicator.TabRightIconSource;

/**
 * 自定义指示器
 */
public class ContactIndicator extends HorizontalScrollView implements PageIndicator {

    /**
     * This replaces null titles so that every tab gets non-null text.
     */
    private static final CharSequence EMPTY_TITLE = "";

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private final IcsLinearLayout tabContainer;
    /**
     * This is the width cap applied by TabView.onMeasure. A value of -1 means no cap.
     */
    private int maxTabWidth;
    /**
     * This holds the index restyled as the previous tab on the next setCurrentTab call.
     */
    private int selectedIndex;
    /**
     * This holds the pending scroll, if any. It stays set while detached so that
     * onAttachedToWindow can post it again.
     */
    private Runnable scrollRunnable;
    private OnTabReselectedListener tabReselectedListener;

    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view instanceof TabView) {
                TabView v = (TabView) view;
                // The current item is read before it is changed, so tapping the already-selected
                // tab is detected as a reselect.
                final int oldSelected = viewPager.getCurrentItem();
                final int newSelected = v.getIndex();
                viewPager.setCurrentItem(newSelected);
                if (oldSelected == newSelected && tabReselectedListener != null) {
                    tabReselectedListener.onTabReselected(newSelected);
                }
            }
        }
    };
    /**
     * 自定义样式属性
     */
    private int paddingBottom = -1;
    /**
     * These cache the unselected tab's original vertical padding, read once from the first
     * restyled tab. A value of -1 means not yet cached.
     */
    private int paddingTop = -1;
    private int selectedTextSize = -1;
    private int unselectedTextSize = -1;
    /**
     * TabTextView passes this as its default style attribute.
     */
    private int tabStyleRes = R.attr.vpiContactTabPageIndicatorStyle;

    public ContactIndicator(Context context) {
        this(context, null);
    }

    public ContactIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        setHorizontalScrollBarEnabled(false);

        // The container wraps its content width so it can grow past the viewport and scroll, and
        // it fills the strip's height.
        tabContainer = new IcsLinearLayout(context, R.attr.vpiTabPageIndicatorStyle);
        addView(tabContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final boolean lockExpanded = widthMode == MeasureSpec.EXACTLY;
        setFillViewport(lockExpanded);
        final int childCount = tabContainer.getChildCount();
        // The cap depends on the tab count. With a width of 1000, three or more tabs get 400 each
        // at most and two tabs get 500. With one tab, or with an UNSPECIFIED width, there is no
        // cap.
        if (childCount > 1 && (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)) {
            if (childCount > 2) {
                maxTabWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.4f);
            } else {
                maxTabWidth = MeasureSpec.getSize(widthMeasureSpec) / 2;
            }
        } else {
            maxTabWidth = -1;
        }

        final int oldWidth = getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int newWidth = getMeasuredWidth();

        // When the width is exact, fill-viewport stretches the weighted tabs. A width change moves
        // them, so the selection and scroll are applied again.
        if (lockExpanded && oldWidth != newWidth) {
            // Recenter the tab display if we're at a new (scrollable) size.
            setCurrentTab(selectedIndex);
        }
    }

    private void scrollToTab(int tabIndex) {
        final View tabView = tabContainer.getChildAt(tabIndex);
        if (scrollRunnable != null) {
            // Only the latest request survives, so fast selection changes end on the last tab.
            removeCallbacks(scrollRunnable);
        }
        scrollRunnable = new Runnable() {
            public void run() {
                // Posting defers this until layout has positioned the tab. The view scrolls to 100
                // px left of the tab's left edge, so a tab at left 350 scrolls to 250 and stays in
                // view with some space before it.
                final int scrollPos = tabView.getLeft() - 100;
                smoothScrollTo(scrollPos, 0);
                scrollRunnable = null;
            }
        };
        post(scrollRunnable);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrollRunnable != null) {
            post(scrollRunnable);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scrollRunnable != null) {
            removeCallbacks(scrollRunnable);
        }
    }

    private void addTab(int index, CharSequence text, int drawableLeftResId, int drawableRightResId, boolean indicatorVisible) {
        final TabView tabView = new TabView(getContext());
        tabView.index = index;
        tabView.setFocusable(true);
        tabView.setOnClickListener(tabClickListener);
        text = text == null ? EMPTY_TITLE : text;

        tabView.setTitle(text);
        tabView.setSingleLine();
        // This always sets the point state explicitly, overriding the bitmap that the TabView
        // constructor loaded, so the point shows only when the adapter asks for it.
        tabView.setIndicatorVisible(indicatorVisible ? View.VISIBLE : View.GONE);
        // A value of 0 means no drawable on that side.
        tabView.setDrawables(drawableLeftResId, 0, drawableRightResId, 0);

        // A weight of 1 lets tabs share any extra width when the strip fills its viewport.
        tabContainer.addView(tabView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (this.pageChangeListener != null) {
            this.pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (this.pageChangeListener != null) {
            this.pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // This calls setCurrentTab(position), which calls viewPager.setCurrentItem(position)
        // again. Because it passes the pager's own current item, the call is a no-op for the pager
        // and only the tabs are restyled.
        setCurrentTab(position);
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    public void setViewPager(ViewPager viewPager) {
        // Binding the same pager again returns early and does not rebuild the tabs. Call
        // notifyDataSetChanged for that.
        if (this.viewPager == viewPager) {
            return;
        }
        if (this.viewPager != null) {
            // This detaches from the previous pager so it stops driving this strip.
            this.viewPager.setOnPageChangeListener(null);
        }
        final PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        this.viewPager = viewPager;
        viewPager.setOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        if (viewPager == null || tabContainer == null) {
            return;
        }
        // All tabs are rebuilt from scratch, so any per-tab state set earlier, such as a point
        // from setTabVisible, is lost.
        tabContainer.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        TabLeftIconSource leftIcons = adapter instanceof TabLeftIconSource ? (TabLeftIconSource) adapter : null;
        TabRightIconSource rightIcons = adapter instanceof TabRightIconSource ? (TabRightIconSource) adapter : null;
        TabIndicatorSource indicators = adapter instanceof TabIndicatorSource ? (TabIndicatorSource) adapter : null;

        final int oldSelected = selectedIndex;
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            if (title == null) {
                title = EMPTY_TITLE;
            }
            // The value from transform is used as the left drawable resource id, and the value
            // from resolvePosition is used as the right one. An adapter without that interface
            // gets 0, meaning no icon.
            int color = leftIcons != null ? leftIcons.transform(i) : 0;
            int position = rightIcons != null ? rightIcons.resolvePosition(i) : 0;
            boolean indicatorVisible = indicators != null && indicators.accept(i);
            addTab(i, title, color, position, indicatorVisible);
        }
        // This clamps the selection when pages were removed. For example, index 4 with three pages
        // becomes 2.
        if (oldSelected >= count) {
            selectedIndex = count - 1;
        }
        setCurrentTab(selectedIndex);
        requestLayout();
    }

    public void setCurrentTab(int position) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        // This must run before selectedIndex is overwritten, because it needs the previous index
        // to restore that tab's style.
        updateTabPadding(selectedIndex, position);
        selectedIndex = position;
        viewPager.setCurrentItem(position);
        final int tabCount = tabContainer.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            final View child = tabContainer.getChildAt(i);
            final boolean isSelected = (i == position);
            child.setSelected(isSelected);
            if (isSelected) {
                scrollToTab(position);
            }
        }
    }

    private TabView getTabView(int position) {
        final int count = tabContainer.getChildCount();
        return position < 0 || position >= count ? null : (TabView) tabContainer.getChildAt(position);
    }

    /**
     * This shows or hides only the tab's point marker, not the tab itself. Positions out of range
     * are ignored.
     */
    public void setTabVisible(int position, boolean visible) {
        TabView tabView = getTabView(position);
        if (tabView != null) {
            if (visible) {
                tabView.setIndicatorVisible(View.VISIBLE);
            } else {
                tabView.setIndicatorVisible(View.GONE);
            }
        }
    }

    /**
     * The values are in pixels and take effect on the next setCurrentTab call. A value of 0 or
     * less leaves that state's text size and padding untouched.
     */
    public void setTabTextSizes(int unselectedTextSize, int selectedTextSize) {
        this.selectedTextSize = selectedTextSize;
        this.unselectedTextSize = unselectedTextSize;
    }

    private void updateTabPadding(int oldIndex, int newIndex) {
        final TabView oldTab = getTabView(oldIndex);
        final TabView newTab = getTabView(newIndex);
        if (oldTab != null && unselectedTextSize > 0) {
            oldTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, unselectedTextSize);
            final int oldLeft = oldTab.getPaddingLeft();
            final int oldRight = oldTab.getPaddingRight();
            if (paddingBottom < 0) {
                paddingBottom = oldTab.getPaddingBottom();
            }
            if (paddingTop < 0) {
                paddingTop = oldTab.getPaddingTop();
            }
            // The left and right padding is kept. Top and bottom are reset to the cached
            // originals, which undoes the shift applied when this tab was selected.
            oldTab.setPadding(oldLeft, paddingTop, oldRight, paddingBottom);
        }
        if (newTab != null && selectedTextSize > 0) {
            newTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
            final int oldLeft = oldTab == null ? 0 : oldTab.getPaddingLeft();
            final int oldRight = oldTab == null ? 0 : oldTab.getPaddingRight();
            // The cache is filled only after a previous tab has been restyled. The first
            // selection, with no cached padding, therefore changes only the text size.
            if (paddingBottom > 0) {
                final int dividerHeight = DisplayUtils.dipToPx(getContext(), 1);
                // This moves the text down by 1dp while keeping the total height. At density 3
                // with top and bottom padding of 10, the result is top 7 and bottom 13. The left
                // and right padding is copied from the old tab, or set to 0 when there is none.
                newTab.setPadding(oldLeft, paddingTop - dividerHeight, oldRight, paddingBottom + dividerHeight);
            }
        }
    }

    private class TabView extends FrameLayout
    {
        /**
         * This is the page position the tab reports when clicked.
         */
        private int index;
        private TabTextView textView;
        private Bitmap pointBitmap;
        private Paint pointPaint;
        private TextPaint textPaint;

        public TabView(Context context) {
            super(context);
            textView = new TabTextView(context);
            textView.setGravity(Gravity.CENTER);
            this.addView(textView);
            // FrameLayout skips onDraw by default. This setting is required for the point marker
            // to be painted.
            this.setWillNotDraw(false);
            pointBitmap = BitmapFactory.decodeResource(PushManager.getInstance().getContext().getResources(), R.drawable.slide_menu_small_point);
            pointPaint = new Paint();
            textPaint = new TextPaint();
        }

        public void setTitle(CharSequence title) {
            if (this.textView != null) {
                this.textView.setText(title);
            }
        }

        public void setSingleLine() {
            if (this.textView != null) {
                this.textView.setSingleLine();
            }
        }

        public void setTextSize(int unit, float size) {
            if (this.textView != null) {
                this.textView.setTextSize(unit, size);
            }
        }

        public void setDrawables(int left, int top, int right, int bottom) {
            if (this.textView != null) {
                this.textView.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
            }
        }

        // GONE/INVISIBLE hide the point, anything else shows it
        public void setIndicatorVisible(int visibility) {
            if(visibility != GONE && visibility != INVISIBLE) {
                pointBitmap = BitmapFactory.decodeResource(PushManager.getInstance().getContext().getResources(), R.drawable.slide_menu_small_point);
            } else {
                pointBitmap = null;
            }
            invalidate();
        }

        public int getIndex() {
            return index;
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // The tab is first measured at its natural width and then measured again at exactly
            // the cap only if it came out wider.
            if (maxTabWidth > 0 && getMeasuredWidth() > maxTabWidth) {
                super.onMeasure(MeasureSpec.makeMeasureSpec(maxTabWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The paint copies the label's text size so that the measured width matches the drawn
            // text.
            textPaint.setTextSize(textView.getTextSize());
            // The point sits just right of the centred label. With a tab width of 200 and a text
            // width of 80, x is 100 + 40 = 140. y is the combined top padding of the frame and the
            // label.
            int pX = (int) (getWidth() / 2 + textPaint.measureText(textView.getText().toString()) / 2);
            int pY = this.getPaddingTop() + textView.getPaddingTop();
            if(pointBitmap != null && pX > 0 && pY > 0) {
                canvas.drawBitmap(pointBitmap, pX, pY, pointPaint);
            }
        }
    }//class TabView


    public class TabTextView extends TextView {
        public TabTextView(Context context) {
            // This is an inner class so that it can read the outer tabStyleRes as its default
            // style attribute.
            super(context, null, tabStyleRes);
        }
    }//class TabTextView


    public interface OnTabReselectedListener {

        /**
         * Callback when a tab is reselected.
         *
         * <p>This will only occur when the user taps on a tab for the page that is currently
         * visible in the {@link android.support.v4.view.ViewPager}; it will not occur when the user causes the current tab to
         * change.</p>
         *
         * @param position Position of the tab that was reselected
         */
        void onTabReselected(int position);
    }


}//class ContactIndicator
