/*
 * A PageListView that also carries the FeedMarker interface; it adds no behaviour and only
 * forwards the layout-inflation constructor.
 */
package com.tencent.gamehelper.ui.moment.feed;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.gamehelper.ui.moment.feedactions.FeedMarker;
import com.tencent.gamehelper.view.pagerlistview.PageListView;

/**
 * 基础页面列表
 */
public class BasicPageListView extends PageListView implements FeedMarker {

    public BasicPageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
