package com.tencent.imcore;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the core's records. The record lives in the core's table (internalJNI) as a field map;
 * this object is a handle to it, owning it or borrowing it as the SWIG wrappers do.
 */
public class CoreObject {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  protected final Map<String, Object> fields;

  @SuppressWarnings("unchecked")
  protected CoreObject(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
    Map<String, Object> m = (Map<String, Object>) internalJNI.deref(cPtr);
    fields = m != null ? m : new HashMap<String, Object>();
  }

  protected CoreObject() {
    this(internalJNI.alloc(new HashMap<String, Object>()), true);
  }

  protected static long getCPtr(CoreObject obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        internalJNI.free(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public String getString(String key) {
    Object v = fields.get(key);
    return v == null ? "" : (String) v;
  }

  public long getLong(String key) {
    Object v = fields.get(key);
    return v == null ? 0 : ((Number) v).longValue();
  }

  public boolean getBool(String key) {
    return Boolean.TRUE.equals(fields.get(key));
  }

  public byte[] getBytes(String key) {
    Object v = fields.get(key);
    return v == null ? new byte[0] : (byte[]) v;
  }

  public void set(String key, Object value) {
    fields.put(key, value);
  }

  /** The record itself, for the SDK's objects that read or fill it as a whole. */
  public Map<String, Object> getFields() {
    return fields;
  }

  public Object get(String key) {
    return fields.get(key);
  }
}
