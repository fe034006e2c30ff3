package com.tencent.imcore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry points of the IM core. The native library is replaced by an in-memory core: a "pointer" is
 * a handle into the table below, vectors are lists and records are field maps (see CoreObject).
 */
public class internalJNI {
  private static final Map<Long, Object> heap = new HashMap<Long, Object>();
  private static final IdentityHashMap<Object, Long> handles = new IdentityHashMap<Object, Long>();
  private static long nextHandle = 1;

  static synchronized long alloc(Object o) {
    long p = nextHandle++;
    heap.put(p, o);
    handles.put(o, p);
    return p;
  }

  static synchronized Object deref(long p) {
    return heap.get(p);
  }

  /** The handle of an object the core holds, made on first use (borrowed by the caller). */
  static synchronized long ptrOf(Object o) {
    Long p = handles.get(o);
    return p != null ? p : alloc(o);
  }

  static synchronized void free(long p) {
    Object o = heap.remove(p);
    if (o != null) {
      handles.remove(o);
    }
  }

  /** Frees a vector and the handles given out for its elements. */
  static synchronized void freeVector(long p) {
    List<Object> l = list(p);
    if (l != null) {
      for (Object o : l) {
        Long h = handles.remove(o);
        if (h != null) {
          heap.remove(h);
        }
      }
    }
    free(p);
  }

  @SuppressWarnings("unchecked")
  private static List<Object> list(long p) {
    return (List<Object>) deref(p);
  }

  /** Vectors hold copies of the records added to them, as std::vector does. */
  @SuppressWarnings("unchecked")
  static Object copy(Object o) {
    if (o instanceof Map) {
      return new HashMap<String, Object>((Map<String, Object>) o);
    }
    return o;
  }

  public static long new_AddFriendReqVec__SWIG_0() {
    return alloc(new ArrayList<Object>());
  }

  public static long new_AddFriendReqVec__SWIG_1(long n) {
    ArrayList<Object> list = new ArrayList<Object>();
    for (long k = 0; k < n; k++) {
      list.add(new HashMap<String, Object>());
    }
    return alloc(list);
  }

  public static void delete_AddFriendReqVec(long p) {
    freeVector(p);
  }

  public static long AddFriendReqVec_size(long p, AddFriendReqVec self) {
    return list(p).size();
  }

  public static long AddFriendReqVec_capacity(long p, AddFriendReqVec self) {
    return list(p).size();
  }

  public static void AddFriendReqVec_reserve(long p, AddFriendReqVec self, long n) {
  }

  public static boolean AddFriendReqVec_isEmpty(long p, AddFriendReqVec self) {
    return list(p).isEmpty();
  }

  public static void AddFriendReqVec_clear(long p, AddFriendReqVec self) {
    list(p).clear();
  }

  public static void AddFriendReqVec_add(long p, AddFriendReqVec self, long xp, AddFriendReq x) {
    list(p).add(copy(deref(xp)));
  }

  public static long AddFriendReqVec_get(long p, AddFriendReqVec self, int i) {
    return ptrOf(list(p).get(i));
  }

  public static void AddFriendReqVec_set(long p, AddFriendReqVec self, int i, long xp, AddFriendReq x) {
    list(p).set(i, copy(deref(xp)));
  }

  public static long new_BytesVec__SWIG_0() {
    return alloc(new ArrayList<Object>());
  }

  public static long new_BytesVec__SWIG_1(long n) {
    ArrayList<Object> list = new ArrayList<Object>();
    for (long k = 0; k < n; k++) {
      list.add(new byte[0]);
    }
    return alloc(list);
  }

  public static void delete_BytesVec(long p) {
    free(p);
  }

  public static long BytesVec_size(long p, BytesVec self) {
    return list(p).size();
  }

  public static long BytesVec_capacity(long p, BytesVec self) {
    return list(p).size();
  }

  public static void BytesVec_reserve(long p, BytesVec self, long n) {
  }

  public static boolean BytesVec_isEmpty(long p, BytesVec self) {
    return list(p).isEmpty();
  }

  public static void BytesVec_clear(long p, BytesVec self) {
    list(p).clear();
  }

  public static void BytesVec_add(long p, BytesVec self, byte[] x) {
    list(p).add(x);
  }

  public static byte[] BytesVec_get(long p, BytesVec self, int i) {
    return (byte[]) list(p).get(i);
  }

