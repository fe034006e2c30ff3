/*
 * Wraps a native vector of FriendGroup values as a pointer and an ownership flag, forwarding each
 * call to internalJNI. Deleting an owning wrapper frees the native vector once and then zeroes the
 * pointer.
 */
package com.tencent.imcore;

public class FriendGroupVec {
  private transient long swigCPtr;
  /**
   * Set to true by both public constructors, so vectors created from Java are freed by delete.
   */
  protected transient boolean swigCMemOwn;

  protected FriendGroupVec(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(FriendGroupVec obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * The method is synchronized and guarded by the zero check, so repeated calls do nothing after
   * the first.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        internalJNI.delete_FriendGroupVec(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public FriendGroupVec() {
    this(internalJNI.new_FriendGroupVec__SWIG_0(), true);
  }

  public FriendGroupVec(long n) {
    this(internalJNI.new_FriendGroupVec__SWIG_1(n), true);
  }

  public long capacity() {
    return internalJNI.FriendGroupVec_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    internalJNI.FriendGroupVec_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return internalJNI.FriendGroupVec_isEmpty(swigCPtr, this);
  }

  public void clear() {
    internalJNI.FriendGroupVec_clear(swigCPtr, this);
  }

  public void add(FriendGroup x) {
    internalJNI.FriendGroupVec_add(swigCPtr, this, FriendGroup.getCPtr(x), x);
  }

  public FriendGroup get(int i) {
    // Returns a non-owning view; releasing it never frees the group.
    return new FriendGroup(internalJNI.FriendGroupVec_get(swigCPtr, this, i), false);
  }

  public void set(int i, FriendGroup val) {
    internalJNI.FriendGroupVec_set(swigCPtr, this, i, FriendGroup.getCPtr(val), val);
  }

  /**
   * The size is reported as a long, but get and set take int indices, so positions above
   * Integer.MAX_VALUE cannot be reached.
   */
  public long size() {
    return internalJNI.FriendGroupVec_size(swigCPtr, this);
  }

}
