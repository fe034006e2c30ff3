package com.tencent.imcore;

/**
 * Locates a message in a conversation: sequence, random, time, self.
 */
public class MessageLocator extends CoreObject {
  public MessageLocator() {
    super();
  }

  protected MessageLocator(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
  }
}
