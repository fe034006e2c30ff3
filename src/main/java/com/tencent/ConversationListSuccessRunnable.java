/*
 * Delivers a fetched message list when run, passing msgs to the value callback that the
 * MessageListCallBack holds rather than to the wrapper itself.
 */
package com.tencent;

import java.util.ArrayList;

final class ConversationListSuccessRunnable implements Runnable {
    private TIMConversation.MessageListCallBack callback;
    private ArrayList<TIMMessage> msgs;

    ConversationListSuccessRunnable(TIMConversation.MessageListCallBack callback, ArrayList<TIMMessage> msgs) {
        this.callback = callback;
        this.msgs = msgs;
    }

    @Override
    public final void run() {
        this.callback.callback.onSuccess(this.msgs);
    }
}
