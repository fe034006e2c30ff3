package com.tencent.imcore;

import com.tencent.openqq.protocol.imsdk.im_open_common;
import com.tencent.openqq.protocol.imsdk.userid_to_tinyid;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The IM core and its server, kept in memory in place of the native library and the IM service:
 * users with their profiles, friends, friend requests, friend groups and black lists; groups with
 * their members and join requests; each user's conversations with their messages and unread
 * counts; and the files sent in messages. One user is signed in at a time. Every operation answers
 * at once through its callback.
 */
public class IMCore {
  public static final int CONV_INVALID = 0;
  public static final int CONV_C2C = 1;
  public static final int CONV_GROUP = 2;
  public static final int CONV_SYSTEM = 3;

  public static final int ELEM_TEXT = 1;
  public static final int ELEM_IMAGE = 2;
  public static final int ELEM_SOUND = 3;
  public static final int ELEM_FILE = 5;
  public static final int ELEM_GROUP_SYSTEM = 9;
  public static final int ELEM_VIDEO = 12;

  public static final int ERR_FILE_NOT_FOUND = 6004;
  public static final int ERR_NOT_LOGGED_IN = 6014;
  public static final int ERR_INVALID_PARAMS = 6017;
  public static final int ERR_SIG_INVALID = 70001;
  public static final int ERR_NO_SUCH_USER = 20003;
  public static final int ERR_NOT_FRIEND = 30001;
  public static final int ERR_NO_SUCH_GROUP = 10010;
  public static final int ERR_NOT_MEMBER = 10007;
  public static final int ERR_NO_PERMISSION = 10004;
  public static final int ERR_ALREADY_MEMBER = 10013;
  public static final int ERR_OWNER_CANNOT_QUIT = 10009;

  public static final int FRIEND_SUCC = 0;
  public static final int FRIEND_PENDING = 2;
  public static final int FRIEND_ALREADY = 3;
  public static final int FRIEND_SIDE_FORBID_ADD = 4;
  public static final int FRIEND_IN_SELF_BLACK_LIST = 5;
  public static final int FRIEND_IN_OTHER_BLACK_LIST = 6;
  public static final int FRIEND_NOT_FRIEND = 7;
  public static final int FRIEND_NO_REQUEST = 8;
  public static final int FRIEND_ALREADY_IN_BLACK_LIST = 9;
  public static final int FRIEND_NOT_IN_BLACK_LIST = 10;
  public static final int FRIEND_NO_USER = 11;

  public static final int PENDENCY_COME_IN = 1;
  public static final int PENDENCY_SEND_OUT = 2;

  public static final int MEMBER_RESULT_FAIL = 0;
  public static final int MEMBER_RESULT_SUCC = 1;
  public static final int MEMBER_RESULT_ALREADY = 2;

  public static final int ROLE_NORMAL = 200;
  public static final int ROLE_OWNER = 400;

  public static final int SYSTEM_JOIN_REQUEST = 1;
  public static final int SYSTEM_JOIN_ACCEPTED = 2;
  public static final int SYSTEM_JOIN_REFUSED = 3;
  public static final int SYSTEM_KICKED = 4;
  public static final int SYSTEM_INVITED = 7;

  public static final String ALLOW_ANY = "AllowType_Type_AllowAny";
  public static final String NEED_CONFIRM = "AllowType_Type_NeedConfirm";
  public static final String DENY_ANY = "AllowType_Type_DenyAny";

  /** The file store keeps each file on disk too, so its url is a file address the image loader reads. */
  private static final File FILE_DIR = new File(System.getProperty("java.io.tmpdir"), "imcore-files");
  private static final String FILE_URL = "file://" + FILE_DIR.getAbsolutePath() + "/";
  private static final byte[] SIG_KEY = UUID.randomUUID().toString().getBytes();
  private static final IMCore instance = new IMCore();

  private final Map<String, User> users = new LinkedHashMap<String, User>();
  private final Map<String, Group> groups = new LinkedHashMap<String, Group>();
  private final Map<String, byte[]> files = new HashMap<String, byte[]>();
  private final Map<String, Long> tinyIds = new HashMap<String, Long>();
  private final List<IMsgNotifyCallback> listeners = new ArrayList<IMsgNotifyCallback>();
  private String loginUser;
  private long nextSeq = 1;
  private int nextGroup = 1;

  private static final class User {
    final Map<String, Object> profile = new HashMap<String, Object>();
    final Map<String, Map<String, Object>> friends = new LinkedHashMap<String, Map<String, Object>>();
    final Map<String, Map<String, Object>> pendencies = new LinkedHashMap<String, Map<String, Object>>();
    final Map<String, LinkedHashSet<String>> friendGroups = new LinkedHashMap<String, LinkedHashSet<String>>();
    final LinkedHashSet<String> blackList = new LinkedHashSet<String>();
    final Map<String, Conv> convs = new LinkedHashMap<String, Conv>();
    String status = "";
  }

  private static final class Conv {
    final int type;
    final String peer;
    final List<Map<String, Object>> msgs = new ArrayList<Map<String, Object>>();
    int unread;

    Conv(int type, String peer) {
      this.type = type;
      this.peer = peer;
    }

    long lastTime() {
      return msgs.isEmpty() ? 0 : ((Number) msgs.get(msgs.size() - 1).get("time")).longValue();
    }
  }

  private static final class Group {
    final Map<String, Object> info = new HashMap<String, Object>();
    final Map<String, Map<String, Object>> members = new LinkedHashMap<String, Map<String, Object>>();
    final Map<String, Map<String, Object>> pendencies = new LinkedHashMap<String, Map<String, Object>>();
  }

  public static IMCore get() {
    return instance;
  }

  // ---- account

  public synchronized void login(String identifier, String userSig, ICallback cb) {
    if (identifier == null || identifier.length() == 0) {
      cb.fail(ERR_INVALID_PARAMS, "identifier is empty");
      return;
    }
    if (userSig == null || !userSig.equals(sign(identifier, userSig.substring(0, Math.max(0, userSig.indexOf('.')))))) {
      cb.fail(ERR_SIG_INVALID, "user sig is not valid for " + identifier);
      return;
    }
    user(identifier);
    loginUser = identifier;
    cb.done();
  }

