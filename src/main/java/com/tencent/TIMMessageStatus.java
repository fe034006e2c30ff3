package com.tencent;

/**
 * Where a message stands: being sent, sent, or failed to send.
 */
public enum TIMMessageStatus {
    Invalid, Sending, SendSucc, SendFail
}
