package com.tencent.imcore;

/**
 * A group member record: identifier, role, join time, name card.
 */
public class MemberInfo extends CoreObject {
  public MemberInfo() {
    super();
  }

  protected MemberInfo(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
  }
}
