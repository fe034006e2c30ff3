/*
 * Exposes a native vector of MemberInfo elements through a long handle. The class keeps no
 * Java-side element list, so size, isEmpty and get always reflect the native state. Ownership
 * decides whether delete releases that vector.
 */
package com.tencent.imcore;

public class GroupMemberInfoVec {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
  /**
   * Stores the handle and the ownership flag as given. A zero handle is accepted here and is only
   * tested later, by delete.
   */
  protected GroupMemberInfoVec(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  
  protected static long getCPtr(GroupMemberInfoVec obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  
  protected void finalize() {
    delete();
  }

  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        internalJNI.delete_GroupMemberInfoVec(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  
  public GroupMemberInfoVec() {
    this(internalJNI.new_GroupMemberInfoVec__SWIG_0(), true);
  }

  
  public GroupMemberInfoVec(long n) {
    this(internalJNI.new_GroupMemberInfoVec__SWIG_1(n), true);
  }

  
  public long size() {
    return internalJNI.GroupMemberInfoVec_size(swigCPtr, this);
  }

  
  public long capacity() {
    return internalJNI.GroupMemberInfoVec_capacity(swigCPtr, this);
  }

  
  public void reserve(long n) {
    internalJNI.GroupMemberInfoVec_reserve(swigCPtr, this, n);
  }

  
  public boolean isEmpty() {
    return internalJNI.GroupMemberInfoVec_isEmpty(swigCPtr, this);
  }

  
  public void clear() {
    internalJNI.GroupMemberInfoVec_clear(swigCPtr, this);
  }

  
  public void add(MemberInfo x) {
    internalJNI.GroupMemberInfoVec_add(swigCPtr, this, MemberInfo.getCPtr(x), x);
  }

  
  /**
   * Index i is an int while size returns a long, and bounds checking is left to the native side.
   * The result does not own its element.
   */
  public MemberInfo get(int i) {
    return new MemberInfo(internalJNI.GroupMemberInfoVec_get(swigCPtr, this, i), false);
  }

  
  public void set(int i, MemberInfo val) {
    internalJNI.GroupMemberInfoVec_set(swigCPtr, this, i, MemberInfo.getCPtr(val), val);
  }

}
