/*
 * Left-side variant: inflates remote_left_chat_view and reports not right-aligned, so left gravity
 * and left-side styles apply.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Context;

import com.tencent.gamehelper.codol.R;

public class RemoteLeftChatItemView extends RemoteChatItemView {
    public RemoteLeftChatItemView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.remote_left_chat_view;
    }

    @Override
    public boolean isRightAligned() {
        return false;
    }
}
