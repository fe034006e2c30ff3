/*
 * Holds a ResultCallBack and calls its onSuccess each time this Runnable is run.
 */
package com.tencent;

final class ConversationSuccessRunnable implements Runnable {
    private TIMConversation.ResultCallBack callback;

    ConversationSuccessRunnable(TIMConversation.ResultCallBack callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.callback.onSuccess();
    }
}
