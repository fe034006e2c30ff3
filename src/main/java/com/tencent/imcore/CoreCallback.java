package com.tencent.imcore;

/**
 * Base of the callbacks the core calls back. The core holds a callback while its operation runs;
 * ownership is taken and handed back the way SWIG directors do, with no native side to free.
 */
public abstract class CoreCallback {
  protected transient boolean swigCMemOwn = true;

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
  }
}
