package com.tencent.gamehelper.view.pagerindicator;

public interface TabFilter {
    /**
     * Returns whether the tab at this position passes the filter.
     */
    boolean accept(int position);
}