  /**
   * The user signature the IM service accepts for identifier until expiry (seconds):
   * "expiry.HMAC-SHA256(identifier.expiry)" under this run's key; the app's server stand-in issues
   * it on sign-in. Null for a past expiry; an altered sig or another user's is refused.
   */
  public static String sign(String identifier, String expiry) {
    try {
      if (Long.parseLong(expiry) < System.currentTimeMillis() / 1000) {
        return null;
      }
      javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
      mac.init(new javax.crypto.spec.SecretKeySpec(SIG_KEY, "HmacSHA256"));
      StringBuilder sig = new StringBuilder(expiry).append('.');
      for (byte b : mac.doFinal((identifier + "." + expiry).getBytes("UTF-8"))) {
        sig.append(String.format("%02x", b & 0xff));
      }
      return sig.toString();
    } catch (Exception e) {
      return null;
    }
  }

  public synchronized void logout(ICallback cb) {
    if (loginUser == null) {
      cb.fail(ERR_NOT_LOGGED_IN, "not logged in");
      return;
    }
    loginUser = null;
    cb.done();
  }

  public synchronized String getLoginUser() {
    return loginUser == null ? "" : loginUser;
  }

  public synchronized void initStorage(String identifier, ICallback cb) {
    if (identifier == null || identifier.length() == 0) {
      cb.fail(ERR_INVALID_PARAMS, "identifier is empty");
      return;
    }
    cb.done();
  }

  public synchronized void addMessageListener(IMsgNotifyCallback listener) {
    listeners.add(listener);
  }

  private User user(String identifier) {
    User u = users.get(identifier);
    if (u == null) {
      u = new User();
      u.profile.put("identifier", identifier);
      u.profile.put("nick", identifier);
      u.profile.put("allowType", NEED_CONFIRM);
      users.put(identifier, u);
    }
    return u;
  }

  private User me(CoreCallbackFail cb) {
    if (loginUser == null) {
      cb.fail(ERR_NOT_LOGGED_IN, "not logged in");
      return null;
    }
    return users.get(loginUser);
  }

  /** The failing side of any callback, so one check serves them all. */
  private interface CoreCallbackFail {
    void fail(int code, String desc);
  }

  private static CoreCallbackFail failureOf(final ICallback cb) {
    return new CoreCallbackFail() {
      public void fail(int code, String desc) {
        cb.fail(code, desc);
      }
    };
  }

  private static CoreCallbackFail failureOf(final IValueCallback<?> cb) {
    return new CoreCallbackFail() {
      public void fail(int code, String desc) {
        cb.fail(code, desc);
      }
    };
  }

  // ---- conversations and messages

  private static String key(int type, String peer) {
    return type + ":" + peer;
  }

  private Conv conv(User u, int type, String peer) {
    Conv c = u.convs.get(key(type, peer));
    if (c == null) {
      c = new Conv(type, peer);
      u.convs.put(key(type, peer), c);
    }
    return c;
  }

  public synchronized void sendMessage(int convType, String peer, Msg msg, ICallback cb) {
    User me = me(failureOf(cb));
    if (me == null) {
      return;
    }
    if (peer == null || peer.length() == 0 || (convType != CONV_C2C && convType != CONV_GROUP)) {
      msg.set("status", 3L);
      cb.fail(ERR_INVALID_PARAMS, "invalid conversation");
      return;
    }
    List<String> to = new ArrayList<String>();
    if (convType == CONV_C2C) {
      if (!users.containsKey(peer)) {
        msg.set("status", 3L);
        cb.fail(ERR_NO_SUCH_USER, "user does not exist: " + peer);
        return;
      }
      to.add(peer);
    } else {
      Group g = groups.get(peer);
      if (g == null) {
        msg.set("status", 3L);
        cb.fail(ERR_NO_SUCH_GROUP, "group does not exist: " + peer);
        return;
      }
      if (!g.members.containsKey(loginUser)) {
        msg.set("status", 3L);
        cb.fail(ERR_NOT_MEMBER, "not a member of group " + peer);
        return;
      }
      to.addAll(g.members.keySet());
      to.remove(loginUser);
    }
    List<?> elems = (List<?>) msg.get("elems");
    if (elems == null || elems.isEmpty()) {
      msg.set("status", 3L);
      cb.fail(ERR_INVALID_PARAMS, "message has no element");
      return;
    }
    String err = upload(msg);
    if (err != null) {
      msg.set("status", 3L);
      cb.fail(ERR_FILE_NOT_FOUND, err);
      return;
    }
    stamp(msg, loginUser, convType, peer);
    conv(me, convType, peer).msgs.add(new HashMap<String, Object>(msg.fields));
    for (String r : to) {
      deliver(r, convType, convType == CONV_C2C ? loginUser : peer, msg.fields);
    }
    cb.done();
  }

  /** Sends one message to each of several users, as separate one-to-one messages. */
  public synchronized void sendToUsers(StrVec ids, Msg msg, IBatchOprCallback cb) {
    if (loginUser == null) {
      cb.fail(ERR_NOT_LOGGED_IN, "not logged in", new IBatchOprCallback.BatchOprDetailInfo(0, new ErrInfoVec()));
      return;
    }
    ErrInfoVec errs = new ErrInfoVec();
    int succ = 0;
    for (int i = 0; i < ids.size(); i++) {
      final String id = ids.get(i);
      final int[] code = {0};
      final String[] desc = {""};
      Msg copy = new Msg();
      copy.fields.putAll(msg.fields);
      sendMessage(CONV_C2C, id, copy, new ICallback() {
        public void done() {
        }

        public void fail(int c, String d) {
          code[0] = c;
          desc[0] = d;
        }
      });
      if (code[0] == 0) {
        succ++;
      } else {
        IBatchOprCallback.BatchOprDetailInfo.ErrInfo e = new IBatchOprCallback.BatchOprDetailInfo.ErrInfo();
        e.set("identifier", id);
        e.set("code", (long) code[0]);
        e.set("desc", desc[0]);
        errs.add(e);
      }
    }
    IBatchOprCallback.BatchOprDetailInfo info = new IBatchOprCallback.BatchOprDetailInfo(succ, errs);
    if (errs.isEmpty()) {
      cb.done(info);
    } else {
      cb.fail(ERR_INVALID_PARAMS, "sending failed for " + errs.size() + " users", info);
    }
  }

