/*
 * Right-side variant: inflates remote_right_chat_view and reports right-aligned, so right gravity
 * and right-side styles apply.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Context;

import com.tencent.gamehelper.codol.R;

public class RemoteRightChatItemView extends RemoteChatItemView {
    public RemoteRightChatItemView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.remote_right_chat_view;
    }

    @Override
    public boolean isRightAligned() {
        return true;
    }
}
