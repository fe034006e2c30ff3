package com.tencent.imcore;

/**
 * A request to join a group (or invitation) waiting for an answer.
 */
public class GroupPendencyItem extends CoreObject {
  public GroupPendencyItem() {
    super();
  }

  protected GroupPendencyItem(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
  }
}
