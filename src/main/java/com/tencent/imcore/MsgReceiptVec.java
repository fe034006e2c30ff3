/*
 * Exposes a native list of MsgReceipt entries to Java, with each method handing the stored handle
 * to the matching internalJNI call. An instance built with a true ownership flag releases the
 * native list once, either on delete or when finalized. A non-owning instance only drops its
 * handle.
 */
package com.tencent.imcore;

public class MsgReceiptVec {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
  protected MsgReceiptVec(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  /**
   * Returns 0 for a null wrapper, so a null list reaches native calls as a zero handle.
   */
  protected static long getCPtr(MsgReceiptVec obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        internalJNI.delete_MsgReceiptVec(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public MsgReceiptVec() {
    this(internalJNI.new_MsgReceiptVec__SWIG_0(), true);
  }
  
  public MsgReceiptVec(long n) {
    this(internalJNI.new_MsgReceiptVec__SWIG_1(n), true);
  }
  
  public long size() {
    return internalJNI.MsgReceiptVec_size(swigCPtr, this);
  }
  
  public long capacity() {
    return internalJNI.MsgReceiptVec_capacity(swigCPtr, this);
  }
  
  public void reserve(long n) {
    internalJNI.MsgReceiptVec_reserve(swigCPtr, this, n);
  }
  
  public boolean isEmpty() {
    return internalJNI.MsgReceiptVec_isEmpty(swigCPtr, this);
  }
  
  public void clear() {
    internalJNI.MsgReceiptVec_clear(swigCPtr, this);
  }
  
  public void add(MsgReceipt x) {
    internalJNI.MsgReceiptVec_add(swigCPtr, this, MsgReceipt.getCPtr(x), x);
  }
  
  /**
   * The element wrapper is created with ownership false, so deleting it never frees the stored
   * entry.
   */
  public MsgReceipt get(int i) {
    return new MsgReceipt(internalJNI.MsgReceiptVec_get(swigCPtr, this, i), false);
  }
  
  public void set(int i, MsgReceipt val) {
    internalJNI.MsgReceiptVec_set(swigCPtr, this, i, MsgReceipt.getCPtr(val), val);
  }
  
}
