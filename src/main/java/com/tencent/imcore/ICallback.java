package com.tencent.imcore;

/**
 * Callback of a core operation that returns no value.
 */
public abstract class ICallback extends CoreCallback {
  public abstract void done();

  public abstract void fail(int code, String desc);
}
