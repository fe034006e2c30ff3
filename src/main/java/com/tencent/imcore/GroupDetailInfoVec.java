/*
 * Gives Java a view of a native GroupDetailInfo vector, and each method forwards its handle, and
 * itself, to internalJNI. Memory is released by delete, called either explicitly or from finalize
 * when the garbage collector reclaims the wrapper.
 */
package com.tencent.imcore;

public class GroupDetailInfoVec {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
  protected GroupDetailInfoVec(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  
  protected static long getCPtr(GroupDetailInfoVec obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  
  protected void finalize() {
    delete();
  }

  
  /**
   * Synchronized so that concurrent calls, such as an explicit delete racing the finalizer, see a
   * consistent handle and flag. A wrapper that does not own its vector only drops its handle.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        internalJNI.delete_GroupDetailInfoVec(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  
  public GroupDetailInfoVec() {
    this(internalJNI.new_GroupDetailInfoVec__SWIG_0(), true);
  }

  
  /**
   * The long n reaches the native constructor unchanged, with no range check on the Java side.
   */
  public GroupDetailInfoVec(long n) {
    this(internalJNI.new_GroupDetailInfoVec__SWIG_1(n), true);
  }

  
  public long size() {
    return internalJNI.GroupDetailInfoVec_size(swigCPtr, this);
  }

  
  public long capacity() {
    return internalJNI.GroupDetailInfoVec_capacity(swigCPtr, this);
  }

  
  public void reserve(long n) {
    internalJNI.GroupDetailInfoVec_reserve(swigCPtr, this, n);
  }

  
  public boolean isEmpty() {
    return internalJNI.GroupDetailInfoVec_isEmpty(swigCPtr, this);
  }

  
  public void clear() {
    internalJNI.GroupDetailInfoVec_clear(swigCPtr, this);
  }

  
  public void add(GroupDetailInfo x) {
    internalJNI.GroupDetailInfoVec_add(swigCPtr, this, GroupDetailInfo.getCPtr(x), x);
  }

  
  public GroupDetailInfo get(int i) {
    return new GroupDetailInfo(internalJNI.GroupDetailInfoVec_get(swigCPtr, this, i), false);
  }

  
  public void set(int i, GroupDetailInfo val) {
    internalJNI.GroupDetailInfoVec_set(swigCPtr, this, i, GroupDetailInfo.getCPtr(val), val);
  }

}
