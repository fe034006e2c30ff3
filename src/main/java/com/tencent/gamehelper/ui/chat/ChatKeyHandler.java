package com.tencent.gamehelper.ui.chat;

import android.view.KeyEvent;

/*
* 聊天界面通用按键处理接口
* */
public interface ChatKeyHandler {

    /**
     * 处理返回事件
     */
    void onBackPressed();

    /**
     * 当前面板是否需要处理返回事件
     *
     * @return boolean 是否处理返回逻辑
     */
    boolean isHandlingBack();

    /**
     * Told when the panel gains or loses focus.
     */
    void onFocusChanged(boolean hasFocus);

    /**
     * 处理按键事件
     *
     * @param keyCode 按键事件
     * @return 是否已处理
     */
    boolean onKeyEvent(KeyEvent keyCode);


    /**
     * Told when the chat activity comes back from being stopped; panels that keep nothing to
     * refresh ignore it.
     */
    default void onActivityRestart() {
    }
}
