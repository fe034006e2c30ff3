package com.tencent.imcore;

/**
 * One element of a message record: its type and its fields (text, path, uuid, urls, sizes...).
 */
public class Elem extends CoreObject {
  public Elem() {
    super();
  }

  protected Elem(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
  }
}
