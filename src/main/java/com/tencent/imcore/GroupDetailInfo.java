package com.tencent.imcore;

/**
 * A group's full details: id, name, type, owner, member count, introduction.
 */
public class GroupDetailInfo extends CoreObject {
  public GroupDetailInfo() {
    super();
  }

  protected GroupDetailInfo(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
  }
}
