/*
 * Java handle over a native vector of AddFriendReq: swigCPtr holds the native pointer and every
 * operation forwards it to internalJNI. swigCMemOwn records whether this handle must free the
 * native vector; delete frees it at most once and then zeroes the pointer, and finalize calls
 * delete. Objects returned by get are created with ownership false, so they point into the vector
 * and must not be used after it is deleted.
 */
package com.tencent.imcore;

public class AddFriendReqVec {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected AddFriendReqVec(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(AddFriendReqVec obj) {
    // A null wrapper maps to pointer 0.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Ownership is dropped before the native free, and the pointer is zeroed afterward, so a
        // second delete skips the free.
        swigCMemOwn = false;
        internalJNI.delete_AddFriendReqVec(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public AddFriendReqVec() {
    this(internalJNI.new_AddFriendReqVec__SWIG_0(), true);
  }

  public AddFriendReqVec(long n) {
    this(internalJNI.new_AddFriendReqVec__SWIG_1(n), true);
  }

  public long size() {
    return internalJNI.AddFriendReqVec_size(swigCPtr, this);
  }

  public long capacity() {
    return internalJNI.AddFriendReqVec_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    internalJNI.AddFriendReqVec_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return internalJNI.AddFriendReqVec_isEmpty(swigCPtr, this);
  }

  public void clear() {
    internalJNI.AddFriendReqVec_clear(swigCPtr, this);
  }

  public void add(AddFriendReq x) {
    internalJNI.AddFriendReqVec_add(swigCPtr, this, AddFriendReq.getCPtr(x), x);
  }

  public AddFriendReq get(int i) {
    return new AddFriendReq(internalJNI.AddFriendReqVec_get(swigCPtr, this, i), false);
  }

  public void set(int i, AddFriendReq val) {
    internalJNI.AddFriendReqVec_set(swigCPtr, this, i, AddFriendReq.getCPtr(val), val);
  }

}