  private void stamp(Msg msg, String sender, int convType, String peer) {
    long seq = nextSeq++;
    msg.set("msgId", sender + "-" + seq);
    msg.set("seq", seq);
    msg.set("time", System.currentTimeMillis() / 1000);
    msg.set("sender", sender);
    msg.set("convType", (long) convType);
    msg.set("peer", peer);
    msg.set("status", 2L);
  }

  private void deliver(String receiver, int convType, String convPeer, Map<String, Object> msg) {
    User r = user(receiver);
    if (convType == CONV_C2C && r.blackList.contains(convPeer)) {
      return;
    }
    Map<String, Object> copy = new HashMap<String, Object>(msg);
    // A message to oneself is already in the sender's conversation; it is only told to listeners.
    if (convType != CONV_C2C || !receiver.equals(convPeer)) {
      Conv c = conv(r, convType, convPeer);
      c.msgs.add(copy);
      c.unread++;
    }
    if (receiver.equals(loginUser)) {
      MsgVec vec = new MsgVec();
      vec.add(new Msg(internalJNI.ptrOf(copy), false));
      for (IMsgNotifyCallback l : new ArrayList<IMsgNotifyCallback>(listeners)) {
        l.onNewMessages(vec);
      }
    }
  }

  /** Sends a group system element from the server to one user. */
  private void systemMessage(String receiver, String groupId, int subtype, String opUser, String reason) {
    Msg msg = new Msg();
    Elem e = new Elem();
    e.set("type", (long) ELEM_GROUP_SYSTEM);
    e.set("subtype", (long) subtype);
    e.set("groupId", groupId);
    e.set("opUser", opUser);
    e.set("opReason", reason == null ? "" : reason);
    List<Map<String, Object>> elems = new ArrayList<Map<String, Object>>();
    elems.add(new HashMap<String, Object>(e.fields));
    msg.set("elems", elems);
    stamp(msg, "@TIM#SYSTEM", CONV_SYSTEM, "");
    deliver(receiver, CONV_SYSTEM, "", msg.fields);
  }

  /** Puts the files of a message's elements into the file store; returns an error or null. */
  @SuppressWarnings("unchecked")
  private String upload(Msg msg) {
    List<Map<String, Object>> elems = (List<Map<String, Object>>) msg.get("elems");
    for (Map<String, Object> e : elems) {
      for (String field : new String[] {"path", "videoPath", "snapshotPath"}) {
        String path = (String) e.get(field);
        if (path == null || path.length() == 0) {
          continue;
        }
        byte[] data = readFile(path);
        if (data == null) {
          return "file not found: " + path;
        }
        String prefix = field.equals("path") ? "" : field.substring(0, field.length() - 4);
        String uuid = putFile(data);
        e.put(prefix.length() == 0 ? "uuid" : prefix + "Uuid", uuid);
        e.put(prefix.length() == 0 ? "size" : prefix + "Size", (long) data.length);
        e.put(prefix.length() == 0 ? "url" : prefix + "Url", FILE_URL + uuid);
      }
    }
    return null;
  }

  public static String fileUrl(String uuid) {
    return FILE_URL + uuid;
  }

  public synchronized String putFile(byte[] data) {
    String uuid = UUID.randomUUID().toString();
    files.put(uuid, data);
    FILE_DIR.mkdirs();
    try {
      FileOutputStream out = new FileOutputStream(new File(FILE_DIR, uuid));
      try {
        out.write(data);
      } finally {
        out.close();
      }
    } catch (IOException e) {
      // kept in memory only: downloads still get it, the image loader does not
    }
    return uuid;
  }

  /** The data behind a url of the file store, or null when the url is not one of its own. */
  public synchronized byte[] fetch(String url) {
    if (url == null || !url.startsWith(FILE_URL)) {
      return null;
    }
    return files.get(url.substring(FILE_URL.length()));
  }

  public synchronized void getDownloadUrls(String uuid, IValueCallback<StrVec> cb) {
    if (uuid == null || !files.containsKey(uuid)) {
      cb.fail(ERR_FILE_NOT_FOUND, "no file with uuid " + uuid);
      return;
    }
    StrVec urls = new StrVec();
    urls.add(FILE_URL + uuid);
    cb.done(urls);
  }

  static byte[] readFile(String path) {
    File file = new File(path);
    if (!file.isFile()) {
      return null;
    }
    byte[] data = new byte[(int) file.length()];
    try {
      FileInputStream in = new FileInputStream(file);
      try {
        int off = 0;
        while (off < data.length) {
          int n = in.read(data, off, data.length - off);
          if (n < 0) {
            break;
          }
          off += n;
        }
      } finally {
        in.close();
      }
    } catch (IOException e) {
      return null;
    }
    return data;
  }

  /** Messages of a conversation, newest first, older than {@code last} (or the newest). */
  public synchronized void getMessages(int convType, String peer, int count, Msg last, IValueCallback<MsgVec> cb) {
    User me = me(failureOf(cb));
    if (me == null) {
      return;
    }
    if (count <= 0) {
      cb.fail(ERR_INVALID_PARAMS, "count must be positive");
      return;
    }
    MsgVec vec = new MsgVec();
    Conv c = me.convs.get(key(convType, peer));
    if (c != null) {
      int end = c.msgs.size();
      if (last != null) {
        String lastId = last.getString("msgId");
        for (int i = 0; i < c.msgs.size(); i++) {
          if (lastId.equals(c.msgs.get(i).get("msgId"))) {
            end = i;
            break;
          }
        }
      }
      for (int i = end - 1; i >= 0 && vec.size() < count; i--) {
        vec.add(new Msg(internalJNI.ptrOf(c.msgs.get(i)), false));
      }
    }
    cb.done(vec);
  }

