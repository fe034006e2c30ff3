/*
 * Feed adapter that takes all behavior from UserMomentFeedAdapter, passing its constructor
 * arguments straight through.
 */
package com.tencent.gamehelper.ui.moment;

import android.app.Activity;
import android.widget.ListView;

/**
 * 描述: 通用feed
 */

public class SimpleFeedAdapter extends UserMomentFeedAdapter {
    /**
     * Adds nothing over UserMomentFeedAdapter.
     */
    public SimpleFeedAdapter(Activity activity, ListView listView, MomentParams controller) {
        super(activity, listView, controller);
    }
}
