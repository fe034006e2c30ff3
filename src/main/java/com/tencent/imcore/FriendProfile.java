package com.tencent.imcore;

/**
 * A user's profile record (identifier, nick, face url, signature, remark...).
 */
public class FriendProfile extends CoreObject {
  public FriendProfile() {
    super();
  }

  protected FriendProfile(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
  }
}
