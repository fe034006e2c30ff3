package com.tencent.gamehelper.view.pagerindicator;

public interface TabLeftIconSource {
    /**
     * Drawable resource shown left of the tab title at this position, 0 for none.
     */
    int transform(int position);
}
