/*
 * Java handle over a native vector of byte arrays, using the same ownership scheme as
 * AddFriendReqVec: swigCPtr holds the native pointer, swigCMemOwn says whether delete, also run
 * from finalize, frees it, and delete zeroes the pointer so later calls skip the free. Elements
 * cross as byte[] values rather than wrapper objects, so add, get and set pass arrays through
 * internalJNI directly.
 */
package com.tencent.imcore;

public class BytesVec {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected BytesVec(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(BytesVec obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        internalJNI.delete_BytesVec(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public BytesVec() {
    this(internalJNI.new_BytesVec__SWIG_0(), true);
  }

  public BytesVec(long n) {
    this(internalJNI.new_BytesVec__SWIG_1(n), true);
  }

  public long size() {
    return internalJNI.BytesVec_size(swigCPtr, this);
  }

  public long capacity() {
    return internalJNI.BytesVec_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    internalJNI.BytesVec_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return internalJNI.BytesVec_isEmpty(swigCPtr, this);
  }

  public void clear() {
    internalJNI.BytesVec_clear(swigCPtr, this);
  }

  public void add(byte[] x) {
    internalJNI.BytesVec_add(swigCPtr, this, x);
  }

  public byte[] get(int i) {
    return internalJNI.BytesVec_get(swigCPtr, this, i);
  }

  public void set(int i, byte[] val) {
    internalJNI.BytesVec_set(swigCPtr, this, i, val);
  }

}
