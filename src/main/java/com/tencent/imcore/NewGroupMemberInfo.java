package com.tencent.imcore;

/**
 * A member to put into a new group, with its role.
 */
public class NewGroupMemberInfo extends CoreObject {
  public NewGroupMemberInfo() {
    super();
  }

  protected NewGroupMemberInfo(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
  }
}
