package com.tencent.gamehelper;

import com.tencent.gamehelper.codol.R;

/**
 * The attribute sets custom views read from their layout attributes.
 */
public final class AppAttr {
    public static final class StyleableAttrs {
        public static final int[] SlideDisableListView = R.styleable.SlideDisableListView;
        public static final int[] ScaleViewPager = R.styleable.ScaleViewPager;
        public static final int[] SwipeRefreshColorScheme = R.styleable.SwipeRefreshColorScheme;
        public static final int[] WrapContentGridView = R.styleable.WrapContentGridView;
        public static final int[] centerTabPageIndicator = R.styleable.CenterTabPageIndicator;
        public static final int[] customHorizontalListView = R.styleable.CustomHorizontalListView;
        public static final int[] viewPageIndicatorAttrs = R.styleable.ViewPageIndicator;
    }
}