  public synchronized long getUnreadCount(int convType, String peer) {
    if (loginUser == null) {
      return 0;
    }
    Conv c = users.get(loginUser).convs.get(key(convType, peer));
    return c == null ? 0 : c.unread;
  }

  public synchronized void setRead(int convType, String peer) {
    if (loginUser == null) {
      return;
    }
    Conv c = users.get(loginUser).convs.get(key(convType, peer));
    if (c != null) {
      c.unread = 0;
    }
  }

  /** The signed-in user's conversations, the latest first, as "type:peer" keys. */
  public synchronized StrVec getConversations() {
    StrVec vec = new StrVec();
    if (loginUser == null) {
      return vec;
    }
    List<Conv> list = new ArrayList<Conv>(users.get(loginUser).convs.values());
    Collections.sort(list, new Comparator<Conv>() {
      public int compare(Conv a, Conv b) {
        return Long.compare(b.lastTime(), a.lastTime());
      }
    });
    for (Conv c : list) {
      vec.add(key(c.type, c.peer));
    }
    return vec;
  }

  public synchronized boolean deleteConversation(int convType, String peer) {
    if (loginUser == null) {
      return false;
    }
    return users.get(loginUser).convs.remove(key(convType, peer)) != null;
  }

  public synchronized void deleteLocalMessages(int convType, String peer, ICallback cb) {
    User me = me(failureOf(cb));
    if (me == null) {
      return;
    }
    Conv c = me.convs.get(key(convType, peer));
    if (c != null) {
      c.msgs.clear();
      c.unread = 0;
    }
    cb.done();
  }

  // ---- commands of the open protocol

  /** Answers a command of the open protocol, or null when the command is unknown or malformed. */
  public synchronized byte[] command(String cmd, byte[] body) {
    if (!"openim.userid_to_tinyid".equals(cmd)) {
      return null;
    }
    userid_to_tinyid.ReqBody req = new userid_to_tinyid.ReqBody();
    try {
      req.mergeFrom(body);
    } catch (IOException e) {
      return null;
    }
    userid_to_tinyid.RspBody rsp = new userid_to_tinyid.RspBody();
    for (im_open_common.IMUserId id : req.userid.get()) {
      String key = id.uidtype.get().toStringUtf8() + "|" + id.userappid.get() + "|" + id.userid.get().toStringUtf8();
      Long tinyId = tinyIds.get(key);
      if (tinyId == null) {
        tinyId = 144115188075855872L + tinyIds.size() + 1;
        tinyIds.put(key, tinyId);
      }
      id.tinyid.set(tinyId);
      rsp.userid.add(id);
    }
    return rsp.toByteArray();
  }

  // ---- friends

  private FriendChangeUserInfo result(String id, int status, int relation) {
    FriendChangeUserInfo r = new FriendChangeUserInfo();
    r.set("identifier", id);
    r.set("status", (long) status);
    r.set("relation", (long) relation);
    return r;
  }

  public synchronized void addFriends(AddFriendReqVec reqs, IValueCallback<FriendChangeInfoVec> cb) {
    User me = me(failureOf(cb));
    if (me == null) {
      return;
    }
    if (reqs.isEmpty()) {
      cb.fail(ERR_INVALID_PARAMS, "no friend to add");
      return;
    }
    FriendChangeInfoVec out = new FriendChangeInfoVec();
    for (int i = 0; i < reqs.size(); i++) {
      AddFriendReq req = reqs.get(i);
      String id = req.getString("identifier");
      User other = users.get(id);
      int status;
      if (other == null || id.equals(loginUser)) {
        status = FRIEND_NO_USER;
      } else if (me.friends.containsKey(id)) {
        status = FRIEND_ALREADY;
      } else if (me.blackList.contains(id)) {
        status = FRIEND_IN_SELF_BLACK_LIST;
      } else if (other.blackList.contains(loginUser)) {
        status = FRIEND_IN_OTHER_BLACK_LIST;
      } else if (DENY_ANY.equals(other.profile.get("allowType"))) {
        status = FRIEND_SIDE_FORBID_ADD;
      } else if (ALLOW_ANY.equals(other.profile.get("allowType"))) {
        befriend(me, id, req.getString("remark"));
        befriend(other, loginUser, "");
        status = FRIEND_SUCC;
      } else {
        Map<String, Object> pendency = new HashMap<String, Object>();
        pendency.put("identifier", id);
        pendency.put("wording", req.getString("wording"));
        pendency.put("source", req.getString("source"));
        pendency.put("remark", req.getString("remark"));
        pendency.put("type", (long) PENDENCY_SEND_OUT);
        pendency.put("time", System.currentTimeMillis() / 1000);
        me.pendencies.put(id, pendency);
        Map<String, Object> otherPendency = new HashMap<String, Object>(pendency);
        otherPendency.put("identifier", loginUser);
        otherPendency.put("remark", "");
        otherPendency.put("type", (long) PENDENCY_COME_IN);
        other.pendencies.put(loginUser, otherPendency);
        status = FRIEND_PENDING;
      }
      out.add(result(id, status, 0));
    }
    cb.done(out);
  }

  private void befriend(User u, String id, String remark) {
    Map<String, Object> friend = new HashMap<String, Object>();
    friend.put("remark", remark == null ? "" : remark);
    u.friends.put(id, friend);
    u.pendencies.remove(id);
  }

  /** Answers friend requests that came in: accept makes both sides friends, else the request is dropped. */
  public synchronized void respondFriends(StrVec ids, boolean accept, String remark, IValueCallback<FriendChangeInfoVec> cb) {
    User me = me(failureOf(cb));
    if (me == null) {
      return;
    }
    FriendChangeInfoVec out = new FriendChangeInfoVec();
    for (int i = 0; i < ids.size(); i++) {
      String id = ids.get(i);
      Map<String, Object> pendency = me.pendencies.get(id);
      if (pendency == null || ((Number) pendency.get("type")).intValue() != PENDENCY_COME_IN) {
        out.add(result(id, FRIEND_NO_REQUEST, 0));
        continue;
      }
      User other = user(id);
      me.pendencies.remove(id);
      Map<String, Object> otherPendency = other.pendencies.remove(loginUser);
      if (accept) {
        befriend(me, id, remark);
        befriend(other, loginUser, otherPendency == null ? "" : (String) otherPendency.get("remark"));
      }
      out.add(result(id, FRIEND_SUCC, 0));
    }
    cb.done(out);
  }

