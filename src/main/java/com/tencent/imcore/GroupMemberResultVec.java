/*
 * Binds a native vector of MemberResult values to Java, forwarding each call with the handle held
 * in swigCPtr. Owned instances release the vector on delete or finalization, while borrowed ones
 * only forget the handle.
 */
package com.tencent.imcore;

public class GroupMemberResultVec {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
  protected GroupMemberResultVec(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  
  protected static long getCPtr(GroupMemberResultVec obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  
  /**
   * Hands cleanup to delete, whose zeroed handle makes this a no-op if delete has already run.
   */
  protected void finalize() {
    delete();
  }

  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        internalJNI.delete_GroupMemberResultVec(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  
  public GroupMemberResultVec() {
    this(internalJNI.new_GroupMemberResultVec__SWIG_0(), true);
  }

  
  public GroupMemberResultVec(long n) {
    this(internalJNI.new_GroupMemberResultVec__SWIG_1(n), true);
  }

  
  public long size() {
    return internalJNI.GroupMemberResultVec_size(swigCPtr, this);
  }

  
  public long capacity() {
    return internalJNI.GroupMemberResultVec_capacity(swigCPtr, this);
  }

  
  /**
   * Only forwards n; whether capacity grows, and what capacity later reports, is decided natively.
   */
  public void reserve(long n) {
    internalJNI.GroupMemberResultVec_reserve(swigCPtr, this, n);
  }

  
  public boolean isEmpty() {
    return internalJNI.GroupMemberResultVec_isEmpty(swigCPtr, this);
  }

  
  public void clear() {
    internalJNI.GroupMemberResultVec_clear(swigCPtr, this);
  }

  
  public void add(MemberResult x) {
    internalJNI.GroupMemberResultVec_add(swigCPtr, this, MemberResult.getCPtr(x), x);
  }

  
  public MemberResult get(int i) {
    return new MemberResult(internalJNI.GroupMemberResultVec_get(swigCPtr, this, i), false);
  }

  
  /**
   * Passes both the handle and the object for val, which keeps val reachable until the native call
   * returns.
   */
  public void set(int i, MemberResult val) {
    internalJNI.GroupMemberResultVec_set(swigCPtr, this, i, MemberResult.getCPtr(val), val);
  }

}
