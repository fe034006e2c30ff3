/*
 * Holds an OperationCallBack so that its onSuccess can be invoked later by whatever executes this
 * Runnable.
 */
package com.tencent;

final class ConversationCallbackSuccessRunnable implements Runnable {
    private TIMConversation.OperationCallBack callback;

    ConversationCallbackSuccessRunnable(TIMConversation.OperationCallBack callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.callback.onSuccess();
    }
}
