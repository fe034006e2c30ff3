package com.tencent.gamehelper.view.pagerindicator;

/**
 * Adapter side of a page indicator: gives the drawable or colour resource for the dot of an item.
 */
public interface PagerIndicatorColorProvider {
    int getIndicatorColor(int index);
}
