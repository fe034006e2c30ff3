/*
 * Wraps a native vector of FriendProfile entries held behind a long handle, and forwards each list
 * operation to internalJNI with that handle and this object. Vectors built by the public
 * constructors own their native memory and release it in delete, which finalize also calls.
 */
package com.tencent.imcore;

public class FriendProfileVec {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected FriendProfileVec(long cPtr, boolean cMemoryOwn)
  {
    this.swigCMemOwn = cMemoryOwn;
    this.swigCPtr = cPtr;
  }

  protected static long getCPtr(FriendProfileVec vec)
  {
    long l;
    // A null vector maps to a zero handle.
    if (vec == null)
      l = 0L;
    else
      l = vec.swigCPtr;
    return l;
  }

  public void add(FriendProfile profile)
  {
    internalJNI.FriendProfileVec_add(this.swigCPtr, this, FriendProfile.getCPtr(profile), profile);
  }

  public long capacity()
  {
    return internalJNI.FriendProfileVec_capacity(this.swigCPtr, this);
  }

  public void clear()
  {
    internalJNI.FriendProfileVec_clear(this.swigCPtr, this);
  }

  public synchronized void delete()
  {
    if (this.swigCPtr != 0L)
    {
      if (this.swigCMemOwn)
      {
        // The flag is cleared before the native free, so repeated delete or finalize calls cannot
        // free the vector twice.
        this.swigCMemOwn = false;
        internalJNI.delete_FriendProfileVec(this.swigCPtr);
      }
      // The handle is zeroed even when this wrapper never owned the memory.
      this.swigCPtr = 0L;
    }
  }

  protected void finalize()
  {
    delete();
  }

  public FriendProfile get(int index)
  {
    // The returned wrapper is created with ownership false, so discarding it frees nothing.
    return new FriendProfile(internalJNI.FriendProfileVec_get(this.swigCPtr, this, index), false);
  }

  public boolean isEmpty()
  {
    return internalJNI.FriendProfileVec_isEmpty(this.swigCPtr, this);
  }

  public void reserve(long count)
  {
    internalJNI.FriendProfileVec_reserve(this.swigCPtr, this, count);
  }

  public void set(int index, FriendProfile profile)
  {
    internalJNI.FriendProfileVec_set(this.swigCPtr, this, index, FriendProfile.getCPtr(profile), profile);
  }

  public long size()
  {
    return internalJNI.FriendProfileVec_size(this.swigCPtr, this);
  }

  public FriendProfileVec()
  {
    this(internalJNI.new_FriendProfileVec__SWIG_0(), true);
  }

  public FriendProfileVec(long size)
  {
    this(internalJNI.new_FriendProfileVec__SWIG_1(size), true);
  }
}