  public static void BytesVec_set(long p, BytesVec self, int i, byte[] x) {
    list(p).set(i, x);
  }

  public static long new_ElemVec__SWIG_0() {
    return alloc(new ArrayList<Object>());
  }

  public static long new_ElemVec__SWIG_1(long n) {
    ArrayList<Object> list = new ArrayList<Object>();
    for (long k = 0; k < n; k++) {
      list.add(new HashMap<String, Object>());
    }
    return alloc(list);
  }

  public static void delete_ElemVec(long p) {
    freeVector(p);
  }

  public static long ElemVec_size(long p, ElemVec self) {
    return list(p).size();
  }

  public static long ElemVec_capacity(long p, ElemVec self) {
    return list(p).size();
  }

  public static void ElemVec_reserve(long p, ElemVec self, long n) {
  }

  public static boolean ElemVec_isEmpty(long p, ElemVec self) {
    return list(p).isEmpty();
  }

  public static void ElemVec_clear(long p, ElemVec self) {
    list(p).clear();
  }

  public static void ElemVec_add(long p, ElemVec self, long xp, Elem x) {
    list(p).add(copy(deref(xp)));
  }

  public static long ElemVec_get(long p, ElemVec self, int i) {
    return ptrOf(list(p).get(i));
  }

  public static void ElemVec_set(long p, ElemVec self, int i, long xp, Elem x) {
    list(p).set(i, copy(deref(xp)));
  }

  public static long new_ErrInfoVec__SWIG_0() {
    return alloc(new ArrayList<Object>());
  }

  public static long new_ErrInfoVec__SWIG_1(long n) {
    ArrayList<Object> list = new ArrayList<Object>();
    for (long k = 0; k < n; k++) {
      list.add(new HashMap<String, Object>());
    }
    return alloc(list);
  }

  public static void delete_ErrInfoVec(long p) {
    freeVector(p);
  }

  public static long ErrInfoVec_size(long p, ErrInfoVec self) {
    return list(p).size();
  }

  public static long ErrInfoVec_capacity(long p, ErrInfoVec self) {
    return list(p).size();
  }

  public static void ErrInfoVec_reserve(long p, ErrInfoVec self, long n) {
  }

  public static boolean ErrInfoVec_isEmpty(long p, ErrInfoVec self) {
    return list(p).isEmpty();
  }

  public static void ErrInfoVec_clear(long p, ErrInfoVec self) {
    list(p).clear();
  }

  public static void ErrInfoVec_add(long p, ErrInfoVec self, long xp, IBatchOprCallback.BatchOprDetailInfo.ErrInfo x) {
    list(p).add(copy(deref(xp)));
  }

  public static long ErrInfoVec_get(long p, ErrInfoVec self, int i) {
    return ptrOf(list(p).get(i));
  }

  public static void ErrInfoVec_set(long p, ErrInfoVec self, int i, long xp, IBatchOprCallback.BatchOprDetailInfo.ErrInfo x) {
    list(p).set(i, copy(deref(xp)));
  }

  public static long new_FriendChangeInfoVec__SWIG_0() {
    return alloc(new ArrayList<Object>());
  }

  public static long new_FriendChangeInfoVec__SWIG_1(long n) {
    ArrayList<Object> list = new ArrayList<Object>();
    for (long k = 0; k < n; k++) {
      list.add(new HashMap<String, Object>());
    }
    return alloc(list);
  }

  public static void delete_FriendChangeInfoVec(long p) {
    freeVector(p);
  }

  public static long FriendChangeInfoVec_size(long p, FriendChangeInfoVec self) {
    return list(p).size();
  }

  public static long FriendChangeInfoVec_capacity(long p, FriendChangeInfoVec self) {
    return list(p).size();
  }

  public static void FriendChangeInfoVec_reserve(long p, FriendChangeInfoVec self, long n) {
  }

  public static boolean FriendChangeInfoVec_isEmpty(long p, FriendChangeInfoVec self) {
    return list(p).isEmpty();
  }

  public static void FriendChangeInfoVec_clear(long p, FriendChangeInfoVec self) {
    list(p).clear();
  }

  public static void FriendChangeInfoVec_add(long p, FriendChangeInfoVec self, long xp, FriendChangeUserInfo x) {
    list(p).add(copy(deref(xp)));
  }

