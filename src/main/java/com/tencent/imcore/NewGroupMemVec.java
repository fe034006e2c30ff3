/*
 * Wraps a native collection of NewGroupMemberInfo records so Java code can size, fill, read and
 * overwrite it by index through internalJNI. Objects made with the public constructors own the
 * native storage and free it on delete or finalization. A wrapper created through the protected
 * constructor with false only borrows the handle.
 */
package com.tencent.imcore;

public class NewGroupMemVec {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
  protected NewGroupMemVec(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  /**
   * Lets other wrappers pass this list to native calls, mapping null to a zero handle.
   */
  protected static long getCPtr(NewGroupMemVec obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        internalJNI.delete_NewGroupMemVec(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public NewGroupMemVec() {
    this(internalJNI.new_NewGroupMemVec__SWIG_0(), true);
  }
  
  public NewGroupMemVec(long n) {
    this(internalJNI.new_NewGroupMemVec__SWIG_1(n), true);
  }
  
  public long size() {
    return internalJNI.NewGroupMemVec_size(swigCPtr, this);
  }
  
  public long capacity() {
    return internalJNI.NewGroupMemVec_capacity(swigCPtr, this);
  }
  
  public void reserve(long n) {
    internalJNI.NewGroupMemVec_reserve(swigCPtr, this, n);
  }
  
  public boolean isEmpty() {
    return internalJNI.NewGroupMemVec_isEmpty(swigCPtr, this);
  }
  
  public void clear() {
    internalJNI.NewGroupMemVec_clear(swigCPtr, this);
  }
  
  public void add(NewGroupMemberInfo x) {
    internalJNI.NewGroupMemVec_add(swigCPtr, this, NewGroupMemberInfo.getCPtr(x), x);
  }
  
  /**
   * Each call builds a new non-owning wrapper, so two gets of one index give distinct Java
   * objects.
   */
  public NewGroupMemberInfo get(int i) {
    return new NewGroupMemberInfo(internalJNI.NewGroupMemVec_get(swigCPtr, this, i), false);
  }
  
  public void set(int i, NewGroupMemberInfo val) {
    internalJNI.NewGroupMemVec_set(swigCPtr, this, i, NewGroupMemberInfo.getCPtr(val), val);
  }
  
}
