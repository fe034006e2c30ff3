/*
 * Wraps a native string vector held as a long handle, forwarding each call through internalJNI
 * with that handle and the wrapper itself, which keeps the wrapper reachable for the length of the
 * native call. The native vector is freed only when swigCMemOwn is set, and delete frees it at
 * most once.
 */
package com.tencent.imcore;

public class StrVec {
  protected transient boolean swigCMemOwn;
  private transient long nativePtr;
  
  public StrVec()
  {
    this(internalJNI.new_StrVec__SWIG_0(), true);
  }
  
  public StrVec(long count)
  {
    this(internalJNI.new_StrVec__SWIG_1(count), true);
  }
  
  /**
   * Adopts an existing handle; cMemoryOwn decides whether delete will free it.
   */
  protected StrVec(long cPtr, boolean cMemoryOwn)
  {
    this.swigCMemOwn = cMemoryOwn;
    this.nativePtr = cPtr;
  }
  
  /**
   * Returns 0 for a null vector, so a missing vector becomes a zero handle.
   */
  protected static long getCPtr(StrVec vec)
  {
    if (vec == null) {
      return 0L;
    }
    return vec.nativePtr;
  }
  
  public void add(String value)
  {
    internalJNI.StrVec_add(this.nativePtr, this, value);
  }
  
  public long capacity()
  {
    return internalJNI.StrVec_capacity(this.nativePtr, this);
  }
  
  public void clear()
  {
    internalJNI.StrVec_clear(this.nativePtr, this);
  }
  
  /**
   * Clearing the flag and zeroing the handle before returning makes a later delete, including the
   * one from finalize, a no-op, and synchronized keeps two threads from both freeing.
   */
  public synchronized void delete()
  {
    if (this.nativePtr != 0L)
    {
      if (this.swigCMemOwn)
      {
        this.swigCMemOwn = false;
        internalJNI.delete_StrVec(this.nativePtr);
      }
      this.nativePtr = 0L;
    }
  }
  
  protected void finalize()
  {
    delete();
  }
  
  public String get(int index)
  {
    return internalJNI.StrVec_get(this.nativePtr, this, index);
  }
  
  public boolean isEmpty()
  {
    return internalJNI.StrVec_isEmpty(this.nativePtr, this);
  }
  
  public void reserve(long count)
  {
    internalJNI.StrVec_reserve(this.nativePtr, this, count);
  }
  
  public void set(int index, String value)
  {
    internalJNI.StrVec_set(this.nativePtr, this, index, value);
  }
  
  public long size()
  {
    return internalJNI.StrVec_size(this.nativePtr, this);
  }
}
