package com.tencent.imcore;

/**
 * A change of a friend's profile as the core reports it.
 */
public class FriendChangeUserInfo extends CoreObject {
  public FriendChangeUserInfo() {
    super();
  }

  protected FriendChangeUserInfo(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
  }
}
