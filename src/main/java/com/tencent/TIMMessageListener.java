package com.tencent;

import java.util.List;

/**
 * Told of new messages for the signed-in user; returning true stops the listeners after it.
 */
public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> msgs);
}
