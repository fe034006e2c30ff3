/*
 * Holds a native vector of GroupCacheInfo through the handle in swigCPtr, and routes every query
 * and update through internalJNI. Instances built by the public constructors own their vector. The
 * protected constructor lets callers wrap a handle without taking ownership.
 */
package com.tencent.imcore;

public class GroupCacheInfoVec {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
  protected GroupCacheInfoVec(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  
  /**
   * Maps a null wrapper to handle 0, so null can be passed to native calls in place of a pointer.
   */
  protected static long getCPtr(GroupCacheInfoVec obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  
  protected void finalize() {
    delete();
  }

  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        internalJNI.delete_GroupCacheInfoVec(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  
  public GroupCacheInfoVec() {
    this(internalJNI.new_GroupCacheInfoVec__SWIG_0(), true);
  }

  
  public GroupCacheInfoVec(long n) {
    this(internalJNI.new_GroupCacheInfoVec__SWIG_1(n), true);
  }

  
  public long size() {
    return internalJNI.GroupCacheInfoVec_size(swigCPtr, this);
  }

  
  public long capacity() {
    return internalJNI.GroupCacheInfoVec_capacity(swigCPtr, this);
  }

  
  public void reserve(long n) {
    internalJNI.GroupCacheInfoVec_reserve(swigCPtr, this, n);
  }

  
  public boolean isEmpty() {
    return internalJNI.GroupCacheInfoVec_isEmpty(swigCPtr, this);
  }

  
  public void clear() {
    internalJNI.GroupCacheInfoVec_clear(swigCPtr, this);
  }

  
  /**
   * Both the element's handle and the element itself are passed. The object reference keeps x
   * reachable during the native call, so its finalizer cannot free it mid-call.
   */
  public void add(GroupCacheInfo x) {
    internalJNI.GroupCacheInfoVec_add(swigCPtr, this, GroupCacheInfo.getCPtr(x), x);
  }

  
  public GroupCacheInfo get(int i) {
    return new GroupCacheInfo(internalJNI.GroupCacheInfoVec_get(swigCPtr, this, i), false);
  }

  
  public void set(int i, GroupCacheInfo val) {
    internalJNI.GroupCacheInfoVec_set(swigCPtr, this, i, GroupCacheInfo.getCPtr(val), val);
  }

}
