/*
 * Gives Java code a handle to a native vector of ErrInfo records, stored as a pointer plus an
 * ownership flag. Every query and mutation forwards that pointer and this wrapper to internalJNI.
 * The public constructors create and own a new vector, and delete frees it at most once.
 */
package com.tencent.imcore;

public class ErrInfoVec {
  private transient long swigCPtr;
  /**
   * True only when this wrapper must free the native vector; wrappers built with false leave
   * freeing to the native side.
   */
  protected transient boolean swigCMemOwn;

  protected ErrInfoVec(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ErrInfoVec obj) {
    // A null wrapper maps to pointer 0 rather than throwing.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // The method is synchronized and checks for 0, so concurrent or repeated calls, including the
    // finalizer's, free the vector at most once.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        internalJNI.delete_ErrInfoVec(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ErrInfoVec() {
    this(internalJNI.new_ErrInfoVec__SWIG_0(), true);
  }

  public ErrInfoVec(long n) {
    this(internalJNI.new_ErrInfoVec__SWIG_1(n), true);
  }

  public long capacity() {
    return internalJNI.ErrInfoVec_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    internalJNI.ErrInfoVec_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return internalJNI.ErrInfoVec_isEmpty(swigCPtr, this);
  }

  public void clear() {
    internalJNI.ErrInfoVec_clear(swigCPtr, this);
  }

  public void add(IBatchOprCallback.BatchOprDetailInfo.ErrInfo x) {
    internalJNI.ErrInfoVec_add(swigCPtr, this, IBatchOprCallback.BatchOprDetailInfo.ErrInfo.getCPtr(x), x);
  }

  public IBatchOprCallback.BatchOprDetailInfo.ErrInfo get(int i) {
    // The element wrapper is built non-owning, so releasing it never frees the stored record.
    return new IBatchOprCallback.BatchOprDetailInfo.ErrInfo(internalJNI.ErrInfoVec_get(swigCPtr, this, i), false);
  }

  public void set(int i, IBatchOprCallback.BatchOprDetailInfo.ErrInfo val) {
    internalJNI.ErrInfoVec_set(swigCPtr, this, i, IBatchOprCallback.BatchOprDetailInfo.ErrInfo.getCPtr(val), val);
  }

  public long size() {
    return internalJNI.ErrInfoVec_size(swigCPtr, this);
  }

}
