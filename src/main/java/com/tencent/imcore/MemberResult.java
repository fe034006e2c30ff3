package com.tencent.imcore;

/**
 * The result of a group member operation for one user.
 */
public class MemberResult extends CoreObject {
  public MemberResult() {
    super();
  }

  protected MemberResult(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
  }
}