  public static long FriendChangeInfoVec_get(long p, FriendChangeInfoVec self, int i) {
    return ptrOf(list(p).get(i));
  }

  public static void FriendChangeInfoVec_set(long p, FriendChangeInfoVec self, int i, long xp, FriendChangeUserInfo x) {
    list(p).set(i, copy(deref(xp)));
  }

  public static long new_FriendFutureItemVec__SWIG_0() {
    return alloc(new ArrayList<Object>());
  }

  public static long new_FriendFutureItemVec__SWIG_1(long n) {
    ArrayList<Object> list = new ArrayList<Object>();
    for (long k = 0; k < n; k++) {
      list.add(new HashMap<String, Object>());
    }
    return alloc(list);
  }

  public static void delete_FriendFutureItemVec(long p) {
    freeVector(p);
  }

  public static long FriendFutureItemVec_size(long p, FriendFutureItemVec self) {
    return list(p).size();
  }

  public static long FriendFutureItemVec_capacity(long p, FriendFutureItemVec self) {
    return list(p).size();
  }

  public static void FriendFutureItemVec_reserve(long p, FriendFutureItemVec self, long n) {
  }

  public static boolean FriendFutureItemVec_isEmpty(long p, FriendFutureItemVec self) {
    return list(p).isEmpty();
  }

  public static void FriendFutureItemVec_clear(long p, FriendFutureItemVec self) {
    list(p).clear();
  }

  public static void FriendFutureItemVec_add(long p, FriendFutureItemVec self, long xp, FriendFutureItem x) {
    list(p).add(copy(deref(xp)));
  }

  public static long FriendFutureItemVec_get(long p, FriendFutureItemVec self, int i) {
    return ptrOf(list(p).get(i));
  }

  public static void FriendFutureItemVec_set(long p, FriendFutureItemVec self, int i, long xp, FriendFutureItem x) {
    list(p).set(i, copy(deref(xp)));
  }

  public static long new_FriendGroupVec__SWIG_0() {
    return alloc(new ArrayList<Object>());
  }

  public static long new_FriendGroupVec__SWIG_1(long n) {
    ArrayList<Object> list = new ArrayList<Object>();
    for (long k = 0; k < n; k++) {
      list.add(new HashMap<String, Object>());
    }
    return alloc(list);
  }

  public static void delete_FriendGroupVec(long p) {
    freeVector(p);
  }

  public static long FriendGroupVec_size(long p, FriendGroupVec self) {
    return list(p).size();
  }

  public static long FriendGroupVec_capacity(long p, FriendGroupVec self) {
    return list(p).size();
  }

  public static void FriendGroupVec_reserve(long p, FriendGroupVec self, long n) {
  }

  public static boolean FriendGroupVec_isEmpty(long p, FriendGroupVec self) {
    return list(p).isEmpty();
  }

  public static void FriendGroupVec_clear(long p, FriendGroupVec self) {
    list(p).clear();
  }

  public static void FriendGroupVec_add(long p, FriendGroupVec self, long xp, FriendGroup x) {
    list(p).add(copy(deref(xp)));
  }

  public static long FriendGroupVec_get(long p, FriendGroupVec self, int i) {
    return ptrOf(list(p).get(i));
  }

  public static void FriendGroupVec_set(long p, FriendGroupVec self, int i, long xp, FriendGroup x) {
    list(p).set(i, copy(deref(xp)));
  }

  public static long new_FriendPendencyItemVec__SWIG_0() {
    return alloc(new ArrayList<Object>());
  }

  public static long new_FriendPendencyItemVec__SWIG_1(long n) {
    ArrayList<Object> list = new ArrayList<Object>();
    for (long k = 0; k < n; k++) {
      list.add(new HashMap<String, Object>());
    }
    return alloc(list);
  }

  public static void delete_FriendPendencyItemVec(long p) {
    freeVector(p);
  }

  public static long FriendPendencyItemVec_size(long p, FriendPendencyItemVec self) {
    return list(p).size();
  }

  public static long FriendPendencyItemVec_capacity(long p, FriendPendencyItemVec self) {
    return list(p).size();
  }

  public static void FriendPendencyItemVec_reserve(long p, FriendPendencyItemVec self, long n) {
  }

  public static boolean FriendPendencyItemVec_isEmpty(long p, FriendPendencyItemVec self) {
    return list(p).isEmpty();
  }

