package com.tencent.gamehelper.view.pagerindicator;

/**
 * Adapter side of a tab indicator: whether a page carries a flag (such as a red point) on its tab.
 */
public interface PageFlagProvider {
    boolean isPageFlagged(int position);
}
