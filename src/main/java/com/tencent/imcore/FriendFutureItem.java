package com.tencent.imcore;

/**
 * An item of the future-friends list: a pendency either way or a recommendation.
 */
public class FriendFutureItem extends CoreObject {
  public FriendFutureItem() {
    super();
  }

  protected FriendFutureItem(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
  }
}
