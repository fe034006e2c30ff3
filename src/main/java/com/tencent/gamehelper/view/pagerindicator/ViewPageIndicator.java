/*
 * Shows a horizontally scrolling row of tabs tied to a ViewPager, and keeps the row and the
 * pager's current page in step. setViewPager registers the indicator as the pager's page-change
 * listener, and populate builds one tab view per adapter position into a TabStrip; the adapter
 * must implement TabViewProvider. A page change or a tab click leads to setCurrentItem, which
 * marks the matching tab as selected and posts a scroll that centres it. onDraw paints a fill band
 * with an indicator line beneath it. Styling comes from attributes read in the constructor or in
 * setIndicatorStyle, which rebuilds the child views and fills them again.
 */
package com.tencent.gamehelper.view.pagerindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.AppAttr;

public class ViewPageIndicator extends HorizontalScrollView implements PageIndicator {
    /**
     * Holds at most one queued centring scroll. Each call to scrollToTab replaces it; it is posted
     * again on attach and removed on detach, and it clears itself once it runs.
     */
    private Runnable pendingScroll;
    private ViewPager.OnPageChangeListener pageChangeListener;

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
        setCurrentItem(position);
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    private ViewPager viewPager;
    private int tabMargin;
    private OnTabClickListener tabClickListener;
    /**
     * The position comes from the tag that populate sets on each tab. The pager's current item is
     * read before it is changed, so tabClickListener hears only about a click on the tab that was
     * already selected. A tagged position at or beyond the adapter count does not change the page.
     */
    private final View.OnClickListener tabClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final int oldPosition = viewPager.getCurrentItem();
            int newPosition = (Integer) view.getTag(R.id.position);
            if (newPosition < viewPager.getAdapter().getCount()) {
                viewPager.setCurrentItem(newPosition);
            }
            if (oldPosition == newPosition && null != tabClickListener) {
                tabClickListener.onTabClick(newPosition);
            }
        }
    };

    private Paint fillPaint;
    private Paint linePaint;

    private TabStrip tabStrip;
    private int selectedPosition;
    private int defStyleAttr = R.attr.vpiViewPageIndicatorStyle;
    /**
     * A value of -1 means the attribute has not been read; readAttributes replaces these with the
     * style's values or their own defaults.
     */
    private int indicatorHeight = -1;
    private int lineColor = -1;
    private int indicatorOffset = -1;
    private int bottomOffset = -1;
    private int fillColor = -1;

    private int layoutWidth;

    private int layoutHeight;

    private Drawable backgroundDrawable;

    /**
     * The constructor reads these by index: 0 is width, 1 is height and 2 is background, with
     * MATCH_PARENT as the fallback for the two sizes.
     */
    int[] styleAttrs = {android.R.attr.layout_width, android.R.attr.layout_height, android.R.attr.background};

    public ViewPageIndicator(Context context) {
        this(context, null);
    }

    public ViewPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, styleAttrs);
        layoutWidth = typedArray.getLayoutDimension(0, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutHeight = typedArray.getLayoutDimension(1, ViewGroup.LayoutParams.MATCH_PARENT);
        backgroundDrawable = typedArray.getDrawable(2);
        typedArray.recycle();
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        // readAttributes recycles this array. It must run before setupViews, because setupViews
        // sizes the line and the strip from indicatorHeight, indicatorOffset, layoutWidth and
        // layoutHeight.
        TypedArray custom = context.obtainStyledAttributes(attrs, AppAttr.StyleableAttrs.viewPageIndicatorAttrs, defStyleAttr, 0);
        readAttributes(custom);
        setupViews();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An exact width makes the scroll content at least fill the viewport. If the measured
        // width differs from the previous pass, the selected tab is centred again for the new
        // size.
        final boolean lockExpanded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY;
        setFillViewport(lockExpanded);

        final int currentWidth = getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int newWidth = getMeasuredWidth();

        if (lockExpanded && currentWidth != newWidth) {
            // Recenter the tab display if we're at a new (scrollable) size.
            setCurrentItem(selectedPosition);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The cast needs the parent to give MarginLayoutParams. The negative bottom margin lets
        // following content overlap this view by bottomOffset pixels; an unset bottomOffset of -1
        // gives a margin of 1.
        ViewGroup.MarginLayoutParams layoutParams = ViewGroup.MarginLayoutParams.class.cast(getLayoutParams());
        layoutParams.bottomMargin = -bottomOffset;
        setLayoutParams(layoutParams);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int childCount = tabStrip.getChildCount();
        int width = 0;
        // The rectangles are drawn in scrolled-content coordinates, so they must be as wide as the
        // tabs. Example: the last tab has right 300 and width 100, giving 400; in a view 360 wide
        // the larger 400 is kept, and 0 or any smaller value falls back to the view width.
        if (childCount > 0) {
            final View lastChild = tabStrip.getChildAt(childCount - 1);
            if (null != lastChild) {
                width = lastChild.getRight() + lastChild.getWidth();
            }
        }
        int measuredWidth = getWidth();
        width = width != 0 && width >= measuredWidth ? width : measuredWidth;
        int height = getHeight();
        fillPaint.setColor(fillColor);
        // Example: height 48, indicatorHeight 4 and bottomOffset 2 give lineY 42, so the fill
        // covers rows 0 to 42 and the line covers rows 42 to 46.
        int lineY = height - indicatorHeight - bottomOffset;
        canvas.drawRect(0, 0, width, lineY, fillPaint);
        linePaint.setColor(lineColor);
        canvas.drawRect(0, lineY, width, lineY + indicatorHeight, linePaint);
    }

    /**
     * The scroll is posted so that it reads the tab's position after the pending layout. The
     * target centres the tab: with left 500, tab width 100 and view width 400, it is 500 - (400 -
     * 100) / 2 = 350.
     */
    private void scrollToTab(int position) {
        final View tab = tabStrip.getChildAt(position);

        if (pendingScroll != null) {
            removeCallbacks(pendingScroll);
        }
        pendingScroll = new Runnable() {
            @Override
            public void run() {
                int newScrollX = tab.getLeft() - (getWidth() - tab.getWidth()) / 2;
                smoothScrollTo(newScrollX, 0);
                pendingScroll = null;
            }
        };
        post(pendingScroll);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (pendingScroll != null) {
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

    /**
     * Binding the same pager again does nothing. The old pager's listener is cleared first, and a
     * pager without an adapter is rejected before any state changes.
     */
    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != viewPager) {
            if (null != this.viewPager) {
                this.viewPager.setOnPageChangeListener(null);
            }
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter == null) {
                throw new IllegalStateException("ViewPager does not have adapter instance.");
            }
            this.viewPager = viewPager;
            viewPager.setOnPageChangeListener(this);
            populate();
        }
    }

    /**
     * Does nothing until both a pager and the strip exist. Existing tabs are removed before the
     * adapter type is checked, so an adapter that is not a TabViewProvider leaves the strip empty
     * and then throws.
     */
    public void populate() {
        if (null == viewPager || null == tabStrip) {
            return;
        }
        tabStrip.removeAllViews();

        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        if (adapter instanceof TabViewProvider) {
            TabViewProvider tabViewProvider = (TabViewProvider) adapter;
            int count = tabViewProvider.getCount();
            for (int i = 0; i < count; i++) {
                View tabView = tabViewProvider.getView(i);
                if (null != tabView) {
                    tabView.setOnClickListener(tabClickHandler);
                    // The tag holds the adapter position, because null views are skipped and do
                    // not take a child slot.
                    tabView.setTag(R.id.position, i);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    lp.leftMargin = tabMargin;
                    tabStrip.addView(tabView, lp);
                }
            }
            // Keeps the selection inside the new tab count; for example, a stored position of 5
            // with 3 tabs becomes 2.
            if (selectedPosition >= count) {
                selectedPosition = count - 1;
            }
            setCurrentItem(selectedPosition);
            requestLayout();
        } else {
            throw new IllegalArgumentException("adapter should be an instance of ViewPageAdapter");
        }
    }

    /**
     * Throws until setViewPager has run. The position goes straight to the pager, then each tab's
     * selected state is set, and only the matching tab starts a centring scroll.
     */
    public void setCurrentItem(int position) {
        if (null == viewPager) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        selectedPosition = position;
        viewPager.setCurrentItem(position);

        final int tabCount = tabStrip.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            View child = tabStrip.getChildAt(i);
            final boolean isSelected = i == position;
            child.setSelected(isSelected);
            if (isSelected) {
                scrollToTab(position);
            }
        }
    }

    /**
     * Indices refer to viewPageIndicatorAttrs. Any exception is printed and swallowed, so values
     * read before the failure are kept. The finally block recycles both arrays whatever the
     * outcome, which is why callers must not reuse the passed array.
     */
    private void readAttributes(TypedArray typedArray) {
        if (null == typedArray) {
            return;
        }
        TypedArray backgroundStyleTA = null;
        try {
            indicatorHeight = typedArray
                    .getDimensionPixelSize(2, -1);
            lineColor = typedArray.getColor(
                    3,
                    ContextCompat.getColor(getContext(), R.color.transparent));
            indicatorOffset = typedArray.getDimensionPixelSize(5, -1);
            // Unlike getDimensionPixelSize, getDimensionPixelOffset truncates rather than rounds,
            // and it can yield 0 for a small non-zero dimension.
            bottomOffset = typedArray.getDimensionPixelOffset(4, -1);
            tabMargin = typedArray.getDimensionPixelSize(0, 5);
            fillColor = typedArray
                    .getColor(
                            1,
                            ContextCompat.getColor(getContext(), R.color.transparent));

            Context context = getContext();
            TypedValue outValue = new TypedValue();
            // The background is taken from the style that the defStyleAttr theme attribute points
            // to, not from the layout attributes, so it replaces the value read in the
            // constructor.
            context.getTheme().resolveAttribute(defStyleAttr, outValue, true);
            int[] attrs = new int[]{android.R.attr.background};
            backgroundStyleTA = context.obtainStyledAttributes(outValue.resourceId, attrs);
            backgroundDrawable = backgroundStyleTA.getDrawable(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            typedArray.recycle();
            if (null != backgroundStyleTA) {
                backgroundStyleTA.recycle();
            }
        }
    }

    /**
     * Builds this view, then a vertical LinearLayout, then a RelativeLayout that holds the strip
     * and a line view placed below the strip by its id. All existing children are removed first,
     * so the tabs must be filled in again afterwards.
     */
    private void setupViews() {
        removeAllViews();
        Context context = getContext();
        ViewGroup.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(layoutWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        addView(mainLayout, mainLayoutParams);

        RelativeLayout layout = new RelativeLayout(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(layoutWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        mainLayout.addView(layout, layoutParams);

        // An unset indicatorHeight of -1 also acts as MATCH_PARENT.
        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, indicatorHeight);
        // A negative top margin pulls the line up by indicatorOffset pixels so it overlaps the
        // bottom of the strip; an unset offset of -1 gives a margin of 1.
        lineParams.topMargin = -indicatorOffset;
        View line = new View(context);
        lineParams.addRule(RelativeLayout.BELOW, R.id.tab_view_page_indicator_layout_id);
        line.setLayoutParams(lineParams);
        layout.addView(line, lineParams);

        // The strip is built from the same style attribute, so its dividers follow the indicator's
        // current style.
        tabStrip = new TabStrip(context, defStyleAttr);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, layoutHeight);
        tabStrip.setId(R.id.tab_view_page_indicator_layout_id);
        layout.addView(tabStrip, lp);

    }

    /**
     * The order matters: attributes first, then the rebuilt views that use them, then the tabs.
     * populate returns early if no pager has been bound yet.
     */
    public void setIndicatorStyle(int style) {
        this.defStyleAttr = style;
        TypedArray custom = getContext().obtainStyledAttributes(null, AppAttr.StyleableAttrs.viewPageIndicatorAttrs, style, 0);
        readAttributes(custom);
        setupViews();
        populate();
    }

}
