/*
 * Gives Java code indexed access to a native sequence of Msg objects, and every call passes the
 * stored handle to internalJNI. swigCMemOwn records whether this wrapper must release that
 * sequence. Because delete is synchronized, concurrent callers cannot free it twice.
 */
package com.tencent.imcore;

public class MsgVec {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
  protected MsgVec(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(MsgVec obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  /**
   * Runs delete when the object is collected, so an owned sequence that was never deleted
   * explicitly is still freed then.
   */
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        internalJNI.delete_MsgVec(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public MsgVec() {
    this(internalJNI.new_MsgVec__SWIG_0(), true);
  }
  
  public MsgVec(long n) {
    this(internalJNI.new_MsgVec__SWIG_1(n), true);
  }
  
  /**
   * Sizes come back as long, but get and set take an int index, so positions past
   * Integer.MAX_VALUE cannot be reached through them.
   */
  public long size() {
    return internalJNI.MsgVec_size(swigCPtr, this);
  }
  
  public long capacity() {
    return internalJNI.MsgVec_capacity(swigCPtr, this);
  }
  
  public void reserve(long n) {
    internalJNI.MsgVec_reserve(swigCPtr, this, n);
  }
  
  public boolean isEmpty() {
    return internalJNI.MsgVec_isEmpty(swigCPtr, this);
  }
  
  public void clear() {
    internalJNI.MsgVec_clear(swigCPtr, this);
  }
  
  public void add(Msg x) {
    internalJNI.MsgVec_add(swigCPtr, this, Msg.getCPtr(x), x);
  }
  
  public Msg get(int i) {
    return new Msg(internalJNI.MsgVec_get(swigCPtr, this, i), false);
  }
  
  public void set(int i, Msg val) {
    internalJNI.MsgVec_set(swigCPtr, this, i, Msg.getCPtr(val), val);
  }
  
}
