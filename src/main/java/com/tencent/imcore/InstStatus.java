package com.tencent.imcore;

/**
 * The status of one instance (device) of a user.
 */
public class InstStatus extends CoreObject {
  public InstStatus() {
    super();
  }

  protected InstStatus(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
  }
}
