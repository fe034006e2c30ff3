package com.tencent.imcore;

/**
 * A group the signed-in user belongs to: id, name, type.
 */
public class GroupBaseInfo extends CoreObject {
  public GroupBaseInfo() {
    super();
  }

  protected GroupBaseInfo(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
  }
}
