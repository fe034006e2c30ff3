/*
 * Reports a message-list failure when run, passing the stored code and description to the value
 * callback held by the MessageListCallBack.
 */
package com.tencent;

final class ConversationValueErrorRunnable implements Runnable {
    private TIMConversation.MessageListCallBack callback;
    private int code;
    private String desc;

    ConversationValueErrorRunnable(TIMConversation.MessageListCallBack callback, int code, String desc) {
        this.callback = callback;
        this.code = code;
        this.desc = desc;
    }

    @Override
    public final void run() {
        this.callback.callback.onError(this.code, this.desc);
    }
}
