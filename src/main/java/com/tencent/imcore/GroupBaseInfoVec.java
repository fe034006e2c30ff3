/*
 * Wraps a native vector of GroupBaseInfo elements behind an opaque handle, and forwards every
 * size, capacity and element operation to internalJNI with that handle. Whether delete frees the
 * native vector depends on the ownership flag set at construction.
 */
package com.tencent.imcore;

public class GroupBaseInfoVec {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
  protected GroupBaseInfoVec(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  
  protected static long getCPtr(GroupBaseInfoVec obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  
  protected void finalize() {
    delete();
  }

  
  /**
   * After the first call the handle is zeroed, so later calls do nothing. The flag is cleared
   * before the native free, so a repeated or finalizer call cannot free the vector twice.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        internalJNI.delete_GroupBaseInfoVec(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  
  public GroupBaseInfoVec() {
    this(internalJNI.new_GroupBaseInfoVec__SWIG_0(), true);
  }

  
  public GroupBaseInfoVec(long n) {
    this(internalJNI.new_GroupBaseInfoVec__SWIG_1(n), true);
  }

  
  public long size() {
    return internalJNI.GroupBaseInfoVec_size(swigCPtr, this);
  }

  
  public long capacity() {
    return internalJNI.GroupBaseInfoVec_capacity(swigCPtr, this);
  }

  
  public void reserve(long n) {
    internalJNI.GroupBaseInfoVec_reserve(swigCPtr, this, n);
  }

  
  public boolean isEmpty() {
    return internalJNI.GroupBaseInfoVec_isEmpty(swigCPtr, this);
  }

  
  public void clear() {
    internalJNI.GroupBaseInfoVec_clear(swigCPtr, this);
  }

  
  public void add(GroupBaseInfo x) {
    internalJNI.GroupBaseInfoVec_add(swigCPtr, this, GroupBaseInfo.getCPtr(x), x);
  }

  
  /**
   * The returned wrapper is built with ownership false, so deleting it never frees the element.
   */
  public GroupBaseInfo get(int i) {
    return new GroupBaseInfo(internalJNI.GroupBaseInfoVec_get(swigCPtr, this, i), false);
  }

  
  public void set(int i, GroupBaseInfo val) {
    internalJNI.GroupBaseInfoVec_set(swigCPtr, this, i, GroupBaseInfo.getCPtr(val), val);
  }

}
