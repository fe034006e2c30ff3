package com.tencent.gamehelper.ui.chat;

import com.tencent.gamehelper.model.MsgInfo;

import java.util.List;

/**
 * View side of the chat presenters; positions are list indexes.
 */
public interface ChatViewCallback {
    /**
     * Presenters pass -1 as toPosition to refresh without scrolling.
     */
    void notifyRangeChanged(int type, int toPosition, int offset);

    void addMessages(List<MsgInfo> msgs);

    void notifyNewMessage(int type);

    boolean isPositionVisible(int positionStart);
}
