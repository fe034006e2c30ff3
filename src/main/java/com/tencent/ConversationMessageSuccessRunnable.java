/*
 * When run, reports a successful send by giving the wrapper's own message to the value callback
 * that the wrapper holds.
 */
package com.tencent;

final class ConversationMessageSuccessRunnable implements Runnable {
    private TIMConversation.SendMessageCallBack callback;

    ConversationMessageSuccessRunnable(TIMConversation.SendMessageCallBack callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.callback.callback.onSuccess(this.callback.message);
    }
}
