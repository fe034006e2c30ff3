package com.tencent.imcore;

/**
 * Callback of a core operation that returns a value (a record or a vector of records).
 */
public abstract class IValueCallback<V> extends CoreCallback {
  public abstract void done(V value);

  public abstract void fail(int code, String desc);
}