  public synchronized void deletePendencies(int type, StrVec ids, IValueCallback<FriendChangeInfoVec> cb) {
    User me = me(failureOf(cb));
    if (me == null) {
      return;
    }
    FriendChangeInfoVec out = new FriendChangeInfoVec();
    for (int i = 0; i < ids.size(); i++) {
      String id = ids.get(i);
      Map<String, Object> pendency = me.pendencies.get(id);
      if (pendency != null && ((Number) pendency.get("type")).intValue() == type) {
        me.pendencies.remove(id);
        out.add(result(id, FRIEND_SUCC, 0));
      } else {
        out.add(result(id, FRIEND_NO_REQUEST, 0));
      }
    }
    cb.done(out);
  }

  public synchronized void deleteFriends(StrVec ids, IValueCallback<FriendChangeInfoVec> cb) {
    User me = me(failureOf(cb));
    if (me == null) {
      return;
    }
    FriendChangeInfoVec out = new FriendChangeInfoVec();
    for (int i = 0; i < ids.size(); i++) {
      String id = ids.get(i);
      if (me.friends.remove(id) == null) {
        out.add(result(id, FRIEND_NOT_FRIEND, 0));
        continue;
      }
      for (LinkedHashSet<String> g : me.friendGroups.values()) {
        g.remove(id);
      }
      User other = users.get(id);
      if (other != null) {
        other.friends.remove(loginUser);
        for (LinkedHashSet<String> g : other.friendGroups.values()) {
          g.remove(loginUser);
        }
      }
      out.add(result(id, FRIEND_SUCC, 0));
    }
    cb.done(out);
  }

  public synchronized void checkFriends(StrVec ids, IValueCallback<FriendChangeInfoVec> cb) {
    User me = me(failureOf(cb));
    if (me == null) {
      return;
    }
    FriendChangeInfoVec out = new FriendChangeInfoVec();
    for (int i = 0; i < ids.size(); i++) {
      String id = ids.get(i);
      User other = users.get(id);
      int relation = (me.friends.containsKey(id) ? 1 : 0)
          | (other != null && other.friends.containsKey(loginUser) ? 2 : 0);
      out.add(result(id, other == null ? FRIEND_NO_USER : FRIEND_SUCC, relation));
    }
    cb.done(out);
  }

  private FriendProfile profile(String id, User viewer) {
    FriendProfile p = new FriendProfile();
    User u = users.get(id);
    if (u != null) {
      p.fields.putAll(u.profile);
    } else {
      p.set("identifier", id);
    }
    if (viewer != null && viewer.friends.containsKey(id)) {
      p.set("remark", viewer.friends.get(id).get("remark"));
      List<String> in = new ArrayList<String>();
      for (Map.Entry<String, LinkedHashSet<String>> g : viewer.friendGroups.entrySet()) {
        if (g.getValue().contains(id)) {
          in.add(g.getKey());
        }
      }
      p.set("groups", in);
    }
    return p;
  }

  public synchronized void getFriendList(IValueCallback<FriendProfileVec> cb) {
    User me = me(failureOf(cb));
    if (me == null) {
      return;
    }
    FriendProfileVec out = new FriendProfileVec();
    for (String id : me.friends.keySet()) {
      out.add(profile(id, me));
    }
    cb.done(out);
  }

  public synchronized void getProfiles(StrVec ids, boolean friendsOnly, IValueCallback<FriendProfileVec> cb) {
    User me = me(failureOf(cb));
    if (me == null) {
      return;
    }
    if (ids.isEmpty()) {
      cb.fail(ERR_INVALID_PARAMS, "no user given");
      return;
    }
    FriendProfileVec out = new FriendProfileVec();
    for (int i = 0; i < ids.size(); i++) {
      String id = ids.get(i);
      if (users.containsKey(id) && (!friendsOnly || me.friends.containsKey(id))) {
        out.add(profile(id, me));
      }
    }
    if (out.isEmpty()) {
      cb.fail(ERR_NO_SUCH_USER, friendsOnly ? "not friends" : "no such users");
      return;
    }
    cb.done(out);
  }

  /** Users whose nick or identifier contains the key. */
  public synchronized void searchUsers(String key, IValueCallback<FriendProfileVec> cb) {
    User me = me(failureOf(cb));
    if (me == null) {
      return;
    }
    if (key == null || key.length() == 0) {
      cb.fail(ERR_INVALID_PARAMS, "search key is empty");
      return;
    }
    List<String> found = new ArrayList<String>();
    for (Map.Entry<String, User> u : users.entrySet()) {
      if (u.getKey().contains(key) || String.valueOf(u.getValue().profile.get("nick")).contains(key)) {
        found.add(u.getKey());
      }
    }
    FriendProfileVec out = new FriendProfileVec();
    for (String id : found) {
      out.add(profile(id, me));
    }
    cb.done(out);
  }

  /** Sets one field of the signed-in user's profile (nick, faceUrl, signature, allowType...). */
  public synchronized void setSelfProfile(String field, Object value, ICallback cb) {
    User me = me(failureOf(cb));
    if (me == null) {
      return;
    }
    if (field.equals("allowType") && !ALLOW_ANY.equals(value) && !NEED_CONFIRM.equals(value) && !DENY_ANY.equals(value)) {
      cb.fail(ERR_INVALID_PARAMS, "unknown allow type " + value);
      return;
    }
    me.profile.put(field, value);
    cb.done();
  }

  public synchronized void setFriendRemark(String id, String remark, ICallback cb) {
    User me = me(failureOf(cb));
    if (me == null) {
      return;
    }
    Map<String, Object> friend = me.friends.get(id);
    if (friend == null) {
      cb.fail(ERR_NOT_FRIEND, id + " is not a friend");
      return;
    }
    friend.put("remark", remark == null ? "" : remark);
    cb.done();
  }

