package com.tencent.gamehelper.view.pagerindicator;

public interface TabIndicatorSource {
    /**
     * Whether the tab at this position shows its indicator (tip) mark.
     */
    boolean accept(int position);
}
