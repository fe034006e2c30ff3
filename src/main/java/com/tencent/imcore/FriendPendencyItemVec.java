/*
 * Provides a Java handle on a native vector of FriendPendencyItem entries, kept as a raw pointer.
 * All reads and writes go through internalJNI with that pointer and this wrapper. An ownership
 * flag, fixed at construction, decides whether delete or finalize releases the native vector.
 */
package com.tencent.imcore;

public class FriendPendencyItemVec {
  private transient long swigCPtr;
  /**
   * Cleared inside delete before the native free, so a second call never frees the same vector
   * again.
   */
  protected transient boolean swigCMemOwn;

  protected FriendPendencyItemVec(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(FriendPendencyItemVec obj) {
    // Null maps to 0, the same value a deleted wrapper holds.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        internalJNI.delete_FriendPendencyItemVec(swigCPtr);
      }
      // Reached for both owning and non-owning wrappers; afterwards every method forwards pointer
      // 0.
      swigCPtr = 0;
    }
  }

  public FriendPendencyItemVec() {
    this(internalJNI.new_FriendPendencyItemVec__SWIG_0(), true);
  }

  public FriendPendencyItemVec(long n) {
    this(internalJNI.new_FriendPendencyItemVec__SWIG_1(n), true);
  }

  public long capacity() {
    return internalJNI.FriendPendencyItemVec_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    internalJNI.FriendPendencyItemVec_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return internalJNI.FriendPendencyItemVec_isEmpty(swigCPtr, this);
  }

  public void clear() {
    internalJNI.FriendPendencyItemVec_clear(swigCPtr, this);
  }

  public void add(FriendPendencyItem x) {
    internalJNI.FriendPendencyItemVec_add(swigCPtr, this, FriendPendencyItem.getCPtr(x), x);
  }

  public FriendPendencyItem get(int i) {
    // Ownership false, so the returned wrapper never frees the item it points at.
    return new FriendPendencyItem(internalJNI.FriendPendencyItemVec_get(swigCPtr, this, i), false);
  }

  public void set(int i, FriendPendencyItem val) {
    internalJNI.FriendPendencyItemVec_set(swigCPtr, this, i, FriendPendencyItem.getCPtr(val), val);
  }

  public long size() {
    return internalJNI.FriendPendencyItemVec_size(swigCPtr, this);
  }

}
