/*
 * Feed item that reports 0 for both its layout and title view ids and binds nothing in setItem, so
 * it shows no content.
 */
package com.tencent.gamehelper.ui.information.view;

import android.content.Context;

import com.tencent.gamehelper.ui.information.InfoItemModel;

public class InfoEmptyView extends InfoItemView {
    public InfoEmptyView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected int getTitleViewId() {
        return 0;
    }

    @Override
    public void setItem(InfoItemModel item) {

    }
}
