package com.tencent.imcore;

/**
 * A friend request waiting for an answer, from or to the signed-in user.
 */
public class FriendPendencyItem extends CoreObject {
  public FriendPendencyItem() {
    super();
  }

  protected FriendPendencyItem(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
  }
}
