package com.tencent.imcore;

/**
 * A friend request the core sends for the signed-in user: identifier, remark, wording, source.
 */
public class AddFriendReq extends CoreObject {
  public AddFriendReq() {
    super();
  }

  protected AddFriendReq(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
  }
}
