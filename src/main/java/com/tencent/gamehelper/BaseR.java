package com.tencent.gamehelper;

import com.tencent.gamehelper.codol.R;

/**
 * Attribute sets of the base views.
 */
public final class BaseR {
    public static final class styleable {
        public static final int[] HomePageCirclePageIndicator = R.styleable.HomePageCirclePageIndicator;
    }
}
