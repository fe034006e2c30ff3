package com.tencent.gamehelper.view.pagerindicator;

public interface TabRightIconSource {
    /**
     * Drawable resource shown right of the tab title at this position, 0 for none.
     */
    int resolvePosition(int position);
}
