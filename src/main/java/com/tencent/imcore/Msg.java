package com.tencent.imcore;

/**
 * A message record: id, sequence, time, sender, conversation and elements.
 */
public class Msg extends CoreObject {
  public Msg() {
    super();
  }

  protected Msg(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
  }
}
