/*
 * Java handle for a native vector of InstStatus entries: each method passes the stored native
 * pointer and this object to internalJNI, which does the work. The public constructors create the
 * native vector and take ownership of it. delete frees that memory at most once and zeroes the
 * pointer, and finalize calls delete as a fallback.
 */
package com.tencent.imcore;

/**
 * IM 状态列表
 */
public class InstStatusVec {
  
  /**
   * Only when true does delete free the native vector.
   */
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;
  
  protected InstStatusVec(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(InstStatusVec obj) {
    // A null wrapper becomes pointer 0.
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  public void add(InstStatus x) {
    internalJNI.InstStatusVec_add(swigCPtr, this, InstStatus.getCPtr(x), x);
  }
  
  public long capacity() {
    return internalJNI.InstStatusVec_capacity(swigCPtr, this);
  }
  
  public void clear() {
    internalJNI.InstStatusVec_clear(swigCPtr, this);
  }
  
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        // The flag is cleared here and the pointer is zeroed below, so a later delete or finalize
        // does nothing.
        swigCMemOwn = false;
        internalJNI.delete_InstStatusVec(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  @Override
  protected void finalize() {
    delete();
  }
  
  public com.tencent.imcore.InstStatus get(int index) {
    // False means this element wrapper never frees native memory on delete.
    return new com.tencent.imcore.InstStatus(internalJNI.InstStatusVec_get(swigCPtr, this, index), false);
  }
  
  public boolean isEmpty() {
    return internalJNI.InstStatusVec_isEmpty(swigCPtr, this);
  }
  
  public void reserve(long n) {
    internalJNI.InstStatusVec_reserve(swigCPtr, this, n);
  }
  
  public void set(int index, com.tencent.imcore.InstStatus val) {
    internalJNI.InstStatusVec_set(swigCPtr, this, index, InstStatus.getCPtr(val), val);
  }
  
  public long size() {
    return internalJNI.InstStatusVec_size(swigCPtr, this);
  }
  
  public InstStatusVec() {
    // True marks this object as owner of the newly created vector.
    this(internalJNI.new_InstStatusVec__SWIG_0(), true);
  }
  
  public InstStatusVec(long n) {
    this(internalJNI.new_InstStatusVec__SWIG_1(n), true);
  }
  
}
