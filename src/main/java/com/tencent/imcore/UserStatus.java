package com.tencent.imcore;

/**
 * The user-defined status of one user.
 */
public class UserStatus extends CoreObject {
  public UserStatus() {
    super();
  }

  protected UserStatus(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
  }
}
