/*
 * Gives Java access to a native vector of FriendFutureItem entries through a stored pointer. Each
 * method hands the pointer and this wrapper to internalJNI. The ownership flag, true for the
 * public constructors, decides whether delete frees the native vector.
 */
package com.tencent.imcore;

public class FriendFutureItemVec {
  private transient long swigCPtr;
  /**
   * When false, delete only forgets the pointer and leaves the native vector allocated.
   */
  protected transient boolean swigCMemOwn;

  protected FriendFutureItemVec(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(FriendFutureItemVec obj) {
    // Returns 0 for null so callers can pass a missing vector down as a null native pointer.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      // Checked and cleared under the lock so the native free runs only once, even if the
      // finalizer and an explicit delete race.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        internalJNI.delete_FriendFutureItemVec(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public FriendFutureItemVec() {
    this(internalJNI.new_FriendFutureItemVec__SWIG_0(), true);
  }

  public FriendFutureItemVec(long n) {
    this(internalJNI.new_FriendFutureItemVec__SWIG_1(n), true);
  }

  public long capacity() {
    return internalJNI.FriendFutureItemVec_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    internalJNI.FriendFutureItemVec_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return internalJNI.FriendFutureItemVec_isEmpty(swigCPtr, this);
  }

  public void clear() {
    internalJNI.FriendFutureItemVec_clear(swigCPtr, this);
  }

  public void add(FriendFutureItem x) {
    internalJNI.FriendFutureItemVec_add(swigCPtr, this, FriendFutureItem.getCPtr(x), x);
  }

  public FriendFutureItem get(int i) {
    // Constructed with ownership false, so discarding the result never frees the item.
    return new FriendFutureItem(internalJNI.FriendFutureItemVec_get(swigCPtr, this, i), false);
  }

  public void set(int i, FriendFutureItem val) {
    internalJNI.FriendFutureItemVec_set(swigCPtr, this, i, FriendFutureItem.getCPtr(val), val);
  }

  public long size() {
    return internalJNI.FriendFutureItemVec_size(swigCPtr, this);
  }

}
