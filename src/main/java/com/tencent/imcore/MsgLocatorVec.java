/*
 * Wraps a native collection of MessageLocator values behind a long handle and forwards every
 * operation to internalJNI together with that handle. The public constructors allocate native
 * storage and mark this object as its owner, while the protected constructor can adopt a handle
 * without owning it. Ownership decides whether delete, called explicitly or from finalize, frees
 * the native side.
 */
package com.tencent.imcore;

public class MsgLocatorVec {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
  protected MsgLocatorVec(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(MsgLocatorVec obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * The owner flag is cleared before the native free and the handle is zeroed afterwards, so a
   * repeated call, such as finalize after an explicit delete, does nothing further.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        internalJNI.delete_MsgLocatorVec(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public MsgLocatorVec() {
    this(internalJNI.new_MsgLocatorVec__SWIG_0(), true);
  }
  
  public MsgLocatorVec(long n) {
    this(internalJNI.new_MsgLocatorVec__SWIG_1(n), true);
  }
  
  public long size() {
    return internalJNI.MsgLocatorVec_size(swigCPtr, this);
  }
  
  public long capacity() {
    return internalJNI.MsgLocatorVec_capacity(swigCPtr, this);
  }
  
  public void reserve(long n) {
    internalJNI.MsgLocatorVec_reserve(swigCPtr, this, n);
  }
  
  public boolean isEmpty() {
    return internalJNI.MsgLocatorVec_isEmpty(swigCPtr, this);
  }
  
  public void clear() {
    internalJNI.MsgLocatorVec_clear(swigCPtr, this);
  }
  
  public void add(MessageLocator x) {
    internalJNI.MsgLocatorVec_add(swigCPtr, this, MessageLocator.getCPtr(x), x);
  }
  
  public MessageLocator get(int i) {
    return new MessageLocator(internalJNI.MsgLocatorVec_get(swigCPtr, this, i), false);
  }
  
  public void set(int i, MessageLocator val) {
    internalJNI.MsgLocatorVec_set(swigCPtr, this, i, MessageLocator.getCPtr(val), val);
  }
  
}