  public static void FriendPendencyItemVec_clear(long p, FriendPendencyItemVec self) {
    list(p).clear();
  }

  public static void FriendPendencyItemVec_add(long p, FriendPendencyItemVec self, long xp, FriendPendencyItem x) {
    list(p).add(copy(deref(xp)));
  }

  public static long FriendPendencyItemVec_get(long p, FriendPendencyItemVec self, int i) {
    return ptrOf(list(p).get(i));
  }

  public static void FriendPendencyItemVec_set(long p, FriendPendencyItemVec self, int i, long xp, FriendPendencyItem x) {
    list(p).set(i, copy(deref(xp)));
  }

  public static long new_FriendProfileVec__SWIG_0() {
    return alloc(new ArrayList<Object>());
  }

  public static long new_FriendProfileVec__SWIG_1(long n) {
    ArrayList<Object> list = new ArrayList<Object>();
    for (long k = 0; k < n; k++) {
      list.add(new HashMap<String, Object>());
    }
    return alloc(list);
  }

  public static void delete_FriendProfileVec(long p) {
    freeVector(p);
  }

  public static long FriendProfileVec_size(long p, FriendProfileVec self) {
    return list(p).size();
  }

  public static long FriendProfileVec_capacity(long p, FriendProfileVec self) {
    return list(p).size();
  }

  public static void FriendProfileVec_reserve(long p, FriendProfileVec self, long n) {
  }

  public static boolean FriendProfileVec_isEmpty(long p, FriendProfileVec self) {
    return list(p).isEmpty();
  }

  public static void FriendProfileVec_clear(long p, FriendProfileVec self) {
    list(p).clear();
  }

  public static void FriendProfileVec_add(long p, FriendProfileVec self, long xp, FriendProfile x) {
    list(p).add(copy(deref(xp)));
  }

  public static long FriendProfileVec_get(long p, FriendProfileVec self, int i) {
    return ptrOf(list(p).get(i));
  }

  public static void FriendProfileVec_set(long p, FriendProfileVec self, int i, long xp, FriendProfile x) {
    list(p).set(i, copy(deref(xp)));
  }

  public static long new_GroupBaseInfoVec__SWIG_0() {
    return alloc(new ArrayList<Object>());
  }

  public static long new_GroupBaseInfoVec__SWIG_1(long n) {
    ArrayList<Object> list = new ArrayList<Object>();
    for (long k = 0; k < n; k++) {
      list.add(new HashMap<String, Object>());
    }
    return alloc(list);
  }

  public static void delete_GroupBaseInfoVec(long p) {
    freeVector(p);
  }

  public static long GroupBaseInfoVec_size(long p, GroupBaseInfoVec self) {
    return list(p).size();
  }

  public static long GroupBaseInfoVec_capacity(long p, GroupBaseInfoVec self) {
    return list(p).size();
  }

  public static void GroupBaseInfoVec_reserve(long p, GroupBaseInfoVec self, long n) {
  }

  public static boolean GroupBaseInfoVec_isEmpty(long p, GroupBaseInfoVec self) {
    return list(p).isEmpty();
  }

  public static void GroupBaseInfoVec_clear(long p, GroupBaseInfoVec self) {
    list(p).clear();
  }

  public static void GroupBaseInfoVec_add(long p, GroupBaseInfoVec self, long xp, GroupBaseInfo x) {
    list(p).add(copy(deref(xp)));
  }

  public static long GroupBaseInfoVec_get(long p, GroupBaseInfoVec self, int i) {
    return ptrOf(list(p).get(i));
  }

  public static void GroupBaseInfoVec_set(long p, GroupBaseInfoVec self, int i, long xp, GroupBaseInfo x) {
    list(p).set(i, copy(deref(xp)));
  }

  public static long new_GroupCacheInfoVec__SWIG_0() {
    return alloc(new ArrayList<Object>());
  }

  public static long new_GroupCacheInfoVec__SWIG_1(long n) {
    ArrayList<Object> list = new ArrayList<Object>();
    for (long k = 0; k < n; k++) {
      list.add(new HashMap<String, Object>());
    }
    return alloc(list);
  }

  public static void delete_GroupCacheInfoVec(long p) {
    freeVector(p);
  }

  public static long GroupCacheInfoVec_size(long p, GroupCacheInfoVec self) {
    return list(p).size();
  }

