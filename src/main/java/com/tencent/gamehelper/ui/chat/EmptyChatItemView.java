/*
 * Blank chat list item that only inflates chat_empty_view and has no views to find or data to
 * bind.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Context;

import com.tencent.gamehelper.codol.R;

public class EmptyChatItemView extends ChatItemView {
    public EmptyChatItemView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_empty_view;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void bindView() {

    }

}
