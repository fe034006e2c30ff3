/*
 * Base paging adapter for new-message lists. BaseNewMsgListView calls reloadData before a
 * pull-to-refresh reload, and onLoadComplete once that reload is done.
 */
package com.tencent.gamehelper.ui.common;

import android.content.Context;

import com.tencent.gamehelper.view.pagerlistview.PageAdapter;

public abstract class BaseNewMsgAdapter<T> extends PageAdapter<T> {

    public BaseNewMsgAdapter(Context context) {
        super(context);
    }

    protected abstract void reloadData();

    protected abstract void onLoadComplete();
}
