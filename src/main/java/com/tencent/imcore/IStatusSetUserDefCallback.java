package com.tencent.imcore;

/**
 * Callback of setting the signed-in user's own status.
 */
public abstract class IStatusSetUserDefCallback extends CoreCallback {
  public abstract void done();

  public abstract void fail(int code, String desc);
}
