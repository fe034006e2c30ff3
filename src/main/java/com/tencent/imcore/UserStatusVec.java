/*
 * Wraps a native vector of UserStatus elements as a long handle, forwarding each call through
 * internalJNI with that handle and the wrapper. Elements cross the boundary as a UserStatus handle
 * paired with its Java object. The native vector is freed only when swigCMemOwn is set, and delete
 * frees it at most once.
 */
package com.tencent.imcore;

public class UserStatusVec {
  protected transient boolean swigCMemOwn;
  private transient long nativePtr;
  
  public UserStatusVec()
  {
    this(internalJNI.new_UserStatusVec__SWIG_0(), true);
  }
  
  public UserStatusVec(long count)
  {
    this(internalJNI.new_UserStatusVec__SWIG_1(count), true);
  }
  
  /**
   * Adopts an existing handle; cMemoryOwn decides whether delete will free it.
   */
  protected UserStatusVec(long cPtr, boolean cMemoryOwn)
  {
    this.swigCMemOwn = cMemoryOwn;
    this.nativePtr = cPtr;
  }
  
  /**
   * Returns 0 for a null vector, so a missing vector becomes a zero handle.
   */
  protected static long getCPtr(UserStatusVec vec)
  {
    if (vec == null) {
      return 0L;
    }
    return vec.nativePtr;
  }
  
  public void add(UserStatus status)
  {
    internalJNI.UserStatusVec_add(this.nativePtr, this, UserStatus.getCPtr(status), status);
  }
  
  public long capacity()
  {
    return internalJNI.UserStatusVec_capacity(this.nativePtr, this);
  }
  
  public void clear()
  {
    internalJNI.UserStatusVec_clear(this.nativePtr, this);
  }
  
  /**
   * The flag is cleared and the handle zeroed, so a second delete or the later finalize frees
   * nothing again.
   */
  public synchronized void delete()
  {
    if (this.nativePtr != 0L)
    {
      if (this.swigCMemOwn)
      {
        this.swigCMemOwn = false;
        internalJNI.delete_UserStatusVec(this.nativePtr);
      }
      this.nativePtr = 0L;
    }
  }
  
  protected void finalize()
  {
    delete();
  }
  
  /**
   * The returned wrapper gets false as its ownership argument, the same convention as this class's
   * own flag for a borrowed handle.
   */
  public UserStatus get(int index)
  {
    return new UserStatus(internalJNI.UserStatusVec_get(this.nativePtr, this, index), false);
  }
  
  public boolean isEmpty()
  {
    return internalJNI.UserStatusVec_isEmpty(this.nativePtr, this);
  }
  
  public void reserve(long count)
  {
    internalJNI.UserStatusVec_reserve(this.nativePtr, this, count);
  }
  
  public void set(int index, UserStatus status)
  {
    internalJNI.UserStatusVec_set(this.nativePtr, this, index, UserStatus.getCPtr(status), status);
  }
  
  public long size()
  {
    return internalJNI.UserStatusVec_size(this.nativePtr, this);
  }
}
