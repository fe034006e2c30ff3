/*
 * Chat item with layout id 0, empty view setup and binding, and a null context passed to its
 * parent.
 */
package com.tencent.gamehelper.ui.chat;

public class MomentNotificationChatItemView extends ChatItemView {
    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void bindView() {

    }

    protected MomentNotificationChatItemView() {
        super(null);
    }
}
