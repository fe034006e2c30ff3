package com.tencent.gamehelper;

import com.tencent.gamehelper.codol.R;

/**
 * The theme colour sets the skins define: the app-wide one and the home page's.
 */
public final class SkinRes {
    public static final class Styleable {
        public static final int[] APP_STYLEABLE = R.styleable.AppStyle;
        public static final int[] HOME_PAGE_STYLEABLE = R.styleable.HomePageStyle;
    }
}
