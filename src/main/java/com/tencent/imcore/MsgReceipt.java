package com.tencent.imcore;

/**
 * A read receipt of a conversation: the peer and the time read up to.
 */
public class MsgReceipt extends CoreObject {
  public MsgReceipt() {
    super();
  }

  protected MsgReceipt(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
  }
}