  public synchronized void getPendencies(int type, IValueCallback<FriendPendencyItemVec> cb) {
    User me = me(failureOf(cb));
    if (me == null) {
      return;
    }
    FriendPendencyItemVec out = new FriendPendencyItemVec();
    for (Map<String, Object> p : me.pendencies.values()) {
      if (type == 0 || ((Number) p.get("type")).intValue() == type) {
        FriendPendencyItem item = new FriendPendencyItem();
        item.fields.putAll(p);
        item.set("nick", user((String) p.get("identifier")).profile.get("nick"));
        out.add(item);
      }
    }
    cb.done(out);
  }

  /** Pendencies both ways, then recommendations: users who are friends of friends. */
  public synchronized void getFutureFriends(IValueCallback<FriendFutureItemVec> cb) {
    User me = me(failureOf(cb));
    if (me == null) {
      return;
    }
    FriendFutureItemVec out = new FriendFutureItemVec();
    LinkedHashSet<String> seen = new LinkedHashSet<String>();
    for (Map<String, Object> p : me.pendencies.values()) {
      FriendFutureItem item = new FriendFutureItem();
      item.fields.putAll(p);
      item.set("profile", profile((String) p.get("identifier"), me).fields);
      out.add(item);
      seen.add((String) p.get("identifier"));
    }
    for (String friend : me.friends.keySet()) {
      User fu = users.get(friend);
      if (fu == null) {
        continue;
      }
      for (String id : fu.friends.keySet()) {
        if (!id.equals(loginUser) && !me.friends.containsKey(id) && seen.add(id)) {
          FriendFutureItem item = new FriendFutureItem();
          item.set("identifier", id);
          item.set("type", 3L);
          item.set("profile", profile(id, me).fields);
          out.add(item);
        }
      }
    }
    cb.done(out);
  }

  // ---- friend groups and black list

  public synchronized void getFriendGroups(StrVec names, IValueCallback<FriendGroupVec> cb) {
    User me = me(failureOf(cb));
    if (me == null) {
      return;
    }
    FriendGroupVec out = new FriendGroupVec();
    for (Map.Entry<String, LinkedHashSet<String>> g : me.friendGroups.entrySet()) {
      boolean wanted = names == null || names.isEmpty();
      for (int i = 0; !wanted && i < names.size(); i++) {
        wanted = names.get(i).equals(g.getKey());
      }
      if (wanted) {
        FriendGroup fg = new FriendGroup();
        fg.set("name", g.getKey());
        fg.set("friends", new ArrayList<String>(g.getValue()));
        out.add(fg);
      }
    }
    cb.done(out);
  }

  public synchronized void createFriendGroups(StrVec names, StrVec ids, IValueCallback<FriendChangeInfoVec> cb) {
    User me = me(failureOf(cb));
    if (me == null) {
      return;
    }
    for (int i = 0; i < names.size(); i++) {
      if (names.get(i).length() == 0 || me.friendGroups.containsKey(names.get(i))) {
        cb.fail(ERR_INVALID_PARAMS, "friend group name empty or taken: " + names.get(i));
        return;
      }
    }
    for (int i = 0; i < names.size(); i++) {
      me.friendGroups.put(names.get(i), new LinkedHashSet<String>());
    }
    FriendChangeInfoVec out = new FriendChangeInfoVec();
    for (int i = 0; i < names.size(); i++) {
      addToGroup(me, names.get(i), ids, out);
    }
    cb.done(out);
  }

  private void addToGroup(User me, String name, StrVec ids, FriendChangeInfoVec out) {
    for (int j = 0; ids != null && j < ids.size(); j++) {
      String id = ids.get(j);
      if (me.friends.containsKey(id)) {
        me.friendGroups.get(name).add(id);
        out.add(result(id, FRIEND_SUCC, 0));
      } else {
        out.add(result(id, FRIEND_NOT_FRIEND, 0));
      }
    }
  }

  public synchronized void deleteFriendGroups(StrVec names, ICallback cb) {
    User me = me(failureOf(cb));
    if (me == null) {
      return;
    }
    for (int i = 0; i < names.size(); i++) {
      if (me.friendGroups.remove(names.get(i)) == null) {
        cb.fail(ERR_INVALID_PARAMS, "no friend group " + names.get(i));
        return;
      }
    }
    cb.done();
  }

  public synchronized void renameFriendGroup(String oldName, String newName, ICallback cb) {
    User me = me(failureOf(cb));
    if (me == null) {
      return;
    }
    if (!me.friendGroups.containsKey(oldName) || newName == null || newName.length() == 0
        || me.friendGroups.containsKey(newName)) {
      cb.fail(ERR_INVALID_PARAMS, "cannot rename friend group " + oldName);
      return;
    }
    me.friendGroups.put(newName, me.friendGroups.remove(oldName));
    cb.done();
  }

  public synchronized void changeFriendGroup(String name, StrVec ids, boolean add, IValueCallback<FriendChangeInfoVec> cb) {
    User me = me(failureOf(cb));
    if (me == null) {
      return;
    }
    if (!me.friendGroups.containsKey(name)) {
      cb.fail(ERR_INVALID_PARAMS, "no friend group " + name);
      return;
    }
    FriendChangeInfoVec out = new FriendChangeInfoVec();
    if (add) {
      addToGroup(me, name, ids, out);
    } else {
      for (int j = 0; j < ids.size(); j++) {
        boolean removed = me.friendGroups.get(name).remove(ids.get(j));
        out.add(result(ids.get(j), removed ? FRIEND_SUCC : FRIEND_NOT_FRIEND, 0));
      }
    }
    cb.done(out);
  }

