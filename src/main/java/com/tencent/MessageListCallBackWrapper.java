/*
 * Adds no behaviour; it only binds the callback to the conversation as a MessageListCallBack.
 */
package com.tencent;

final class MessageListCallBackWrapper extends TIMConversation.MessageListCallBack {
    MessageListCallBackWrapper(TIMConversation conversation, TIMValueCallBack callback) {
      conversation.super(callback);
  }
}
