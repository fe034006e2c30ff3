package com.tencent.gamehelper.ui.chat;

import com.tencent.gamehelper.model.MsgInfo;

import java.util.List;

/**
 * View side of the chat presenters; positions are list indexes.
 */
public interface ChatViewCallback {
    /**
     * Presenters pass -1 as itemCount to request a full refresh.
     */
    void notifyRangeChanged(int positionStart, int itemCount, int keyboardHeight);

    void addMessages(List<MsgInfo> msgs);

    void notifyNewMessage(int type);

    boolean isPositionVisible(int positionStart);
}
