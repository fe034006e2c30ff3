package com.tencent.gamehelper.view.pagerindicator;

/**
 * Adapter side of a tab indicator: gives the icon drawable resource shown beside a tab's title, 0
 * for none.
 */
public interface IconProvider {
    int getIconResId(int position);
}
