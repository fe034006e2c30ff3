package com.tencent.imcore;

/**
 * A group's cached details as the core keeps them.
 */
public class GroupCacheInfo extends CoreObject {
  public GroupCacheInfo() {
    super();
  }

  protected GroupCacheInfo(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
  }
}
