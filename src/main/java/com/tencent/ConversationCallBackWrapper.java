/*
 * Adapts a TIMCallBack to a TIMConversation.OperationCallBack bound to the given conversation, and
 * forwards success and errors to the wrapped callback unchanged.
 */
package com.tencent;

final class ConversationCallBackWrapper extends TIMConversation.OperationCallBack {
    ConversationCallBackWrapper(TIMConversation conversation, TIMCallBack callback) {
      conversation.super(callback);
  }

    @Override
    public final void onSuccess() {
        callback.onSuccess();
    }

    @Override
    public final void onError(int code, String desc) {
        callback.onError(code, desc);
    }
}