  public static long GroupCacheInfoVec_capacity(long p, GroupCacheInfoVec self) {
    return list(p).size();
  }

  public static void GroupCacheInfoVec_reserve(long p, GroupCacheInfoVec self, long n) {
  }

  public static boolean GroupCacheInfoVec_isEmpty(long p, GroupCacheInfoVec self) {
    return list(p).isEmpty();
  }

  public static void GroupCacheInfoVec_clear(long p, GroupCacheInfoVec self) {
    list(p).clear();
  }

  public static void GroupCacheInfoVec_add(long p, GroupCacheInfoVec self, long xp, GroupCacheInfo x) {
    list(p).add(copy(deref(xp)));
  }

  public static long GroupCacheInfoVec_get(long p, GroupCacheInfoVec self, int i) {
    return ptrOf(list(p).get(i));
  }

  public static void GroupCacheInfoVec_set(long p, GroupCacheInfoVec self, int i, long xp, GroupCacheInfo x) {
    list(p).set(i, copy(deref(xp)));
  }

  public static long new_GroupDetailInfoVec__SWIG_0() {
    return alloc(new ArrayList<Object>());
  }

  public static long new_GroupDetailInfoVec__SWIG_1(long n) {
    ArrayList<Object> list = new ArrayList<Object>();
    for (long k = 0; k < n; k++) {
      list.add(new HashMap<String, Object>());
    }
    return alloc(list);
  }

  public static void delete_GroupDetailInfoVec(long p) {
    freeVector(p);
  }

  public static long GroupDetailInfoVec_size(long p, GroupDetailInfoVec self) {
    return list(p).size();
  }

  public static long GroupDetailInfoVec_capacity(long p, GroupDetailInfoVec self) {
    return list(p).size();
  }

  public static void GroupDetailInfoVec_reserve(long p, GroupDetailInfoVec self, long n) {
  }

  public static boolean GroupDetailInfoVec_isEmpty(long p, GroupDetailInfoVec self) {
    return list(p).isEmpty();
  }

  public static void GroupDetailInfoVec_clear(long p, GroupDetailInfoVec self) {
    list(p).clear();
  }

  public static void GroupDetailInfoVec_add(long p, GroupDetailInfoVec self, long xp, GroupDetailInfo x) {
    list(p).add(copy(deref(xp)));
  }

  public static long GroupDetailInfoVec_get(long p, GroupDetailInfoVec self, int i) {
    return ptrOf(list(p).get(i));
  }

  public static void GroupDetailInfoVec_set(long p, GroupDetailInfoVec self, int i, long xp, GroupDetailInfo x) {
    list(p).set(i, copy(deref(xp)));
  }

  public static long new_GroupMemberInfoVec__SWIG_0() {
    return alloc(new ArrayList<Object>());
  }

  public static long new_GroupMemberInfoVec__SWIG_1(long n) {
    ArrayList<Object> list = new ArrayList<Object>();
    for (long k = 0; k < n; k++) {
      list.add(new HashMap<String, Object>());
    }
    return alloc(list);
  }

  public static void delete_GroupMemberInfoVec(long p) {
    freeVector(p);
  }

  public static long GroupMemberInfoVec_size(long p, GroupMemberInfoVec self) {
    return list(p).size();
  }

  public static long GroupMemberInfoVec_capacity(long p, GroupMemberInfoVec self) {
    return list(p).size();
  }

  public static void GroupMemberInfoVec_reserve(long p, GroupMemberInfoVec self, long n) {
  }

  public static boolean GroupMemberInfoVec_isEmpty(long p, GroupMemberInfoVec self) {
    return list(p).isEmpty();
  }

  public static void GroupMemberInfoVec_clear(long p, GroupMemberInfoVec self) {
    list(p).clear();
  }

  public static void GroupMemberInfoVec_add(long p, GroupMemberInfoVec self, long xp, MemberInfo x) {
    list(p).add(copy(deref(xp)));
  }

  public static long GroupMemberInfoVec_get(long p, GroupMemberInfoVec self, int i) {
    return ptrOf(list(p).get(i));
  }

  public static void GroupMemberInfoVec_set(long p, GroupMemberInfoVec self, int i, long xp, MemberInfo x) {
    list(p).set(i, copy(deref(xp)));
  }

