package com.tencent.imcore;

/**
 * Callback of a user status query.
 */
public abstract class IStatusCallback extends CoreCallback {
  public abstract void done(UserStatusVec vec);

  public abstract void fail(int code, String desc);
}
