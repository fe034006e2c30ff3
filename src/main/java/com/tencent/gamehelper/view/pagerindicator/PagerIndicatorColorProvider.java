package com.tencent.gamehelper.view.pagerindicator;

public interface PagerIndicatorColorProvider {
    /**
     * Maps a tab position to an int value chosen by the implementation.
     */
    int transform(int position);
}
