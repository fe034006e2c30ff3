/*
 * Adds no behaviour of its own; it binds the message, the caller's callback and the report helper
 * to the conversation as a SendMessageCallBack.
 */
package com.tencent;

import com.tencent.imsdk.util.QualityReportHelper;

final class SendMessageReportCallback extends TIMConversation.SendMessageCallBack {
    SendMessageReportCallback(TIMConversation conversation, TIMMessage message, TIMValueCallBack<TIMMessage> callback, QualityReportHelper reportHelper) {
      conversation.super(message, callback, reportHelper);
  }
}
