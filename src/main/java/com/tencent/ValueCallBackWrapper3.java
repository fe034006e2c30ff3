package com.tencent;

final class ValueCallBackWrapper3 extends TIMConversation.MessageListCallBack {
    /**
     * Adds no behaviour of its own; everything comes from the inherited message-list callback.
     */
    ValueCallBackWrapper3(TIMConversation conversation, TIMValueCallBack _callback) {
      conversation.super(_callback);
  }
}
