package com.tencent.gamehelper.view.pagerindicator;

import android.view.View;

/**
 * provider for the tab views
 */
public interface TabViewProvider {
    /**
     * Returns the tab view for a position. A null view means no tab is added for it.
     */
    View getView(int position);

    int getCount();
}
