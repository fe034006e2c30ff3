package com.tencent.gamehelper.ui.moment;

import android.app.Activity;
import android.widget.ListView;

/**
 * 描述: 通用feed
 */

public class SimpleFeedAdapter extends MomentFeedAdapter2 {
    /**
     * Adds nothing over MomentFeedAdapter2.
     */
    public SimpleFeedAdapter(Activity activity, ListView listView, MomentParams controller) {
        super(activity, listView, controller);
    }
}