  public synchronized void changeBlackList(StrVec ids, boolean add, IValueCallback<FriendChangeInfoVec> cb) {
    User me = me(failureOf(cb));
    if (me == null) {
      return;
    }
    FriendChangeInfoVec out = new FriendChangeInfoVec();
    for (int i = 0; i < ids.size(); i++) {
      String id = ids.get(i);
      if (add) {
        if (!me.blackList.add(id)) {
          out.add(result(id, FRIEND_ALREADY_IN_BLACK_LIST, 0));
          continue;
        }
        me.friends.remove(id);
        for (LinkedHashSet<String> g : me.friendGroups.values()) {
          g.remove(id);
        }
        User other = users.get(id);
        if (other != null) {
          other.friends.remove(loginUser);
          for (LinkedHashSet<String> g : other.friendGroups.values()) {
            g.remove(loginUser);
          }
        }
      } else if (!me.blackList.remove(id)) {
        out.add(result(id, FRIEND_NOT_IN_BLACK_LIST, 0));
        continue;
      }
      out.add(result(id, FRIEND_SUCC, 0));
    }
    cb.done(out);
  }

  public synchronized void getBlackList(IValueCallback<FriendChangeInfoVec> cb) {
    User me = me(failureOf(cb));
    if (me == null) {
      return;
    }
    FriendChangeInfoVec out = new FriendChangeInfoVec();
    for (String id : me.blackList) {
      out.add(result(id, FRIEND_SUCC, 0));
    }
    cb.done(out);
  }

  // ---- user status

  public synchronized void getUserStatus(StrVec ids, IStatusCallback cb) {
    if (loginUser == null) {
      cb.fail(ERR_NOT_LOGGED_IN, "not logged in");
      return;
    }
    UserStatusVec out = new UserStatusVec();
    for (int i = 0; i < ids.size(); i++) {
      User u = users.get(ids.get(i));
      if (u != null) {
        UserStatus s = new UserStatus();
        s.set("identifier", ids.get(i));
        s.set("status", u.status);
        s.set("online", ids.get(i).equals(loginUser));
        out.add(s);
      }
    }
    cb.done(out);
  }

  public synchronized void setUserDefinedStatus(String status, IStatusSetUserDefCallback cb) {
    if (loginUser == null) {
      cb.fail(ERR_NOT_LOGGED_IN, "not logged in");
      return;
    }
    users.get(loginUser).status = status == null ? "" : status;
    cb.done();
  }

  // ---- groups

  private Group group(String id, CoreCallbackFail cb) {
    if (loginUser == null) {
      cb.fail(ERR_NOT_LOGGED_IN, "not logged in");
      return null;
    }
    Group g = id == null ? null : groups.get(id);
    if (g == null) {
      cb.fail(ERR_NO_SUCH_GROUP, "group does not exist: " + id);
    }
    return g;
  }

  private void join(Group g, String id, int role) {
    Map<String, Object> member = new HashMap<String, Object>();
    member.put("identifier", id);
    member.put("role", (long) role);
    member.put("joinTime", System.currentTimeMillis() / 1000);
    member.put("nameCard", "");
    g.members.put(id, member);
  }

  /** Creates a group owned by the signed-in user with the given members; answers its id. */
  public synchronized void createGroup(String type, String name, StrVec members, IValueCallback<String> cb) {
    User me = me(failureOf(cb));
    if (me == null) {
      return;
    }
    if (name == null || name.length() == 0) {
      cb.fail(ERR_INVALID_PARAMS, "group name is empty");
      return;
    }
    if (!"Public".equals(type) && !"Private".equals(type) && !"ChatRoom".equals(type) && !"AVChatRoom".equals(type)) {
      cb.fail(ERR_INVALID_PARAMS, "unknown group type " + type);
      return;
    }
    String id = "@TGS#" + (nextGroup++);
    Group g = newGroup(id, type, name, loginUser);
    join(g, loginUser, ROLE_OWNER);
    for (int i = 0; members != null && i < members.size(); i++) {
      if (users.containsKey(members.get(i))) {
        join(g, members.get(i), ROLE_NORMAL);
      }
    }
    groups.put(id, g);
    cb.done(id);
  }

  private Group newGroup(String id, String type, String name, String owner) {
    Group g = new Group();
    g.info.put("id", id);
    g.info.put("name", name);
    g.info.put("type", type);
    g.info.put("owner", owner);
    g.info.put("createTime", System.currentTimeMillis() / 1000);
    g.info.put("introduction", "");
    return g;
  }

  /**
   * A group the app's server makes under its own id through the IM service's server API (e.g. a
   * live room's AVChatRoom), owned by no user; users then join it. Kept if it exists already.
   */
  public synchronized void createServerGroup(String id, String type, String name) {
    if (!groups.containsKey(id)) {
      groups.put(id, newGroup(id, type, name, ""));
    }
  }

  public synchronized void deleteGroup(String id, ICallback cb) {
    Group g = group(id, failureOf(cb));
    if (g == null) {
      return;
    }
    if (!loginUser.equals(g.info.get("owner"))) {
      cb.fail(ERR_NO_PERMISSION, "only the owner deletes a group");
      return;
    }
    groups.remove(id);
    cb.done();
  }

  /** Public groups keep the request for the owner to answer; other groups let the user in. */
  public synchronized void applyJoinGroup(String id, String reason, ICallback cb) {
    Group g = group(id, failureOf(cb));
    if (g == null) {
      return;
    }
    if (g.members.containsKey(loginUser)) {
      cb.fail(ERR_ALREADY_MEMBER, "already a member of " + id);
      return;
    }
    if ("Public".equals(g.info.get("type"))) {
      Map<String, Object> pendency = new HashMap<String, Object>();
      pendency.put("groupId", id);
      pendency.put("fromUser", loginUser);
      pendency.put("toUser", g.info.get("owner"));
      pendency.put("requestMsg", reason == null ? "" : reason);
      pendency.put("time", System.currentTimeMillis() / 1000);
      pendency.put("handled", 0L);
      g.pendencies.put(loginUser, pendency);
      systemMessage((String) g.info.get("owner"), id, SYSTEM_JOIN_REQUEST, loginUser, reason);
    } else {
      join(g, loginUser, ROLE_NORMAL);
    }
    cb.done();
  }