  public static long new_GroupMemberResultVec__SWIG_0() {
    return alloc(new ArrayList<Object>());
  }

  public static long new_GroupMemberResultVec__SWIG_1(long n) {
    ArrayList<Object> list = new ArrayList<Object>();
    for (long k = 0; k < n; k++) {
      list.add(new HashMap<String, Object>());
    }
    return alloc(list);
  }

  public static void delete_GroupMemberResultVec(long p) {
    freeVector(p);
  }

  public static long GroupMemberResultVec_size(long p, GroupMemberResultVec self) {
    return list(p).size();
  }

  public static long GroupMemberResultVec_capacity(long p, GroupMemberResultVec self) {
    return list(p).size();
  }

  public static void GroupMemberResultVec_reserve(long p, GroupMemberResultVec self, long n) {
  }

  public static boolean GroupMemberResultVec_isEmpty(long p, GroupMemberResultVec self) {
    return list(p).isEmpty();
  }

  public static void GroupMemberResultVec_clear(long p, GroupMemberResultVec self) {
    list(p).clear();
  }

  public static void GroupMemberResultVec_add(long p, GroupMemberResultVec self, long xp, MemberResult x) {
    list(p).add(copy(deref(xp)));
  }

  public static long GroupMemberResultVec_get(long p, GroupMemberResultVec self, int i) {
    return ptrOf(list(p).get(i));
  }

  public static void GroupMemberResultVec_set(long p, GroupMemberResultVec self, int i, long xp, MemberResult x) {
    list(p).set(i, copy(deref(xp)));
  }

  public static long new_GroupPendencyItemVec__SWIG_0() {
    return alloc(new ArrayList<Object>());
  }

  public static long new_GroupPendencyItemVec__SWIG_1(long n) {
    ArrayList<Object> list = new ArrayList<Object>();
    for (long k = 0; k < n; k++) {
      list.add(new HashMap<String, Object>());
    }
    return alloc(list);
  }

  public static void delete_GroupPendencyItemVec(long p) {
    freeVector(p);
  }

  public static long GroupPendencyItemVec_size(long p, GroupPendencyItemVec self) {
    return list(p).size();
  }

  public static long GroupPendencyItemVec_capacity(long p, GroupPendencyItemVec self) {
    return list(p).size();
  }

  public static void GroupPendencyItemVec_reserve(long p, GroupPendencyItemVec self, long n) {
  }

  public static boolean GroupPendencyItemVec_isEmpty(long p, GroupPendencyItemVec self) {
    return list(p).isEmpty();
  }

  public static void GroupPendencyItemVec_clear(long p, GroupPendencyItemVec self) {
    list(p).clear();
  }

  public static void GroupPendencyItemVec_add(long p, GroupPendencyItemVec self, long xp, GroupPendencyItem x) {
    list(p).add(copy(deref(xp)));
  }

  public static long GroupPendencyItemVec_get(long p, GroupPendencyItemVec self, int i) {
    return ptrOf(list(p).get(i));
  }

  public static void GroupPendencyItemVec_set(long p, GroupPendencyItemVec self, int i, long xp, GroupPendencyItem x) {
    list(p).set(i, copy(deref(xp)));
  }

  public static long new_InstStatusVec__SWIG_0() {
    return alloc(new ArrayList<Object>());
  }

  public static long new_InstStatusVec__SWIG_1(long n) {
    ArrayList<Object> list = new ArrayList<Object>();
    for (long k = 0; k < n; k++) {
      list.add(new HashMap<String, Object>());
    }
    return alloc(list);
  }

  public static void delete_InstStatusVec(long p) {
    freeVector(p);
  }

  public static long InstStatusVec_size(long p, InstStatusVec self) {
    return list(p).size();
  }

  public static long InstStatusVec_capacity(long p, InstStatusVec self) {
    return list(p).size();
  }

  public static void InstStatusVec_reserve(long p, InstStatusVec self, long n) {
  }

  public static boolean InstStatusVec_isEmpty(long p, InstStatusVec self) {
    return list(p).isEmpty();
  }

  public static void InstStatusVec_clear(long p, InstStatusVec self) {
    list(p).clear();
  }

  public static void InstStatusVec_add(long p, InstStatusVec self, long xp, InstStatus x) {
    list(p).add(copy(deref(xp)));
  }

  public static long InstStatusVec_get(long p, InstStatusVec self, int i) {
    return ptrOf(list(p).get(i));
  }

