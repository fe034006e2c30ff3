/*
 * Manages a native vector of GroupPendencyItem entries from Java. The constructors create and own
 * it, the accessors forward to internalJNI, and delete frees it once. Element wrappers returned by
 * get never own their native data.
 */
package com.tencent.imcore;

public class GroupPendencyItemVec {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
  protected GroupPendencyItemVec(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  
  /**
   * Yields 0 for null, and native calls receive that as a null handle.
   */
  protected static long getCPtr(GroupPendencyItemVec obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  
  protected void finalize() {
    delete();
  }

  
  /**
   * Clearing swigCMemOwn before the native free, and zeroing swigCPtr afterward, leaves the
   * wrapper inert, so the finalizer's later call skips both steps.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        internalJNI.delete_GroupPendencyItemVec(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  
  public GroupPendencyItemVec() {
    this(internalJNI.new_GroupPendencyItemVec__SWIG_0(), true);
  }

  
  public GroupPendencyItemVec(long n) {
    this(internalJNI.new_GroupPendencyItemVec__SWIG_1(n), true);
  }

  
  public long size() {
    return internalJNI.GroupPendencyItemVec_size(swigCPtr, this);
  }

  
  public long capacity() {
    return internalJNI.GroupPendencyItemVec_capacity(swigCPtr, this);
  }

  
  public void reserve(long n) {
    internalJNI.GroupPendencyItemVec_reserve(swigCPtr, this, n);
  }

  
  public boolean isEmpty() {
    return internalJNI.GroupPendencyItemVec_isEmpty(swigCPtr, this);
  }

  
  public void clear() {
    internalJNI.GroupPendencyItemVec_clear(swigCPtr, this);
  }

  
  /**
   * The handle for x comes from GroupPendencyItem.getCPtr, so a null x sends handle 0 along with
   * the null reference.
   */
  public void add(GroupPendencyItem x) {
    internalJNI.GroupPendencyItemVec_add(swigCPtr, this, GroupPendencyItem.getCPtr(x), x);
  }

  
  public GroupPendencyItem get(int i) {
    return new GroupPendencyItem(internalJNI.GroupPendencyItemVec_get(swigCPtr, this, i), false);
  }

  
  public void set(int i, GroupPendencyItem val) {
    internalJNI.GroupPendencyItemVec_set(swigCPtr, this, i, GroupPendencyItem.getCPtr(val), val);
  }

}
