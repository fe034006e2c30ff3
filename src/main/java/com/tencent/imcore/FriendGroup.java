package com.tencent.imcore;

/**
 * A friend group of the signed-in user: its name and its members.
 */
public class FriendGroup extends CoreObject {
  public FriendGroup() {
    super();
  }

  protected FriendGroup(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
  }
}