  public static void InstStatusVec_set(long p, InstStatusVec self, int i, long xp, InstStatus x) {
    list(p).set(i, copy(deref(xp)));
  }

  public static long new_MsgLocatorVec__SWIG_0() {
    return alloc(new ArrayList<Object>());
  }

  public static long new_MsgLocatorVec__SWIG_1(long n) {
    ArrayList<Object> list = new ArrayList<Object>();
    for (long k = 0; k < n; k++) {
      list.add(new HashMap<String, Object>());
    }
    return alloc(list);
  }

  public static void delete_MsgLocatorVec(long p) {
    freeVector(p);
  }

  public static long MsgLocatorVec_size(long p, MsgLocatorVec self) {
    return list(p).size();
  }

  public static long MsgLocatorVec_capacity(long p, MsgLocatorVec self) {
    return list(p).size();
  }

  public static void MsgLocatorVec_reserve(long p, MsgLocatorVec self, long n) {
  }

  public static boolean MsgLocatorVec_isEmpty(long p, MsgLocatorVec self) {
    return list(p).isEmpty();
  }

  public static void MsgLocatorVec_clear(long p, MsgLocatorVec self) {
    list(p).clear();
  }

  public static void MsgLocatorVec_add(long p, MsgLocatorVec self, long xp, MessageLocator x) {
    list(p).add(copy(deref(xp)));
  }

  public static long MsgLocatorVec_get(long p, MsgLocatorVec self, int i) {
    return ptrOf(list(p).get(i));
  }

  public static void MsgLocatorVec_set(long p, MsgLocatorVec self, int i, long xp, MessageLocator x) {
    list(p).set(i, copy(deref(xp)));
  }

  public static long new_MsgReceiptVec__SWIG_0() {
    return alloc(new ArrayList<Object>());
  }

  public static long new_MsgReceiptVec__SWIG_1(long n) {
    ArrayList<Object> list = new ArrayList<Object>();
    for (long k = 0; k < n; k++) {
      list.add(new HashMap<String, Object>());
    }
    return alloc(list);
  }

  public static void delete_MsgReceiptVec(long p) {
    freeVector(p);
  }

  public static long MsgReceiptVec_size(long p, MsgReceiptVec self) {
    return list(p).size();
  }

  public static long MsgReceiptVec_capacity(long p, MsgReceiptVec self) {
    return list(p).size();
  }

  public static void MsgReceiptVec_reserve(long p, MsgReceiptVec self, long n) {
  }

  public static boolean MsgReceiptVec_isEmpty(long p, MsgReceiptVec self) {
    return list(p).isEmpty();
  }

  public static void MsgReceiptVec_clear(long p, MsgReceiptVec self) {
    list(p).clear();
  }

  public static void MsgReceiptVec_add(long p, MsgReceiptVec self, long xp, MsgReceipt x) {
    list(p).add(copy(deref(xp)));
  }

  public static long MsgReceiptVec_get(long p, MsgReceiptVec self, int i) {
    return ptrOf(list(p).get(i));
  }

  public static void MsgReceiptVec_set(long p, MsgReceiptVec self, int i, long xp, MsgReceipt x) {
    list(p).set(i, copy(deref(xp)));
  }

  public static long new_MsgVec__SWIG_0() {
    return alloc(new ArrayList<Object>());
  }

  public static long new_MsgVec__SWIG_1(long n) {
    ArrayList<Object> list = new ArrayList<Object>();
    for (long k = 0; k < n; k++) {
      list.add(new HashMap<String, Object>());
    }
    return alloc(list);
  }

  public static void delete_MsgVec(long p) {
    freeVector(p);
  }

  public static long MsgVec_size(long p, MsgVec self) {
    return list(p).size();
  }

  public static long MsgVec_capacity(long p, MsgVec self) {
    return list(p).size();
  }

  public static void MsgVec_reserve(long p, MsgVec self, long n) {
  }

  public static boolean MsgVec_isEmpty(long p, MsgVec self) {
    return list(p).isEmpty();
  }

  public static void MsgVec_clear(long p, MsgVec self) {
    list(p).clear();
  }

  public static void MsgVec_add(long p, MsgVec self, long xp, Msg x) {
    list(p).add(copy(deref(xp)));
  }

