package com.tencent.imcore;

/**
 * Told by the core of messages that arrive for the signed-in user.
 */
public abstract class IMsgNotifyCallback extends CoreCallback {
  public abstract void onNewMessages(MsgVec msgs);
}
