/*
 * Holds a native vector of FriendChangeUserInfo entries behind a pointer, forwarding every
 * operation to internalJNI. Whether delete or finalize frees that vector depends on the ownership
 * flag set at construction. The public constructors always take ownership.
 */
package com.tencent.imcore;

public class FriendChangeInfoVec {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  /**
   * Adopts an existing native pointer; with cMemoryOwn true, this wrapper becomes responsible for
   * freeing it.
   */
  protected FriendChangeInfoVec(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(FriendChangeInfoVec obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Runs delete if the collector finalizes the object; an earlier explicit delete turns this into
   * a no-op.
   */
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        internalJNI.delete_FriendChangeInfoVec(swigCPtr);
      }
      // The pointer is zeroed even for a non-owning wrapper, so later calls never reuse the old
      // address.
      swigCPtr = 0;
    }
  }

  public FriendChangeInfoVec() {
    this(internalJNI.new_FriendChangeInfoVec__SWIG_0(), true);
  }

  public FriendChangeInfoVec(long n) {
    this(internalJNI.new_FriendChangeInfoVec__SWIG_1(n), true);
  }

  public long capacity() {
    return internalJNI.FriendChangeInfoVec_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    internalJNI.FriendChangeInfoVec_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return internalJNI.FriendChangeInfoVec_isEmpty(swigCPtr, this);
  }

  public void clear() {
    internalJNI.FriendChangeInfoVec_clear(swigCPtr, this);
  }

  public void add(FriendChangeUserInfo x) {
    internalJNI.FriendChangeInfoVec_add(swigCPtr, this, FriendChangeUserInfo.getCPtr(x), x);
  }

  public FriendChangeUserInfo get(int i) {
    // Returns a non-owning wrapper, so its delete never frees the entry inside the vector.
    return new FriendChangeUserInfo(internalJNI.FriendChangeInfoVec_get(swigCPtr, this, i), false);
  }

  public void set(int i, FriendChangeUserInfo val) {
    internalJNI.FriendChangeInfoVec_set(swigCPtr, this, i, FriendChangeUserInfo.getCPtr(val), val);
  }

  public long size() {
    return internalJNI.FriendChangeInfoVec_size(swigCPtr, this);
  }

}
