package com.tencent.gamehelper.ui.moment;

import android.app.Activity;
import android.widget.ListView;

/**
 * Adds nothing to UserMomentFeedAdapter; it exists only under this name.
 */
public class FeedListController extends UserMomentFeedAdapter
{
    public FeedListController(final Activity context, ListView listView, MomentParams params)
    {
        super(context, listView, params);
    }
}
