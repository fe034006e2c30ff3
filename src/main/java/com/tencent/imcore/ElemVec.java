/*
 * Wraps a native vector of Elem objects held as a raw pointer, forwarding each operation to
 * internalJNI with that pointer and this wrapper. The ownership flag decides whether delete,
 * whether called directly or by finalize, frees the native vector.
 */
package com.tencent.imcore;

public class ElemVec {
  /**
   * Native address of the vector; it becomes 0 after delete, and from then on every method passes
   * 0 to the native side.
   */
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected ElemVec(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ElemVec obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // The flag is cleared before the native free, so a repeated delete cannot free the vector
        // twice.
        swigCMemOwn = false;
        internalJNI.delete_ElemVec(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ElemVec() {
    this(internalJNI.new_ElemVec__SWIG_0(), true);
  }

  public ElemVec(long n) {
    this(internalJNI.new_ElemVec__SWIG_1(n), true);
  }

  public long capacity() {
    return internalJNI.ElemVec_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    internalJNI.ElemVec_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return internalJNI.ElemVec_isEmpty(swigCPtr, this);
  }

  public void clear() {
    internalJNI.ElemVec_clear(swigCPtr, this);
  }

  public void add(Elem x) {
    internalJNI.ElemVec_add(swigCPtr, this, Elem.getCPtr(x), x);
  }

  public Elem get(int i) {
    // Ownership false means deleting or finalizing the returned wrapper never frees the element
    // itself.
    return new Elem(internalJNI.ElemVec_get(swigCPtr, this, i), false);
  }

  public void set(int i, Elem val) {
    internalJNI.ElemVec_set(swigCPtr, this, i, Elem.getCPtr(val), val);
  }

  public long size() {
    return internalJNI.ElemVec_size(swigCPtr, this);
  }

}
