/*
 * Reports a send failure when run, handing the stored code and description to the value callback
 * held inside the SendMessageCallBack, not to the wrapper.
 */
package com.tencent;

final class ConversationMessageErrorRunnable implements Runnable {
    private TIMConversation.SendMessageCallBack callback;
    private int code;
    private String desc;

    ConversationMessageErrorRunnable(TIMConversation.SendMessageCallBack callback, int code, String desc) {
        this.callback = callback;
        this.code = code;
        this.desc = desc;
    }

    @Override
    public final void run() {
        this.callback.callback.onError(this.code, this.desc);
    }
}