  public static long MsgVec_get(long p, MsgVec self, int i) {
    return ptrOf(list(p).get(i));
  }

  public static void MsgVec_set(long p, MsgVec self, int i, long xp, Msg x) {
    list(p).set(i, copy(deref(xp)));
  }

  public static long new_NewGroupMemVec__SWIG_0() {
    return alloc(new ArrayList<Object>());
  }

  public static long new_NewGroupMemVec__SWIG_1(long n) {
    ArrayList<Object> list = new ArrayList<Object>();
    for (long k = 0; k < n; k++) {
      list.add(new HashMap<String, Object>());
    }
    return alloc(list);
  }

  public static void delete_NewGroupMemVec(long p) {
    freeVector(p);
  }

  public static long NewGroupMemVec_size(long p, NewGroupMemVec self) {
    return list(p).size();
  }

  public static long NewGroupMemVec_capacity(long p, NewGroupMemVec self) {
    return list(p).size();
  }

  public static void NewGroupMemVec_reserve(long p, NewGroupMemVec self, long n) {
  }

  public static boolean NewGroupMemVec_isEmpty(long p, NewGroupMemVec self) {
    return list(p).isEmpty();
  }

  public static void NewGroupMemVec_clear(long p, NewGroupMemVec self) {
    list(p).clear();
  }

  public static void NewGroupMemVec_add(long p, NewGroupMemVec self, long xp, NewGroupMemberInfo x) {
    list(p).add(copy(deref(xp)));
  }

  public static long NewGroupMemVec_get(long p, NewGroupMemVec self, int i) {
    return ptrOf(list(p).get(i));
  }

  public static void NewGroupMemVec_set(long p, NewGroupMemVec self, int i, long xp, NewGroupMemberInfo x) {
    list(p).set(i, copy(deref(xp)));
  }

  public static long new_StrVec__SWIG_0() {
    return alloc(new ArrayList<Object>());
  }

  public static long new_StrVec__SWIG_1(long n) {
    ArrayList<Object> list = new ArrayList<Object>();
    for (long k = 0; k < n; k++) {
      list.add("");
    }
    return alloc(list);
  }

  public static void delete_StrVec(long p) {
    free(p);
  }

  public static long StrVec_size(long p, StrVec self) {
    return list(p).size();
  }

  public static long StrVec_capacity(long p, StrVec self) {
    return list(p).size();
  }

  public static void StrVec_reserve(long p, StrVec self, long n) {
  }

  public static boolean StrVec_isEmpty(long p, StrVec self) {
    return list(p).isEmpty();
  }

  public static void StrVec_clear(long p, StrVec self) {
    list(p).clear();
  }

  public static void StrVec_add(long p, StrVec self, String x) {
    list(p).add(x);
  }

  public static String StrVec_get(long p, StrVec self, int i) {
    return (String) list(p).get(i);
  }

  public static void StrVec_set(long p, StrVec self, int i, String x) {
    list(p).set(i, x);
  }

  public static long new_UserStatusVec__SWIG_0() {
    return alloc(new ArrayList<Object>());
  }

  public static long new_UserStatusVec__SWIG_1(long n) {
    ArrayList<Object> list = new ArrayList<Object>();
    for (long k = 0; k < n; k++) {
      list.add(new HashMap<String, Object>());
    }
    return alloc(list);
  }

  public static void delete_UserStatusVec(long p) {
    freeVector(p);
  }

  public static long UserStatusVec_size(long p, UserStatusVec self) {
    return list(p).size();
  }

  public static long UserStatusVec_capacity(long p, UserStatusVec self) {
    return list(p).size();
  }

  public static void UserStatusVec_reserve(long p, UserStatusVec self, long n) {
  }

  public static boolean UserStatusVec_isEmpty(long p, UserStatusVec self) {
    return list(p).isEmpty();
  }

  public static void UserStatusVec_clear(long p, UserStatusVec self) {
    list(p).clear();
  }

  public static void UserStatusVec_add(long p, UserStatusVec self, long xp, UserStatus x) {
    list(p).add(copy(deref(xp)));
  }

  public static long UserStatusVec_get(long p, UserStatusVec self, int i) {
    return ptrOf(list(p).get(i));
  }

  public static void UserStatusVec_set(long p, UserStatusVec self, int i, long xp, UserStatus x) {
    list(p).set(i, copy(deref(xp)));
  }

}