  public synchronized void quitGroup(String id, ICallback cb) {
    Group g = group(id, failureOf(cb));
    if (g == null) {
      return;
    }
    if (!g.members.containsKey(loginUser)) {
      cb.fail(ERR_NOT_MEMBER, "not a member of " + id);
      return;
    }
    if (loginUser.equals(g.info.get("owner")) && !"AVChatRoom".equals(g.info.get("type"))) {
      cb.fail(ERR_OWNER_CANNOT_QUIT, "the owner cannot quit the group");
      return;
    }
    g.members.remove(loginUser);
    cb.done();
  }

  /** Answers a join request as the group's owner. */
  public synchronized void handleJoinRequest(String id, String fromUser, boolean accept, String reason, ICallback cb) {
    Group g = group(id, failureOf(cb));
    if (g == null) {
      return;
    }
    if (!loginUser.equals(g.info.get("owner"))) {
      cb.fail(ERR_NO_PERMISSION, "only the owner answers join requests");
      return;
    }
    Map<String, Object> pendency = g.pendencies.get(fromUser);
    if (pendency == null || ((Number) pendency.get("handled")).intValue() != 0) {
      cb.fail(ERR_INVALID_PARAMS, "no open request from " + fromUser);
      return;
    }
    pendency.put("handled", accept ? 1L : 2L);
    if (accept) {
      join(g, fromUser, ROLE_NORMAL);
    }
    systemMessage(fromUser, id, accept ? SYSTEM_JOIN_ACCEPTED : SYSTEM_JOIN_REFUSED, loginUser, reason);
    cb.done();
  }

  private GroupDetailInfo detail(Group g) {
    GroupDetailInfo d = new GroupDetailInfo();
    d.fields.putAll(g.info);
    d.set("memberNum", (long) g.members.size());
    return d;
  }

  public synchronized void getGroupList(IValueCallback<GroupBaseInfoVec> cb) {
    if (me(failureOf(cb)) == null) {
      return;
    }
    GroupBaseInfoVec out = new GroupBaseInfoVec();
    for (Group g : groups.values()) {
      if (g.members.containsKey(loginUser)) {
        GroupBaseInfo b = new GroupBaseInfo();
        b.set("id", g.info.get("id"));
        b.set("name", g.info.get("name"));
        b.set("type", g.info.get("type"));
        out.add(b);
      }
    }
    cb.done(out);
  }

  public synchronized void getGroupDetails(StrVec ids, IValueCallback<GroupDetailInfoVec> cb) {
    if (me(failureOf(cb)) == null) {
      return;
    }
    GroupDetailInfoVec out = new GroupDetailInfoVec();
    for (int i = 0; i < ids.size(); i++) {
      Group g = groups.get(ids.get(i));
      if (g != null) {
        out.add(detail(g));
      }
    }
    cb.done(out);
  }

  public synchronized void searchGroups(String name, IValueCallback<GroupDetailInfoVec> cb) {
    if (me(failureOf(cb)) == null) {
      return;
    }
    if (name == null || name.length() == 0) {
      cb.fail(ERR_INVALID_PARAMS, "search key is empty");
      return;
    }
    GroupDetailInfoVec out = new GroupDetailInfoVec();
    for (Group g : groups.values()) {
      if (String.valueOf(g.info.get("name")).contains(name) && !"Private".equals(g.info.get("type"))) {
        out.add(detail(g));
      }
    }
    cb.done(out);
  }

  public synchronized void getGroupMembers(String id, IValueCallback<GroupMemberInfoVec> cb) {
    Group g = group(id, failureOf(cb));
    if (g == null) {
      return;
    }
    if (!g.members.containsKey(loginUser)) {
      cb.fail(ERR_NOT_MEMBER, "not a member of " + id);
      return;
    }
    GroupMemberInfoVec out = new GroupMemberInfoVec();
    for (Map<String, Object> member : g.members.values()) {
      MemberInfo m = new MemberInfo();
      m.fields.putAll(member);
      out.add(m);
    }
    cb.done(out);
  }

  /** Invites users into the group (add) or removes them (owner only). */
  public synchronized void changeGroupMembers(String id, StrVec ids, boolean add, IValueCallback<GroupMemberResultVec> cb) {
    Group g = group(id, failureOf(cb));
    if (g == null) {
      return;
    }
    if (!g.members.containsKey(loginUser)) {
      cb.fail(ERR_NOT_MEMBER, "not a member of " + id);
      return;
    }
    if (!add && !loginUser.equals(g.info.get("owner"))) {
      cb.fail(ERR_NO_PERMISSION, "only the owner removes members");
      return;
    }
    GroupMemberResultVec out = new GroupMemberResultVec();
    for (int i = 0; i < ids.size(); i++) {
      String user = ids.get(i);
      int result;
      if (!users.containsKey(user) || (!add && user.equals(loginUser))) {
        result = MEMBER_RESULT_FAIL;
      } else if (add && g.members.containsKey(user)) {
        result = MEMBER_RESULT_ALREADY;
      } else if (add) {
        join(g, user, ROLE_NORMAL);
        systemMessage(user, id, SYSTEM_INVITED, loginUser, "");
        result = MEMBER_RESULT_SUCC;
      } else if (g.members.remove(user) != null) {
        systemMessage(user, id, SYSTEM_KICKED, loginUser, "");
        result = MEMBER_RESULT_SUCC;
      } else {
        result = MEMBER_RESULT_FAIL;
      }
      MemberResult r = new MemberResult();
      r.set("identifier", user);
      r.set("result", (long) result);
      out.add(r);
    }
    cb.done(out);
  }

  /** Join requests of the groups the signed-in user owns, and the user's own requests. */
  public synchronized void getGroupPendencies(IValueCallback<GroupPendencyItemVec> cb) {
    if (me(failureOf(cb)) == null) {
      return;
    }
    GroupPendencyItemVec out = new GroupPendencyItemVec();
    for (Group g : groups.values()) {
      for (Map<String, Object> p : g.pendencies.values()) {
        if (loginUser.equals(p.get("toUser")) || loginUser.equals(p.get("fromUser"))) {
          GroupPendencyItem item = new GroupPendencyItem();
          item.fields.putAll(p);
          out.add(item);
        }
      }
    }
    cb.done(out);
  }
}
