/*
 * Turns stored chat messages into per-conversation Session rows and keeps those rows in step as
 * messages, friendships, official accounts, roles and contacts change. The single instance listens
 * to storage events. Added or modified messages are grouped by a session key into SessionInfo
 * batches, routed by message type to a handler that picks the owning id, and written through
 * updateSessionDb and updateSessionData into SessionStorage. Deleted messages rebuild a session
 * from its newest surviving message, or drop it. Migration methods rewrite message and session
 * types in SQLite when a role or contact gains a user id. getRoleAndPlatformSession assembles and
 * sorts the list shown for one role and game.
 */
package com.tencent.gamehelper.manager;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.gamehelper.device.DeviceInfo;
import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.AppFriendShip;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.ContactProperties;
import com.tencent.gamehelper.model.GameRoleShip;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.OfficialAccountsItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.model.Session;
import com.tencent.gamehelper.netscene.ContactFetchNetScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.UserInfoScene;
import com.tencent.gamehelper.storage.ContactPropertiesStorage;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.storage.SessionStorage;
import com.tencent.gamehelper.storage.StorageManager;
import com.tencent.gamehelper.ui.chat.ChatMsgHelper;
import com.tencent.gamehelper.utils.LogUtil;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives storage and account events through eventProc. All session writes go through
 * SessionStorage, and the raw SQLite updates in the migration methods go through StorageManager's
 * current database.
 */
public class SessionMgr implements EventListener {
    /**
     * Batch accumulator for one session key: lastMsg holds the newest message seen in the batch,
     * newMsg counts messages that should be added to the stored row's f_newMsg, and session is
     * filled in once updateSessionDb has found or created the row.
     */
    public static class SessionInfo {
        public MsgInfo lastMsg;
        /**
         * Reset to 0 by updateSessionDb only after a write, so a count survives in a deferred
         * batch until the batch is flushed.
         */
        public int newMsg;
        public Session session;
    }

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to an instance whose constructor has not finished.
     */
    private static volatile SessionMgr sInstance = null;
    private EventBinder mProxy;
    /**
     * Deferred batches keyed by getSessionKeyFromMsg. It is filled only by ON_STG_MSG_ADD while
     * deferral applies, and emptied by updateSessionManual or, key by key, by clearUpdateSession.
     */
    private Map<String, SessionInfo> mSessionMap;
    /**
     * Starts true, so by default group-only add batches are held in mSessionMap until a manual
     * flush; setting it false makes every add batch write its sessions at once.
     */
    private boolean mStopUpdateSession = true;

    /**
     * Lazily builds the instance. The second null check inside the lock stops two threads that
     * both saw null from each constructing one and each binding its own event listeners.
     */
    public static SessionMgr getInstance() {
        if (sInstance == null) {
            synchronized (SessionMgr.class) {
                if (sInstance == null) {
                    sInstance = new SessionMgr();
                }
            }
        }
        return sInstance;
    }

    /**
     * Registers this instance with its EventBinder for every event that eventProc handles, so
     * creating the instance is enough to start tracking.
     */
    private SessionMgr() {
        mSessionMap = new HashMap<>();
        mProxy = new EventBinder();
        mProxy.bind(EventId.ON_STG_MSG_ADD, this);
        mProxy.bind(EventId.ON_STG_MSG_MOD, this);
        mProxy.bind(EventId.ON_STG_MSG_DEL, this);
        mProxy.bind(EventId.ON_STG_ROLEFRIENDSHIP_DEL, this);
        mProxy.bind(EventId.ON_STG_GAMEROLEFRIENDSHIP_DEL, this);
        mProxy.bind(EventId.ON_STG_APPFRIENDSHIP_ADD, this);
        mProxy.bind(EventId.ON_STG_APPFRIENDSHIP_MOD, this);
        mProxy.bind(EventId.ON_STG_OFFICIAL_DEL, this);
        mProxy.bind(EventId.ON_ROLE_CHANGE_NOVEST, this);
        mProxy.bind(EventId.ON_STG_ROLE_ADD, this);
        mProxy.bind(EventId.ON_STG_ROLE_DEL, this);
        mProxy.bind(EventId.ON_STG_ROLE_MOD, this);
        mProxy.bind(EventId.ON_STG_SESSION_ADD, this);
        mProxy.bind(EventId.ON_STG_SESSION_MOD, this);
        mProxy.bind(EventId.ON_STG_SESSION_DEL, this);
        mProxy.bind(EventId.ON_ACCOUNT_SWITCH, this);
    }

    /**
     * Builds the batching key. A message with groupId > 0 keys on type and group only, so every
     * member's messages share one entry. Otherwise the ids used depend on the type and keep
     * direction. Examples: type 0 in group 77 gives "0_77"; type 1 from user 5 to 9 gives "1_5_9",
     * while its reply gives "1_9_5", so the two directions batch separately even when they land on
     * the same stored row.
     */
    private String getSessionKeyFromMsg(MsgInfo msgInfo) {
        String sessionKey = "";
        if (msgInfo.f_groupId > 0) {
            sessionKey = msgInfo.f_msgType + "_" + msgInfo.f_groupId;
        } else if (msgInfo.f_msgType == 1) {
            sessionKey = msgInfo.f_msgType + "_" + msgInfo.f_fromUserId + "_" + msgInfo.f_toUserId;
        } else if (msgInfo.f_msgType == 2) {
            sessionKey = msgInfo.f_msgType + "_" + msgInfo.f_toRoleId;
        } else if (msgInfo.f_msgType == 4) {
            sessionKey = msgInfo.f_msgType + "_" + msgInfo.f_fromUserId + "_" + msgInfo.f_toRoleId;
        } else if (msgInfo.f_msgType == 5) {
            sessionKey = msgInfo.f_msgType + "_" + msgInfo.f_fromRoleId + "_" + msgInfo.f_toUserId;
        } else {
            sessionKey = msgInfo.f_msgType + "_" + msgInfo.f_fromRoleId + "_" + msgInfo.f_toRoleId;
        }

        return sessionKey;
    }

    /**
     * Dispatches one batch by the type of its newest message. lastMsg is read without a null
     * check; every batch built in this class gets lastMsg from its first message. Types outside 0
     * to 5 write nothing.
     */
    private void updateSessionFromMsgList(SessionInfo sessionInfo) {
        if (sessionInfo == null) {
            return;
        }

        if (sessionInfo.lastMsg.f_msgType == 0) {
            onGameMsgListAddOrUpdae(sessionInfo);
        } else if (sessionInfo.lastMsg.f_msgType == 1 || sessionInfo.lastMsg.f_msgType == 3) {
            onPlatformOrPublicMsgListAddOrUpdate(sessionInfo);
        } else if (sessionInfo.lastMsg.f_msgType == 2) {
            onPackMsgListAddOrUpdate(sessionInfo);
        } else if (sessionInfo.lastMsg.f_msgType == 4 || sessionInfo.lastMsg.f_msgType == 5) {
            onRoleUserMsgListAddOrUpdate(sessionInfo);
        }
    }

    /**
     * Only changes how later ON_STG_MSG_ADD batches are handled. Entries already held in
     * mSessionMap stay there until a flush.
     */
    public void setStopUpdateSession(boolean stopUpdateSession) {
        mStopUpdateSession = stopUpdateSession;
    }

    /**
     * Flushes every deferred batch on the game looper taken from DeviceInfo, so the database
     * writes run on that looper's thread rather than the caller's. The map is cleared after the
     * loop so no entry is written twice.
     */
    public void updateSessionManual() {
        Handler handler = new Handler(DeviceInfo.getInstance().getGameLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();

                if (mSessionMap != null) {
                    for (String key : mSessionMap.keySet()) {
                        SessionInfo sessionInfo = mSessionMap.get(key);
                        updateSessionFromMsgList(sessionInfo);
                    }
                    mSessionMap.clear();
                }

                LogUtil.d("cost_time", "update manual " + (System.currentTimeMillis() - start));
            }
        });
    }

    /**
     * Flushes only the batch that the given message would join, for example before that one
     * conversation is shown. Nothing happens if no deferred entry has that key.
     */
    public void clearUpdateSession(MsgInfo msgInfo) {
        if (msgInfo == null) {
            return;
        }

        String key = getSessionKeyFromMsg(msgInfo);
        if (mSessionMap.containsKey(key)) {
            SessionInfo sessionInfo = mSessionMap.get(key);
            if (sessionInfo != null) {
                updateSessionFromMsgList(sessionInfo);
                mSessionMap.remove(key);
            }
        }
    }

    @Override
    public void eventProc(EventId event, Object param) {
        switch (event) {
            case ON_STG_MSG_ADD: {
                List<MsgInfo> allMsg = (List<MsgInfo>) param;
                if (allMsg == null || allMsg.size() == 0) {
                    return;
                }

                // Role ids are gathered in a set, so a batch holding many messages from one sender
                // sends one ContactFetchNetScene, not one per message. Group messages are skipped.
                Set<Long> contactIds = new HashSet<>();
                for (MsgInfo msgInfo : allMsg) {
                    if (msgInfo.f_groupId > 0) {
                        continue;
                    }

                    if (msgInfo.f_msgType == 1 || msgInfo.f_msgType == 4) {
                        if (msgInfo.f_fromRoleId > 0) {
                            List<Session> sessions = SessionStorage.getInstance().getSelectItemList(
                                    "(f_roleId = ? AND (f_sessionType == 0 OR f_sessionType == 8))",
                                    new String[]{msgInfo.f_fromRoleId + ""});
                            if (sessions != null && sessions.size() > 0) {
                                // 避免有多条聊天记录，这里加入一个set
                                contactIds.add(msgInfo.f_fromRoleId);
                            }
                        }
                    }
                }

                // Each fetch completes asynchronously. On success the freshly stored Contact is
                // read back, and when its f_vest is not 1 and it has a positive f_userId,
                // onContactChange2UserId migrates that role's messages and sessions.
                if (contactIds.size() > 0) {
                    for (final long roleId : contactIds) {
                        ContactFetchNetScene netScene = new ContactFetchNetScene(roleId, null);
                        netScene.setListener(new OnNetEndListener() {
                            @Override
                            public void onNetEnd(int errType, int errCode, String msg, JSONObject responseData, Object rspData) {
                                if (errType == 0 && errCode == 0 && responseData != null) {
                                    Contact contact = ContactManager.getInstance().getContact(roleId);
                                    if (contact != null) {
                                        if (contact.f_vest != 1 && contact.f_userId > 0) {
                                            onContactChange2UserId(contact);
                                        }
                                    }

                                }
                            }
                        });
                        SceneCenter.getInstance().send(netScene);
                    }
                }

                // Starts true and turns false as soon as one message has no group, or belongs to a
                // group whose known type does not map to a chat group. A group whose type lookup
                // returns 0 or less leaves it true.
                boolean fetchGroupInfo = true;
                for (MsgInfo msg : allMsg) {
                    if (msg.f_groupId <= 0) {
                        fetchGroupInfo = false;
                        break;
                    } else {
                        int groupType = ContactManager.getInstance().getGroupTypeFromGroupId(msg.f_groupId);
                        if (groupType > 0) {
                            int group = RoleFriendShip.getGroupShipType(groupType, true);
                            if (!RoleFriendShip.isChatGroup(group)) {
                                fetchGroupInfo = false;
                                break;
                            }
                        }

                    }
                }

                // Deferral applies only when mStopUpdateSession is set and fetchGroupInfo stayed
                // true. Then batches merge into the shared mSessionMap across events; otherwise a
                // throwaway map is used and written straight away below.
                Map<String, SessionInfo> sessionMap = null;
                if (mStopUpdateSession && fetchGroupInfo) {
                    sessionMap = mSessionMap;
                } else {
                    sessionMap = new HashMap<>();
                }

                for (MsgInfo msgInfo : allMsg) {
                    String key = getSessionKeyFromMsg(msgInfo);

                    SessionInfo sessionInfo = null;
                    if (sessionMap.containsKey(key)) {
                        sessionInfo = sessionMap.get(key);
                    } else {
                        sessionInfo = new SessionInfo();
                    }

                    // Keeps the newest message by creation time. Example: messages at 100, 120 and
                    // 110 under one key leave the one at 120 as lastMsg.
                    if (sessionInfo.lastMsg == null || sessionInfo.lastMsg != null && msgInfo.f_createTime >
                            sessionInfo.lastMsg.f_createTime) {
                        sessionInfo.lastMsg = msgInfo;
                    }

                    // A new SessionInfo has no session, so each of its messages counts: the three
                    // messages above give newMsg 3. After a flush has set session, only messages
                    // newer than its f_lastMsgUpdateTime are counted.
                    if (sessionInfo.session == null || sessionInfo.session != null &&
                            msgInfo.f_createTime > sessionInfo.session.f_lastMsgUpdateTime) {
                        sessionInfo.newMsg += 1;
                    }

                    sessionMap.put(key, sessionInfo);
                }

                // The same condition as the map choice, inverted, so deferred batches are not
                // written here.
                if (!mStopUpdateSession || !fetchGroupInfo) {
                    for (Map.Entry<String, SessionInfo> entry : sessionMap.entrySet()) {
                        updateSessionFromMsgList(entry.getValue());
                    }
                }

                break;
            }
            case ON_STG_MSG_MOD: {
                List<MsgInfo> allMsg = (List<MsgInfo>) param;
                if (allMsg == null || allMsg.size() == 0) {
                    return;
                }

                // Modified messages are grouped the same way, but newMsg is never incremented, so
                // the rewrite refreshes the preview without raising the session's f_newMsg.
                Map<String, SessionInfo> sessionMap = new HashMap<>();
                for (MsgInfo msgInfo : allMsg) {
                    String key = getSessionKeyFromMsg(msgInfo);

                    SessionInfo sessionInfo = null;
                    if (sessionMap.containsKey(key)) {
                        sessionInfo = sessionMap.get(key);
                    } else {
                        sessionInfo = new SessionInfo();
                    }

                    if (sessionInfo.lastMsg == null || sessionInfo.lastMsg != null &&
                            msgInfo.f_createTime > sessionInfo.lastMsg.f_createTime) {
                        sessionInfo.lastMsg = msgInfo;
                    }

                    sessionMap.put(key, sessionInfo);
                }

                for (Map.Entry<String, SessionInfo> entry : sessionMap.entrySet()) {
                    updateSessionFromMsgList(entry.getValue());
                }
                break;
            }
            case ON_STG_MSG_DEL: {
                List<MsgInfo> allMsg = null;
                try {
                    allMsg = (List<MsgInfo>) param;
                } catch (Exception e) {
                }

                if (allMsg == null || allMsg.size() == 0) {
                    return;
                }

                // Each deleted message is routed by type to a handler that rebuilds or removes its
                // session. Type 2 messages have no branch, so their sessions are left as they are.
                for (MsgInfo msgInfo : allMsg) {
                    if (msgInfo.f_msgType == 0) {
                        onGameMsgDel(msgInfo);
                    } else if (msgInfo.f_msgType == 1 || msgInfo.f_msgType == 3) {
                        onPlatformOrPublicMsgDel(msgInfo);
                    } else if (msgInfo.f_msgType == 4 || msgInfo.f_msgType == 5) {
                        onUserIdRoleIdMsgDel(msgInfo);
                    }
                }

                break;
            }
            case ON_STG_ROLEFRIENDSHIP_DEL: {
                try {
                    List<RoleFriendShip> friendShips = (List<RoleFriendShip>) param;
                    if (friendShips != null && friendShips.size() != 0) {
                        for (RoleFriendShip friendShip : friendShips) {
                            onContactDel(friendShip);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            }
            case ON_STG_GAMEROLEFRIENDSHIP_DEL: {
                try {
                    List<GameRoleShip> friendShips = (List<GameRoleShip>) param;
                    if (friendShips != null && friendShips.size() != 0) {
                        for (GameRoleShip friendShip : friendShips) {
                            onContactDel(friendShip);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            }
            // For friendships with f_type 2 only, the type 1 session between that user and the
            // owning user is deleted. Messages are left in place.
            case ON_STG_APPFRIENDSHIP_ADD:
            case ON_STG_APPFRIENDSHIP_MOD: {
                try {
                    List<AppFriendShip> friendShips = (List<AppFriendShip>) param;
                    if (friendShips != null && friendShips.size() != 0) {
                        for (AppFriendShip appFriendShip : friendShips) {
                            if (appFriendShip.f_type == 2) {
                                Session session = getSession(1, appFriendShip.f_userId, appFriendShip.f_belongToUserId);
                                if (session != null) {
                                    SessionStorage.getInstance().del(session);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            }
            // Needs the self contact, because type 3 sessions are owned by its f_userId. Both the
            // messages and the session row are removed for each account.
            case ON_STG_OFFICIAL_DEL: {
                try {
                    List<OfficialAccountsItem> officials = (List<OfficialAccountsItem>) param;
                    AppContact contact = AppContactManager.getInstance().getMySelfContact();
                    if (officials != null && officials.size() != 0 && contact != null) {
                        for (OfficialAccountsItem ac : officials) {
                            Session session = getSession(3, ac.f_accountId, contact.f_userId);
                            if (session != null) {
                                MsgStorage.getInstance().delMsgBySession(session);
                                SessionStorage.getInstance().del(session);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case ON_ROLE_CHANGE_NOVEST: {
                try {
                    Role role = (Role) param;
                    onRoleChange2UserId(role);
                } catch (Exception e) {

                }
                break;
            }
            // No break follows because this is the last case.
            case ON_STG_ROLE_ADD:
            case ON_STG_ROLE_DEL:
            case ON_STG_ROLE_MOD:
            case ON_STG_SESSION_ADD:
            case ON_STG_SESSION_MOD:
            case ON_STG_SESSION_DEL:
            case ON_ACCOUNT_SWITCH: {
                Role currentRole = AccountMgr.getInstance().getCurrentRole();
                if (currentRole != null) {
                    MessageTipManager.getInstance().dealMessageTip(currentRole);
                }
            }
        }
    }

    /**
     * Types that the first check filters out by f_type return early and are never deleted here.
     * Chat-group sessions are found as type 10 under the owning role's f_gameId; other relations
     * are found as type 0 under f_belongToRoleId.
     */
    private void onContactDel(RoleFriendShip friendShip) {
        if (friendShip == null) {
            return;
        }

        if (RoleFriendShip.isPrivateChat(friendShip.f_type) ||
                RoleFriendShip.isSelfGroup(friendShip.f_type)) {
            return;
        }

        //自己的群聊 + 团队，群聊需要删除
        Session session = null;
        // If the owning role is no longer known, session stays null and nothing is deleted.
        if (RoleFriendShip.isChatGroup(friendShip) || RoleFriendShip.isSelfGroup(friendShip)) {
            Role role = RoleManager.getInstance().getRoleByRoleId(friendShip.f_belongToRoleId);
            if (role != null) {
                session = SessionMgr.getInstance().getSession(10, friendShip.f_roleId,
                        role.f_gameId);
            }
        } else {
            session = SessionMgr.getInstance().getSession(0, friendShip.f_roleId,
                    friendShip.f_belongToRoleId);
        }

        if (session != null) {
            List<Session> sessions = new ArrayList<>();
            sessions.add(session);
            SessionStorage.getInstance().delList(sessions);
        }
    }

    /**
     * Only self-group ships are handled. The type 10 session under the ship's game id is removed
     * first, then every GameRoleShip row with that f_roleId is deleted directly in SQLite,
     * whatever its owner.
     */
    private void onContactDel(GameRoleShip friendShip) {
        if (friendShip == null) {
            return;
        }

        if (GameRoleShip.isSelfGroupShip(friendShip.f_type)) {
            //自己的群聊 + 团队，群聊需要删除
            Session session = SessionMgr.getInstance().getSession(10,
                    friendShip.f_roleId, friendShip.f_belongToGameId);

            if (session != null) {
                List<Session> sessions = new ArrayList<>();
                sessions.add(session);
                SessionStorage.getInstance().delList(sessions);
            }

            //删除绑定关系
            StorageManager.getInstance().getCurDb().delete(GameRoleShip.dbInfo.tableName,
                    "f_roleId = " + friendShip.f_roleId, null);
        }
    }

    /**
     * The session is owned by the self contact's user id. Type 1 is written only when that user is
     * sender or receiver. Type 3 compares the role id fields against the same user id, and without
     * a self contact nothing is written.
     */
    private synchronized void onPlatformOrPublicMsgListAddOrUpdate(SessionInfo sessionInfo) {
        if (sessionInfo == null) {
            return;
        }

        MsgInfo msgInfo = sessionInfo.lastMsg;
        AppContact contact = AppContactManager.getInstance().getMySelfContact();
        if (msgInfo.f_msgType == 1) {
            if (contact != null && (msgInfo.f_fromUserId == contact
                    .f_userId || msgInfo.f_toUserId == contact.f_userId)) {
                int sessionType = getSessionTypeFromMsg(msgInfo);
                updateSessionDb(sessionType, 0, sessionInfo, contact.f_userId);
            }
        } else if (msgInfo.f_msgType == 3) {
            if (contact != null && (msgInfo.f_fromRoleId == contact
                    .f_userId || msgInfo.f_toRoleId == contact.f_userId)) {
                int sessionType = getSessionTypeFromMsg(msgInfo);
                updateSessionDb(sessionType, 0, sessionInfo, contact.f_userId);
            }
        }
    }

    /**
     * Handles type 0. Without a group, a sender that is one of the user's roles gets a session
     * owned by that role, and a receiver that is one of the roles gets one too, but only when
     * f_status is 0. A message between two of the user's own roles can therefore write two
     * sessions.
     */
    private synchronized void onGameMsgListAddOrUpdae(SessionInfo sessionInfo) {
        if (sessionInfo == null) {
            return;
        }

        MsgInfo msgInfo = sessionInfo.lastMsg;
        if (msgInfo.f_groupId == 0) {
            boolean contains = RoleManager.getInstance().containsRole(msgInfo.f_fromRoleId);
            if (contains) {
                int sessionType = getSessionTypeFromMsg(msgInfo);
                updateSessionDb(sessionType, 0, sessionInfo, msgInfo.f_fromRoleId);
            }

            // Before writing, the sender is added to ContactStorage from its Role when no Contact
            // exists but RoleManager knows the role.
            contains = RoleManager.getInstance().containsRole(msgInfo.f_toRoleId);
            if (contains) {
                if (msgInfo.f_status == 0) {
                    // 不在联系人列表，加入联系人列表
                    Contact contact = ContactManager.getInstance().getContact(msgInfo.f_fromRoleId);
                    if (contact == null) {
                        Role role = RoleManager.getInstance().getRoleByRoleId(msgInfo.f_fromRoleId);
                        if (role != null) {
                            contact = role.toContact();
                            ContactStorage.getInstance().addOrUpdate(contact);
                        }
                    }

                    int sessionType = getSessionTypeFromMsg(msgInfo);
                    updateSessionDb(sessionType, 0, sessionInfo, msgInfo.f_toRoleId);
                }
            }
        } else {
            // Group messages are matched through every friendship tied to the group id. No
            // friendship means no session.
            List<RoleFriendShip> friendShips = RoleFriendShipManager.getInstance().getShipByContact(msgInfo.f_groupId);
            if (friendShips == null || friendShips.size() <= 0) {
                return;
            }

            for (RoleFriendShip friendShip : friendShips) {
                // The first chat- or self-group friendship always ends the loop, whether or not a
                // write happened. f_type 12 writes under the parent group's contact role id; other
                // types write when f_status is 0 or the sender owns the friendship. Every session
                // here is owned by the role's f_gameId.
                if (RoleFriendShip.isChatGroup(friendShip.f_type) || RoleFriendShip.isSelfGroup(friendShip.f_type)) {
                    Role role = RoleManager.getInstance().getRoleByRoleId(friendShip.f_belongToRoleId);
                    if (role != null) {
                        if (friendShip.f_type == 12) {
                            Contact contact = ContactManager.getInstance().getContact(friendShip.f_roleId);
                            if (contact != null) {
                                Contact belongContact = ContactManager.getInstance().getContact(contact.f_parentGroupId);
                                if (belongContact != null) {
                                    int sessionType = getSessionTypeFromMsg(msgInfo);
                                    updateSessionDb(sessionType, belongContact.f_roleId, sessionInfo, role.f_gameId);
                                }
                            }
                            break;
                        } else {
                            if (msgInfo.f_status == 0) {
                                int sessionType = getSessionTypeFromMsg(msgInfo);
                                updateSessionDb(sessionType, 0, sessionInfo, role.f_gameId);
                                break;
                            } else {
                                if (msgInfo.f_fromRoleId == friendShip.f_belongToRoleId) {
                                    int sessionType = getSessionTypeFromMsg(msgInfo);
                                    updateSessionDb(sessionType, 0, sessionInfo, role.f_gameId);
                                    break;
                                }
                            }
                        }
                    }
                    break;
                } else {
                    // Other friendship types do not end the loop, so one message can update a
                    // session for each owning role that passes the status or sender check.
                    if (msgInfo.f_status == 0) {
                        int sessionType = getSessionTypeFromMsg(msgInfo);
                        updateSessionDb(sessionType, 0, sessionInfo, friendShip.f_belongToRoleId);
                    } else {
                        if (msgInfo.f_fromRoleId == friendShip.f_belongToRoleId) {
                            int sessionType = getSessionTypeFromMsg(msgInfo);
                            updateSessionDb(sessionType, 0, sessionInfo, friendShip.f_belongToRoleId);
                        }
                    }
                }
            }
        }
    }

    /**
     * Type 2 sessions are owned by the receiving role. getSessionRoleIdByMsg returns 0 for an
     * ungrouped type 2 message, so such a session is keyed (2, 0, f_toRoleId).
     */
    private void onPackMsgListAddOrUpdate(SessionInfo sessionInfo) {
        if (sessionInfo == null) {
            return;
        }

        MsgInfo msgInfo = sessionInfo.lastMsg;
        int sessionType = getSessionTypeFromMsg(msgInfo);
        updateSessionDb(sessionType, 0, sessionInfo, msgInfo.f_toRoleId);
    }

    /**
     * Types 4 and 5 have a user side and a role side. When the user side is the self contact, the
     * session is owned by its user id. Otherwise the role side must be one of the user's roles,
     * and that role owns the session. Without a self contact nothing is written.
     */
    private void onRoleUserMsgListAddOrUpdate(SessionInfo sessionInfo) {
        if (sessionInfo == null) {
            return;
        }

        MsgInfo msgInfo = sessionInfo.lastMsg;
        AppContact contact = AppContactManager.getInstance().getMySelfContact();
        if (contact == null) {
            return;
        }

        if (msgInfo.f_msgType == 4) {
            if (msgInfo.f_fromUserId == contact.f_userId) {
                int sessionType = getSessionTypeFromMsg(msgInfo);
                updateSessionDb(sessionType, 0, sessionInfo, contact.f_userId);
            } else {
                if (RoleManager.getInstance().containsRole(msgInfo.f_toRoleId)) {
                    int sessionType = getSessionTypeFromMsg(msgInfo);
                    updateSessionDb(sessionType, 0, sessionInfo, msgInfo.f_toRoleId);
                }
            }
        } else if (msgInfo.f_msgType == 5) {
            if (msgInfo.f_toUserId == contact.f_userId) {
                int sessionType = getSessionTypeFromMsg(msgInfo);
                updateSessionDb(sessionType, 0, sessionInfo, contact.f_userId);
            } else {
                if (RoleManager.getInstance().containsRole(msgInfo.f_fromRoleId)) {
                    int sessionType = getSessionTypeFromMsg(msgInfo);
                    updateSessionDb(sessionType, 0, sessionInfo, msgInfo.f_fromRoleId);
                }
            }
        }
    }

    /**
     * Finds the stored row by type, counterpart id and owner, then updates or creates it. A
     * positive sessionRoleId replaces the counterpart id derived from the message; the group
     * subfolder path in onGameMsgListAddOrUpdae relies on this.
     */
    private void updateSessionDb(int sessionType, long sessionRoleId, SessionInfo sessionInfo, long belongRoleId) {
        if (sessionInfo == null) {
            return;
        }

        MsgInfo msgInfo = sessionInfo.lastMsg;
        long roleId;
        if (sessionRoleId > 0) {
            roleId = sessionRoleId;
        } else {
            roleId = getSessionRoleIdByMsg(msgInfo, belongRoleId);
        }

        Session session = getSession(sessionType, roleId, belongRoleId);
        if (session != null) {
            // of two messages of the same second, the one stored first does not take the place of the other
            if (msgInfo.f_createTime > session.f_lastMsgUpdateTime || msgInfo.f_createTime == session.f_lastMsgUpdateTime && msgInfo.f_msgId >= session.f_msgId) {
                updateSessionData(session, sessionRoleId, msgInfo, belongRoleId);
                session.f_newMsg += sessionInfo.newMsg;
                SessionStorage.getInstance().update(session);
                sessionInfo.session = session;
                sessionInfo.newMsg = 0;
            }
        } else {
            // A new row takes the batch's whole newMsg count, as no earlier count exists to add
            // to.
            session = new Session();
            session.f_newMsg = sessionInfo.newMsg;
            // 加入数据库
            updateSessionData(session, sessionRoleId, msgInfo, belongRoleId);
            SessionStorage.getInstance().add(session);
            sessionInfo.session = session;
            sessionInfo.newMsg = 0;
        }
    }

    /**
     * Copies preview, ids, name and pin time from a message into a session in memory. It changes
     * nothing unless the message is at least as new as f_lastMsgUpdateTime. Callers store the row
     * afterwards.
     */
    private void updateSessionData(Session session, long sessionRoleId, MsgInfo msgInfo, long belongRoleId) {
        // 已经存在
        if (session != null && msgInfo.f_createTime >= session.f_lastMsgUpdateTime) {
            session.f_belongRoleId = belongRoleId;
            session.f_groupId = msgInfo.f_groupId;
            // 更新消息内容
            if (msgInfo.f_type == 47) {
                session.f_msgContent = "" + msgInfo.f_typeName;
                session.f_showContent = msgInfo.f_typeName + "";
            } else if (msgInfo.f_content != null) {
                session.f_msgContent = msgInfo.f_content.replaceAll("\n", " ");
                session.f_showContent = msgInfo.f_content.replaceAll("\n", " ");

                // Type 30 previews are prefixed with the roleName from f_data and two spaces. If
                // f_data is not JSON or has no roleName, the plain content already set is kept.
                if (msgInfo.f_type == 30) {
                    try {
                        JSONObject data = new JSONObject(msgInfo.f_data);
                        String roleName = data.getString("roleName");
                        session.f_msgContent = roleName + "  " + session.f_msgContent;
                        session.f_showContent = roleName + "  " + session.f_showContent;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                session.f_msgContent = "";
                session.f_showContent = "";
            }

            session.f_msgId = msgInfo.f_msgId;
            session.f_msgStatus = msgInfo.f_status;
            session.f_roleId = sessionRoleId > 0 ? sessionRoleId :
                    getSessionRoleIdByMsg(msgInfo, belongRoleId);
            session.f_lastMsgUpdateTime = msgInfo.f_createTime;
            // 获取会话名称
            if (session.f_sessionType == 0 || session.f_sessionType == 10) {
                session.f_roleName = ContactManager.getInstance().getRoleNameById(session.f_roleId);
                int groupType = ContactManager.getInstance().getGroupTypeFromGroupId(session.f_roleId);
                if (groupType > 0) {
                    int group = RoleFriendShip.getGroupShipType(groupType, true);
                    // For a group whose type maps to 13, the name becomes "我的" plus the group name
                    // when the current role owns it, otherwise the leader's role name, "的" and the
                    // group name. If the leader or the current role is missing, the plain name
                    // stays.
                    if (group == 13) {
                        Contact teamContact = ContactManager.getInstance().getContact(session.f_roleId);
                        if (teamContact != null) {
                            Contact leader = ContactManager.getInstance().getContact(teamContact.f_owner);
                            Role role = AccountMgr.getInstance().getCurrentRole();
                            if (leader != null && role != null) {
                                if (role.f_roleId == teamContact.f_owner) {
                                    session.f_roleName = "我的" + ContactManager.getInstance().getRoleNameById(session
                                            .f_roleId);
                                } else {
                                    session.f_roleName = leader.f_roleName + "的" + ContactManager.getInstance()
                                            .getRoleNameById(session
                                                    .f_roleId);
                                }
                            }
                        }
                    }
                }
            } else if (session.f_sessionType == 1) {
                AppContact appContact = AppContactManager.getInstance().getAppContact(session.f_roleId);
                if (appContact != null) {
                    session.f_roleName = appContact.f_nickname;
                }
            } else if (session.f_sessionType == 3) {
                OfficialAccountsItem account = OfficialAccountManager.getInstance()
                        .getOfficialAccountById(session.f_roleId);
                if (account != null) {
                    session.f_roleName = account.f_name;
                }
            } else if (session.f_sessionType == 8) {
                session.f_roleName = ContactManager.getInstance().getRoleNameById(session.f_roleId);
            } else if (session.f_sessionType == 9) {
                AppContact appContact = AppContactManager.getInstance().getAppContact(session.f_roleId);
                if (appContact != null) {
                    session.f_roleName = appContact.f_nickname;
                }
            }

            // 表情
            session.f_emojiLinks = msgInfo.f_emojiLinks;
            session.f_msgType = msgInfo.f_type;
            // Set after the name lookup, so the pin lookup below uses the recomputed type.
            session.f_sessionType = getSessionTypeFromMsg(msgInfo);
            //置顶
            ContactProperties contactProperties = ContactPropertiesManager.getInstance().getContactProperties(session.f_roleId,
                    session.f_belongRoleId, session.f_sessionType);
            if (contactProperties != null) {
                session.f_pushTopTime = contactProperties.f_pushTopTime;
            }
        }
    }

    /**
     * Returns the id of the other side of the conversation as seen by belongRoleId. A group id
     * wins over everything, and ungrouped type 2 gives 0. Types 1, 4 and 5 compare against the
     * self contact's user id, and without a self contact they fall to the role comparison below.
     */
    private long getSessionRoleIdByMsg(MsgInfo msgInfo, long belongRoleId) {
        long userId;
        if (msgInfo.f_groupId != 0) {
            userId = msgInfo.f_groupId;
        } else {
            if (msgInfo.f_msgType == 2) {
                userId = 0;
            } else {
                AppContact appContact = AppContactManager.getInstance().getMySelfContact();
                if (msgInfo.f_msgType == 4 && appContact != null) {
                    userId = msgInfo.f_fromUserId == appContact.f_userId ? msgInfo.f_toRoleId : msgInfo
                            .f_fromUserId;
                } else if (msgInfo.f_msgType == 5 && appContact != null) {
                    userId = msgInfo.f_toUserId == appContact.f_userId ? msgInfo.f_fromRoleId : msgInfo
                            .f_toUserId;
                } else if (msgInfo.f_msgType == 1 && appContact != null) {
                    userId = msgInfo.f_fromUserId == appContact.f_userId ? msgInfo.f_toUserId : msgInfo
                            .f_fromUserId;
                } else {
                    // Example: type 0 from role 11 to role 22 gives 22 when the owner is 11, and
                    // 11 when the owner is 22.
                    userId = msgInfo.f_fromRoleId != belongRoleId ? msgInfo.f_fromRoleId : msgInfo.f_toRoleId;
                }
            }
        }

        return userId;
    }

    /**
     * Returns the first matching row or null. The query does not limit rows, so duplicates are
     * possible and only the first one returned is used.
     */
    public Session getSession(int sessionType, long sessionRoleId, long belongRoleId) {
        List<Session> sessions = SessionStorage.getInstance().getSelectItemList("f_sessionType = ? AND f_roleId = ? " +
                "AND " + "f_belongRoleId = ?", new String[]{"" + sessionType, "" + sessionRoleId, "" + belongRoleId});
        return (sessions == null || sessions.size() == 0) ? null : sessions.get(0);
    }

    /**
     * A type 4 or 5 message is checked against the session owned by its user side and the one
     * owned by its role side, since either may hold it. The self contact must exist, though its id
     * is not used.
     */
    private void onUserIdRoleIdMsgDel(MsgInfo msgInfo) {
        if (msgInfo == null) {
            return;
        }

        AppContact contact = AppContactManager.getInstance().getMySelfContact();
        if (contact != null) {
            if (msgInfo.f_msgType == 4) {
                //User to role
                Session session = getSession(getSessionTypeFromMsg(msgInfo), getSessionRoleIdByMsg(msgInfo, msgInfo.f_fromUserId), msgInfo.f_fromUserId);
                if (session != null) {
                    MsgInfo msg = MsgStorage.getInstance().getLastBySession(session);
                    updateSessionAfterDelMsg(msg, 0, session);
                }

                session = getSession(getSessionTypeFromMsg(msgInfo), getSessionRoleIdByMsg(msgInfo, msgInfo.f_toRoleId), msgInfo.f_toRoleId);
                if (session != null) {
                    MsgInfo msg = MsgStorage.getInstance().getLastBySession(session);
                    updateSessionAfterDelMsg(msg, 0, session);
                }
            } else if (msgInfo.f_msgType == 5) {
                //Role to user
                Session session = getSession(getSessionTypeFromMsg(msgInfo), getSessionRoleIdByMsg(msgInfo, msgInfo.f_toUserId), msgInfo.f_toUserId);
                if (session != null) {
                    MsgInfo msg = MsgStorage.getInstance().getLastBySession(session);
                    updateSessionAfterDelMsg(msg, 0, session);
                }

                session = getSession(getSessionTypeFromMsg(msgInfo), getSessionRoleIdByMsg(msgInfo, msgInfo.f_fromRoleId), msgInfo.f_fromRoleId);
                if (session != null) {
                    MsgInfo msg = MsgStorage.getInstance().getLastBySession(session);
                    updateSessionAfterDelMsg(msg, 0, session);
                }
            }
        }
    }

    /**
     * Only the session owned by the self contact's user id is rebuilt.
     */
    private void onPlatformOrPublicMsgDel(MsgInfo msgInfo) {
        if (msgInfo == null) {
            return;
        }

        AppContact contact = AppContactManager.getInstance().getMySelfContact();
        if (contact != null) {
            // 删除最近联系人
            Session session = getSession(getSessionTypeFromMsg(msgInfo), getSessionRoleIdByMsg(msgInfo, contact
                    .f_userId), contact.f_userId);
            if (session != null) {
                MsgInfo msg = MsgStorage.getInstance().getLastBySession(session);
                updateSessionAfterDelMsg(msg, 0, session);
            }
        }
    }

    /**
     * Mirrors onGameMsgListAddOrUpdae so that a delete finds the same rows that an add wrote,
     * including the f_status check on the receiver side and the early break on chat or self
     * groups.
     */
    private void onGameMsgDel(MsgInfo msgInfo) {
        if (msgInfo == null) {
            return;
        }

        if (msgInfo.f_groupId == 0) {
            boolean contains = RoleManager.getInstance().containsRole(msgInfo.f_fromRoleId);
            if (contains) {
                // 删除最近联系人
                Session session = getSession(getSessionTypeFromMsg(msgInfo), getSessionRoleIdByMsg(msgInfo, msgInfo
                        .f_fromRoleId), msgInfo.f_fromRoleId);
                if (session != null) {
                    MsgInfo msg = MsgStorage.getInstance().getLastBySession(session);
                    updateSessionAfterDelMsg(msg, 0, session);
                }
            }

            contains = RoleManager.getInstance().containsRole(msgInfo.f_toRoleId);
            if (contains) {
                if (msgInfo.f_status == 0) {
                    // 删除最近联系人
                    Session session = getSession(getSessionTypeFromMsg(msgInfo), getSessionRoleIdByMsg(msgInfo, msgInfo
                            .f_toRoleId), msgInfo.f_toRoleId);
                    if (session != null) {
                        MsgInfo msg = MsgStorage.getInstance().getLastBySession(session);
                        updateSessionAfterDelMsg(msg, 0, session);
                    }
                }
            }
        } else {
            List<RoleFriendShip> friendShips = RoleFriendShipManager.getInstance().getShipByContact(msgInfo.f_groupId);
            if (friendShips == null || friendShips.size() <= 0) {
                return;
            }

            for (RoleFriendShip friendShip : friendShips) {
                if (RoleFriendShip.isChatGroup(friendShip.f_type) || RoleFriendShip.isSelfGroup(friendShip.f_type)) {
                    Role role = RoleManager.getInstance().getRoleByRoleId(friendShip.f_belongToRoleId);
                    if (role != null) {
                        if (friendShip.f_type == 12) {
                            Contact contact = ContactManager.getInstance().getContact(friendShip.f_roleId);
                            if (contact != null) {
                                Contact belongContact = ContactManager.getInstance().getContact(contact.f_parentGroupId);
                                if (belongContact != null) {
                                    //删除最近联系人
                                    Session session = getSession(getSessionTypeFromMsg(msgInfo), belongContact.f_roleId,
                                            role.f_gameId);
                                    if (session != null) {
                                        // Group sessions take their new preview from the first
                                        // entry that ChatMsgHelper.loadShipPrivateMsgs returns for
                                        // the friendship, not from MsgStorage.
                                        List<MsgInfo> msgList = ChatMsgHelper.loadShipPrivateMsgs(friendShip, 1, 0);
                                        MsgInfo msg = msgList != null && msgList.size() > 0 ? msgList.get(0) : null;
                                        updateSessionAfterDelMsg(msg, belongContact.f_roleId, session);
                                    }
                                }
                            }
                            break;
                        } else {
                            //删除最近联系人
                            Session session = getSession(getSessionTypeFromMsg(msgInfo), msgInfo.f_groupId,
                                    role.f_gameId);
                            if (session != null) {
                                List<MsgInfo> msgList = ChatMsgHelper.loadShipPrivateMsgs(friendShip, 1, 0);
                                MsgInfo msg = msgList != null && msgList.size() > 0 ? msgList.get(0) : null;
                                updateSessionAfterDelMsg(msg, msgInfo.f_groupId, session);
                            }
                            break;
                        }
                    }
                    break;
                } else {
                    // 删除最近聊天
                    Session session = getSession(getSessionTypeFromMsg(msgInfo), getSessionRoleIdByMsg(msgInfo,
                            friendShip.f_belongToRoleId), friendShip.f_belongToRoleId);
                    if (session != null) {
                        MsgInfo msg = MsgStorage.getInstance().getLastBySession(session);
                        updateSessionAfterDelMsg(msg, 0, session);
                    }
                }
            }
        }
    }

    /**
     * A null lastMsg means no message is left, and the row is deleted.
     */
    private void updateSessionAfterDelMsg(MsgInfo lastMsg, long sessionRoleId, Session session) {
        if (lastMsg != null) {
            // Moved back first so the freshness guard in updateSessionData passes even though the
            // surviving message is older than the deleted one.
            session.f_lastMsgUpdateTime = lastMsg.f_createTime;
            updateSessionData(session, sessionRoleId, lastMsg, session.f_belongRoleId);
            SessionStorage.getInstance().update(session, true);
        } else {
            List<Session> sessions = new ArrayList<>();
            sessions.add(session);
            SessionStorage.getInstance().delList(sessions);
        }
    }

    /**
     * role must not be null. The list holds the role's own type 0, 2 and 9 sessions plus sessions
     * owned by the self user: type 3 only when f_vest is 1, otherwise types 1, 3 and 8. Without a
     * self contact the owner argument becomes "-1".
     */
    public List<Session> getRoleAndPlatformSession(final Role role, int gameId) {
        AppContact contact = AppContactManager.getInstance().getMySelfContact();

        List<Session> sessions;
        if (role.f_vest == 1) {
            sessions = SessionStorage.getInstance().getSelectItemList("((f_belongRoleId = ? AND (f_sessionType = 0 " +
                            "OR f_sessionType = 2 OR f_sessionType = 9)) OR (f_belongRoleId = ? AND " +
                            "(f_sessionType = 3)))",
                    new String[]{role.f_roleId + "", contact != null ? contact.f_userId + "" : "-1"}, null, null);
        } else {
            sessions = SessionStorage.getInstance().getSelectItemList("((f_belongRoleId = ? AND (f_sessionType = 0 " +
                            "OR f_sessionType = 2 OR f_sessionType = 9)) OR (f_belongRoleId = ? AND " +
                            "(f_sessionType = 1 OR f_sessionType = 3 OR f_sessionType = 8)))",
                    new String[]{role.f_roleId + "", contact != null ? contact.f_userId + "" : "-1"}, null, null);
        }

        List<Session> filtered = new ArrayList<>();
        // Type 3 sessions are kept only when their account is known and its f_gameId equals
        // gameId.
        for (Session session : sessions) {
            if (session.f_sessionType == 3) {
                // 判断是否属于该大区
                OfficialAccountsItem item = OfficialAccountManager.getInstance().getOfficialAccountById(session
                        .f_roleId);
                if (item != null) {
                    if (item.f_gameId == gameId) {
                        filtered.add(session);
                    }
                }
            } else {
                filtered.add(session);
            }
        }

        // Friend role ids already shown under this role, used to skip duplicates from sibling
        // roles.
        Set<Long> allFriends = new HashSet<>();
        for (Session session : filtered) {
            if (session.f_sessionType == 0) {
                RoleFriendShip friendShip = RoleFriendShipManager.getInstance().getShipByRoleContact(session
                        .f_belongRoleId, session.f_roleId);
                if (friendShip != null && friendShip.f_type == 1) {
                    allFriends.add(session.f_roleId);
                }
            }
        }

        // 加入同大区其他角色的好友会话
        List<Session> accountSession = new ArrayList<>();
        // Adds type 0 sessions from the other roles of the same game, but only for friendships
        // with f_type 1 whose friend is not yet in the list. The first sibling found wins for a
        // friend shared by several.
        List<Role> curRoles = RoleManager.getInstance().getRolesByGameId(gameId);
        for (Role curRole : curRoles) {
            if (curRole.f_roleId == role.f_roleId) {
                continue;
            }

            List<Session> roleSessions = SessionStorage.getInstance().getSelectItemList("(f_belongRoleId = ? AND " +
                    "f_sessionType = 0)", new String[]{curRole.f_roleId + ""},
                    null, null);
            for (Session next : roleSessions) {
                RoleFriendShip friendShip = RoleFriendShipManager.getInstance().getShipByRoleContact(next
                        .f_belongRoleId, next.f_roleId);
                if (friendShip != null && friendShip.f_type == 1) {
                    if (!allFriends.contains(next.f_roleId)) {
                        allFriends.add(next.f_roleId);
                        accountSession.add(next);
                    }
                }
            }
        }

        filtered.addAll(accountSession);

        // 加入大区全部聊天群组
        Set<Long> myGroups = new HashSet<>();
        Set<Long> allOwnGroups = new HashSet<>();
        try {
            JSONArray array = new JSONArray(role.f_chatGroupList);
            for (int i = 0; i < array.length(); ++ i) {
                JSONObject groupJson = array.optJSONObject(i);
                myGroups.add(StringUtils.getJsonLong(groupJson, "groupId"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<Role> sameGame = RoleManager.getInstance().getRolesByGameId(gameId);
        for (Role curRole : sameGame) {
            try {
                JSONArray array = new JSONArray(curRole.f_chatGroupList);
                for (int i = 0; i < array.length(); ++ i) {
                    JSONObject groupJson = array.optJSONObject(i);
                    long groupId = StringUtils.getJsonLong(groupJson, "groupId");
                    if (! myGroups.contains(groupId)) {
                        allOwnGroups.add(groupId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        List<Session> curGroupSessions = SessionStorage.getInstance().getSelectItemList("(f_belongRoleId = ? AND " +
                "f_sessionType = 10)", new String[]{gameId + ""}, null, null);


        List<Session> needAddSessions = new ArrayList<>();
        for (Session session : curGroupSessions) {
            if (!allOwnGroups.contains(session.f_roleId)) {
                needAddSessions.add(session);
            }
        }

        filtered.addAll(needAddSessions);

        // Highest f_pushTopTime first, then newest f_lastMsgUpdateTime. Example: a row pinned at
        // 300 with time 100 sorts above an unpinned row with time 500.
        Collections.sort(filtered, new Comparator<Session>() {
            @Override
            public int compare(Session lhs, Session rhs) {
                if (lhs.f_pushTopTime != rhs.f_pushTopTime) {
                    return rhs.f_pushTopTime > lhs.f_pushTopTime ? 1 : -1;
                } else {
                    return rhs.f_lastMsgUpdateTime > lhs.f_lastMsgUpdateTime ? 1
                            : (rhs.f_lastMsgUpdateTime < lhs.f_lastMsgUpdateTime ? -1 : 0);
                }
            }
        });

        return filtered;
    }

    /**
     * True only for types 4 to 7.
     */
    public boolean isFolder(int type) {
        return (type == 4 || type == 5
                || type == 6
                || type == 7);
    }

    /**
     * A type 0 row counts only when it has no group; types 1, 8 and 9 count whatever their group.
     */
    public boolean isPrivateSession(Session session) {
        return (session.f_sessionType == 0 && session.f_groupId == 0) ||
                session.f_sessionType == 1 || session.f_sessionType == 8 ||
                session.f_sessionType == 9;
    }

    /**
     * Every ungrouped type 0 session of every role, with no owner filter.
     */
    private List<Session> getAllRolePrivateChatSession() {
        return SessionStorage.getInstance().getSelectItemList("(f_groupId = 0 AND f_sessionType = 0) ",
                null, null, null);
    }

    /**
     * Fetches contacts for both ids of every such session and converts each session according to
     * which side has f_vest not 1 and a positive f_userId. The preference flag is written false
     * when nothing is found or after the conversions run, and true when the fetch fails or the
     * list is empty.
     */
    public void mergePrivateChatSession() {
        final List<Session> privateChatSession = getAllRolePrivateChatSession();

        if (privateChatSession == null || privateChatSession.size() <= 0) {
            GlobalPreferences.getInstance().putBoolean("MERGE_PRIVATE_CHAT_SESSION", false);
            return;
        }

        Set<Long> roleIds = new HashSet<>();
        for (Session s : privateChatSession) {
            roleIds.add(s.f_belongRoleId);
            roleIds.add(s.f_roleId);
        }

        List<Long> ids = new ArrayList<>();
        for (long id : roleIds) {
            ids.add(id);
        }

        ContactFetchNetScene netScene = new ContactFetchNetScene(ids, null);
        netScene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int errType, int errCode, String errMsg, JSONObject jsonObject, Object userData) {
                // A success without a data object writes no flag.
                if (errType == 0 && errCode == 0 && jsonObject != null) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null) {
                        JSONArray friendList = data.optJSONArray("list");
                        if (friendList == null || friendList.length() <= 0) {
                            GlobalPreferences.getInstance().putBoolean("MERGE_PRIVATE_CHAT_SESSION",
                                    true);
                            return;
                        }

                        final Map<Long, Contact> userInfoMap = new HashMap<>();

                        for (int index = 0; index < friendList.length(); ++index) {
                            try {
                                JSONObject object = friendList.getJSONObject(index);
                                Contact contact = Contact.parseContact(object);
                                if (contact != null) {
                                    userInfoMap.put(contact.f_roleId, contact);
                                }
                            } catch (Exception e) {

                            }
                        }

                        // The conversions run on PushManager's handler. The captured session list
                        // and id map are not modified after this point.
                        PushManager.getInstance().getHandler().post(new Runnable() {

                            @Override
                            public void run() {
                                for (Session s : privateChatSession) {
                                    Contact belongContact = userInfoMap.get(s.f_belongRoleId);
                                    Contact friendContact = userInfoMap.get(s.f_roleId);
                                    if (belongContact == null || friendContact == null) {
                                        continue;
                                    }

                                    // Both sides having a user id give mergeUUChatSession, only
                                    // the owner side gives mergeURChatSession, only the friend
                                    // side gives mergeRUChatSession, and neither gives
                                    // mergeRRChatSession. Sessions whose contacts were not
                                    // returned are skipped.
                                    if (belongContact.f_vest != 1 && belongContact.f_userId > 0 && friendContact
                                            .f_vest != 1 && friendContact.f_userId > 0) {
                                        mergeUUChatSession(s, belongContact.f_userId, friendContact.f_userId,
                                                belongContact, friendContact);
                                    } else if (belongContact.f_vest != 1 && belongContact.f_userId > 0) {
                                        mergeURChatSession(s, belongContact.f_userId, s.f_roleId, belongContact,
                                                friendContact);
                                    } else if (friendContact.f_vest != 1 && friendContact.f_userId > 0) {
                                        mergeRUChatSession(s, s.f_belongRoleId, friendContact.f_userId,
                                                belongContact, friendContact);
                                    } else {
                                        mergeRRChatSession(s, s.f_belongRoleId, s.f_roleId, belongContact,
                                                friendContact);
                                    }
                                }
                                GlobalPreferences.getInstance().putBoolean("MERGE_PRIVATE_CHAT_SESSION",
                                        false);
                            }
                        });
                    }
                } else {
                    GlobalPreferences.getInstance().putBoolean("MERGE_PRIVATE_CHAT_SESSION", true);
                }
            }
        });

        SceneCenter.getInstance().send(netScene);
    }

    /**
     * 根据消息获取session类型
     *
     * @param msg 消息
     * @return session类型
     */
    public int getSessionTypeFromMsg(MsgInfo msg) {
        // -1 is returned for a null message or an unmapped type. Types 1, 2 and 3 map to
        // themselves. Type 0 becomes 10 only for a group whose known type maps to a chat or self
        // group; example: an unknown group type (lookup 0 or less) leaves 0.
        int sessionType = -1;
        if (msg != null) {
            if (msg.f_msgType == 0) {
                sessionType = 0;
                if (msg.f_groupId > 0) {
                    int groupType = ContactManager.getInstance().getGroupTypeFromGroupId(msg.f_groupId);
                    if (groupType > 0) {
                        int group = RoleFriendShip.getGroupShipType(groupType, true);
                        if (RoleFriendShip.isChatGroup(group) || RoleFriendShip.isSelfGroup(group)) {
                            sessionType = 10;
                        }
                    }
                }
            } else if (msg.f_msgType == 1) {
                sessionType = 1;
            } else if (msg.f_msgType == 2) {
                sessionType = 2;
            } else if (msg.f_msgType == 3) {
                sessionType = 3;
            } else if (msg.f_msgType == 4) {
                // For type 4 the result depends on who is logged in: 8 when the current user id,
                // trimmed, equals f_fromUserId, else 9. Type 5 makes the same test with
                // f_toUserId.
                if (TextUtils.equals(ViewUtils.getCurrentUserId().trim(), "" + msg.f_fromUserId)) {
                    sessionType = 8;
                } else {
                    sessionType = 9;
                }
            } else if (msg.f_msgType == 5) {
                if (TextUtils.equals(ViewUtils.getCurrentUserId().trim(), "" + msg.f_toUserId)) {
                    sessionType = 8;
                } else {
                    sessionType = 9;
                }
            }
        }

        return sessionType;
    }

    // 合并用户跟用户的聊天消息
    private void mergeUUChatSession(Session session, long belongRoleId, long friendRoleId, Contact belongContact,
                                    Contact friendContact) {
        // Rewrites the session's type 0 messages in both directions to type 1, filling contact
        // columns and f_toUserId. The row is then moved to (1, friend user id, owner user id).
        // When a row with that key already exists, counts are summed and it is refreshed from its
        // last message; if it has none, nothing is written back.
        if (session == null || belongContact == null || friendContact == null) {
            return;
        }

        // Both updates match on the row's old ids, so they run before the in-memory session is
        // re-keyed.
        SQLiteDatabase db = StorageManager.getInstance().getCurDb();

        // 先给role to user 消息赋予正确的消息角色
        ContentValues contentValues = MsgInfo.getCVFromContact(belongContact);
        contentValues.put("f_msgType", 1);
        contentValues.put("f_toUserId", friendRoleId);
        db.update(MsgInfo.dbInfo.tableName, contentValues,
                "(f_toRoleId = ? AND f_fromRoleId = ? AND f_msgType = ?)",
                new String[]{"" + session.f_roleId, "" + session.f_belongRoleId, "0"});

        contentValues = MsgInfo.getCVFromContact(friendContact);
        contentValues.put("f_msgType", 1);
        contentValues.put("f_toUserId", belongRoleId);
        db.update(MsgInfo.dbInfo.tableName, contentValues,
                "(f_toRoleId = ? AND f_fromRoleId = ? AND f_msgType = ?)",
                new String[]{"" + session.f_belongRoleId, "" + session.f_roleId, "0"});

        // 判断用户信息是否存在
        AppContact appContact = AppContactManager.getInstance().getAppContact(friendRoleId);
        if (appContact == null) {
            UserInfoScene userInfoScene = new UserInfoScene(friendRoleId);
            SceneCenter.getInstance().send(userInfoScene);
        }

        // 删除原来的会话记录
        SessionStorage.getInstance().del(session);

        // 建立崭新的会话
        session.f_sessionType = 1;
        // The old row was deleted just before, so this re-keyed object can be stored as a new row.
        session.f_belongRoleId = belongRoleId;
        session.f_roleId = friendRoleId;

        // 先查找是否存在相同的会话存在，存在则合并
        Session s = getSession(session.f_sessionType, session.f_roleId, session.f_belongRoleId);
        if (s == null) {
            session.f_roleName = friendContact.f_userName + "";
            SessionStorage.getInstance().addOrUpdate(session);
        } else {
            int newMsg = session.f_newMsg + s.f_newMsg;
            MsgInfo msgInfo = MsgStorage.getInstance().getLastBySession(s);
            if (msgInfo != null) {
                updateSessionData(s, s.f_roleId, msgInfo, s.f_belongRoleId);
                s.f_newMsg = newMsg;
                SessionStorage.getInstance().addOrUpdate(s);
            }
        }
    }

    // 合并用户跟角色的聊天消息
    private void mergeURChatSession(Session session, long belongRoleId, long friendRoleId, Contact belongContact,
                                    Contact friendContact) {
        // The owner side has a user id: its outgoing type 0 messages become type 4, incoming ones
        // become type 5 with f_toUserId set. The session moves to type 8, keyed by the friend's
        // role id and owned by the owner's user id, and is named with the friend's role name.
        if (session == null || belongContact == null || friendContact == null) {
            return;
        }

        SQLiteDatabase db = StorageManager.getInstance().getCurDb();

        // 先给role to user 消息赋予正确的消息角色
        ContentValues contentValues = MsgInfo.getCVFromContact(belongContact);
        contentValues.put("f_msgType", 4);
        db.update(MsgInfo.dbInfo.tableName, contentValues,
                "(f_toRoleId = ? AND f_fromRoleId = ? AND f_msgType = ?)",
                new String[]{"" + session.f_roleId, "" + session.f_belongRoleId, "0"});

        contentValues = MsgInfo.getCVFromContact(friendContact);
        contentValues.put("f_msgType", 5);
        contentValues.put("f_toUserId", belongRoleId);
        db.update(MsgInfo.dbInfo.tableName, contentValues,
                "(f_toRoleId = ? AND f_fromRoleId = ? AND f_msgType = ?)",
                new String[]{"" + session.f_belongRoleId, "" + session.f_roleId, "0"});

        SessionStorage.getInstance().del(session);

        // 建立崭新的会话
        session.f_sessionType = 8;
        session.f_belongRoleId = belongRoleId;
        session.f_roleId = friendRoleId;

        // 先查找是否存在相同的会话存在，存在则合并
        Session s = getSession(session.f_sessionType, session.f_roleId, session.f_belongRoleId);
        if (s == null) {
            session.f_roleName = friendContact.f_roleName + "";
            SessionStorage.getInstance().addOrUpdate(session);
        } else {
            int newMsg = session.f_newMsg + s.f_newMsg;
            MsgInfo msgInfo = MsgStorage.getInstance().getLastBySession(s);
            if (msgInfo != null) {
                updateSessionData(s, s.f_roleId, msgInfo, s.f_belongRoleId);
                s.f_newMsg = newMsg;
                SessionStorage.getInstance().addOrUpdate(s);
            }
        }
    }

    // 合并角色跟用户的聊天消息
    private void mergeRUChatSession(Session session, long belongRoleId, long friendRoleId, Contact belongContact,
                                    Contact friendContact) {
        // The friend side has a user id: outgoing type 0 messages become type 5 toward that user
        // and incoming ones type 4 toward the owning role. The session moves to type 9 under the
        // same owner role and takes the friend's user name. Only session is null-checked here.
        if (session == null) {
            return;
        }

        SQLiteDatabase db = StorageManager.getInstance().getCurDb();

        // 先给role to user 消息赋予正确的消息角色
        ContentValues contentValues = MsgInfo.getCVFromContact(belongContact);
        contentValues.put("f_msgType", 5);
        contentValues.put("f_toUserId", friendRoleId);
        db.update(MsgInfo.dbInfo.tableName, contentValues,
                "(f_toRoleId = ? AND f_fromRoleId = ? AND f_msgType = ?)",
                new String[]{"" + session.f_roleId, "" + session.f_belongRoleId, "0"});

        contentValues = MsgInfo.getCVFromContact(friendContact);
        contentValues.put("f_msgType", 4);
        contentValues.put("f_toRoleId", belongRoleId);
        db.update(MsgInfo.dbInfo.tableName, contentValues,
                "(f_toRoleId = ? AND f_fromRoleId = ? AND f_msgType = ?)",
                new String[]{"" + session.f_belongRoleId, "" + session.f_roleId, "0"});

        // 判断用户信息是否存在
        AppContact appContact = AppContactManager.getInstance().getAppContact(friendRoleId);
        if (appContact == null) {
            UserInfoScene userInfoScene = new UserInfoScene(friendRoleId);
            SceneCenter.getInstance().send(userInfoScene);
        }

        // 删除原来的会话记录
        SessionStorage.getInstance().del(session);

        // 建立崭新的会话
        session.f_sessionType = 9;
        session.f_belongRoleId = belongRoleId;
        session.f_roleId = friendRoleId;

        // 先查找是否存在相同的会话存在，存在则合并
        Session s = getSession(session.f_sessionType, session.f_roleId, session.f_belongRoleId);
        if (s == null) {
            session.f_roleName = friendContact.f_userName + "";
            SessionStorage.getInstance().addOrUpdate(session);
        } else {
            int newMsg = session.f_newMsg + s.f_newMsg;
            MsgInfo msgInfo = MsgStorage.getInstance().getLastBySession(s);
            if (msgInfo != null) {
                updateSessionData(s, s.f_roleId, msgInfo, s.f_belongRoleId);
                s.f_newMsg = newMsg;
                SessionStorage.getInstance().addOrUpdate(s);
            }
        }
    }

    /**
     * Neither side has a user id, so only contact columns are refreshed on type 0 messages in both
     * directions; the session row is not touched.
     */
    private void mergeRRChatSession(Session session, long belongRoleId, long friendRoleId, Contact belongContact,
                                    Contact friendContact) {
        if (session == null) {
            return;
        }

        SQLiteDatabase db = StorageManager.getInstance().getCurDb();

        ContentValues contentValues = MsgInfo.getCVFromContact(belongContact);
        db.update(MsgInfo.dbInfo.tableName, contentValues,
                "(f_toRoleId = ? AND f_fromRoleId = ? AND f_msgType = ?)",
                new String[]{"" + session.f_roleId, "" + session.f_belongRoleId, "0"});

        contentValues = MsgInfo.getCVFromContact(friendContact);
        db.update(MsgInfo.dbInfo.tableName, contentValues,
                "(f_toRoleId = ? AND f_fromRoleId = ? AND f_msgType = ?)",
                new String[]{"" + session.f_belongRoleId, "" + session.f_roleId, "0"});


    }

    /**
     * Runs for a role whose f_vest is not 1 that still owns ungrouped type 0 or 9 sessions.
     * Messages and sessions are converted in two passes, first 4 and 5 to 1 with 9 to 1, then 0 to
     * 4 and 5 with 0 to 8.
     */
    public void onRoleChange2UserId(Role role) {
        if (role == null || role.f_vest == 1) {
            return;
        }

        Log.e("test", "onRoleChange2UserId " + role.f_roleName);

        List<Session> sessions = SessionStorage.getInstance().getSelectItemList(
                "(f_sessionType = ? AND f_belongRoleId = ? AND f_groupId = 0) OR (f_sessionType = ? AND " +
                        "f_belongRoleId = ? AND f_groupId = 0)",
                new String[]{"0", "" + role.f_roleId, "9", "" + role.f_roleId});

        if (sessions == null || sessions.size() <= 0) {
            return;
        }

        SQLiteDatabase db = StorageManager.getInstance().getCurDb();
        // 更新消息表中的角色为Contact
        ContentValues values = MsgInfo.getCVFromRole(role);
        values.put("f_msgType", 1);
        // Must run before the second pass. Running it after would turn the type 5 and type 4 rows
        // just produced from type 0 into type 1 as well.
        db.update(MsgInfo.dbInfo.tableName, values,
                "(f_fromRoleId = ? AND f_msgType = ? AND f_groupId = 0)",
                new String[]{"" + role.f_roleId, "5"});

        //修改to
        values = new ContentValues();
        values.put("f_msgType", 1);
        AppContact contact = AppContactManager.getInstance().getMySelfContact();
        if (contact != null) {
            values.put("f_toUserId", contact.f_userId);
        }

        db.update(MsgInfo.dbInfo.tableName, values,
                "(f_toRoleId = ? AND f_msgType = ? AND f_groupId = 0)",
                new String[]{"" + role.f_roleId, "4"});

        List<Session> userRoleSessions = SessionStorage.getInstance().getSelectItemList(
                "f_belongRoleId = ? AND f_sessionType = ?  AND f_groupId = 0",
                new String[]{"" + role.f_roleId, "9"});
        // Each type 9 row is deleted, then re-added as type 1 owned by the self user, or merged
        // into an existing row by summing counts. Without a self contact the deleted row is not
        // re-added.
        if (userRoleSessions != null && userRoleSessions.size() > 0) {
            for (Session userRoleSession : userRoleSessions) {
                // 删除原来的数据
                SessionStorage.getInstance().del(userRoleSession);
                if (contact != null) {
                    userRoleSession.f_sessionType = 1;
                    userRoleSession.f_belongRoleId = contact.f_userId;
                    // 查找是否存在已经存在的会话
                    Session s = getSession(userRoleSession.f_sessionType, userRoleSession.f_roleId, userRoleSession
                            .f_belongRoleId);
                    if (s == null) {
                        SessionStorage.getInstance().addOrUpdate(userRoleSession);
                    } else {
                        int newMsg = userRoleSession.f_newMsg + s.f_newMsg;
                        MsgInfo msgInfo = MsgStorage.getInstance().getLastBySession(s);
                        if (msgInfo != null) {
                            updateSessionData(s, s.f_roleId, msgInfo, s.f_belongRoleId);
                            s.f_newMsg = newMsg;
                            SessionStorage.getInstance().addOrUpdate(s);
                        }
                    }
                }

            }
        }

        //user to role
        values = MsgInfo.getCVFromRole(role);
        // The same role's ungrouped type 0 messages become type 4 when sent by it and type 5 when
        // sent to it, with f_toUserId set only when a self contact exists.
        values.put("f_msgType", 4);
        db.update(MsgInfo.dbInfo.tableName, values,
                "(f_fromRoleId = ? AND f_msgType = ? AND f_groupId = 0)",
                new String[]{"" + role.f_roleId, "0"});

        //修改to
        values = new ContentValues();
        values.put("f_msgType", 5);
        if (contact != null) {
            values.put("f_toUserId", contact.f_userId);
        }

        db.update(MsgInfo.dbInfo.tableName, values,
                "(f_toRoleId = ? AND f_msgType = ? AND f_groupId = 0)",
                new String[]{"" + role.f_roleId, "0"});

        // Type 0 rows owned by the role move to type 8 under the self user id, merging the same
        // way as above.
        userRoleSessions = SessionStorage.getInstance().getSelectItemList("f_belongRoleId = ? AND f_sessionType = ? " +
                        " AND f_groupId = 0",
                new String[]{"" + role.f_roleId, "0"});

        if (userRoleSessions != null && userRoleSessions.size() > 0) {
            for (Session userRoleSession : userRoleSessions) {
                // 删除原来的数据
                SessionStorage.getInstance().del(userRoleSession);
                if (contact != null) {
                    userRoleSession.f_sessionType = 8;
                    userRoleSession.f_belongRoleId = contact.f_userId;
                    // 查找是否存在已经存在的会话
                    Session s = getSession(userRoleSession.f_sessionType, userRoleSession.f_roleId, userRoleSession
                            .f_belongRoleId);
                    if (s == null) {
                        SessionStorage.getInstance().addOrUpdate(userRoleSession);
                    } else {
                        int newMsg = userRoleSession.f_newMsg + s.f_newMsg;
                        MsgInfo msgInfo = MsgStorage.getInstance().getLastBySession(s);
                        if (msgInfo != null) {
                            updateSessionData(s, s.f_roleId, msgInfo, s.f_belongRoleId);
                            s.f_newMsg = newMsg;
                            SessionStorage.getInstance().addOrUpdate(s);
                        }
                    }
                }

            }
        }
    }

    /**
     * Runs when a contact with f_vest not 1 has a positive user id. A user info fetch is sent
     * first. Messages and sessions with that role as counterpart are then converted in two passes:
     * 4 and 5 to 1 with sessions 8 to 1, then 0 to 5 and 4 with sessions 0 to 9.
     */
    public void onContactChange2UserId(Contact contact) {
        if (contact == null || contact.f_vest == 1 || contact.f_userId <= 0) {
            return;
        }

        Log.e("test", "onContactChange2UserId " + contact.f_roleName);

        UserInfoScene userInfoScene = new UserInfoScene(contact.f_userId);
        SceneCenter.getInstance().send(userInfoScene);

        SQLiteDatabase db = StorageManager.getInstance().getCurDb();
        ContentValues values = new ContentValues();
        values.put("f_msgType", 1);
        values.put("f_toUserId", contact.f_userId);
        // Like onRoleChange2UserId, the type 4 and 5 rows are converted to type 1 before type 0
        // rows are turned into new type 4 and 5, so the second pass does not feed the first.
        db.update(MsgInfo.dbInfo.tableName, values,
                "(f_toRoleId = ? AND f_msgType = ? AND f_groupId = 0)",
                new String[]{"" + contact.f_roleId, "4"});
        //修改from
        values = MsgInfo.getCVFromContact(contact);
        values.put("f_msgType", 1);
        db.update(MsgInfo.dbInfo.tableName, values,
                "(f_fromRoleId = ? AND f_msgType = ? AND f_groupId = 0)",
                new String[]{"" + contact.f_roleId, "5"});

        List<Session> userSessions = SessionStorage.getInstance().getSelectItemList("f_roleId = ? AND f_sessionType = ? " +
                        "AND f_groupId = 0",
                new String[]{"" + contact.f_roleId, "8"});
        if (userSessions != null && userSessions.size() > 0) {
            for (Session userSession : userSessions) {
                // 删除原来的数据
                SessionStorage.getInstance().del(userSession);
                userSession.f_sessionType = 1;
                userSession.f_roleId = contact.f_userId;
                userSession.f_roleName = contact.f_userName;
                // 查找是否存在已经存在的会话
                Session s = getSession(userSession.f_sessionType, userSession.f_roleId, userSession.f_belongRoleId);
                if (s == null) {
                    SessionStorage.getInstance().addOrUpdate(userSession);
                } else {
                    int newMsg = userSession.f_newMsg + s.f_newMsg;
                    MsgInfo msgInfo = MsgStorage.getInstance().getLastBySession(s);
                    if (msgInfo != null) {
                        updateSessionData(s, s.f_roleId, msgInfo, s.f_belongRoleId);
                        s.f_newMsg = newMsg;
                        SessionStorage.getInstance().addOrUpdate(s);
                    }
                }
            }
        }


        // Ungrouped type 0 messages to the contact's role become type 5 toward its user id, and
        // those from it become type 4 with its contact columns.
        values = new ContentValues();
        values.put("f_msgType", 5);
        values.put("f_toUserId", contact.f_userId);
        db.update(MsgInfo.dbInfo.tableName, values,
                "(f_toRoleId = ? AND f_msgType = ? AND f_groupId = 0)",
                new String[]{"" + contact.f_roleId, "0"});

        values = MsgInfo.getCVFromContact(contact);
        values.put("f_msgType", 4);
        db.update(MsgInfo.dbInfo.tableName, values,
                "(f_fromRoleId = ? AND f_msgType = ? AND f_groupId = 0)",
                new String[]{"" + contact.f_roleId, "0"});

        userSessions = SessionStorage.getInstance().getSelectItemList("f_roleId = ? AND f_sessionType = ? AND f_groupId = 0",
                new String[]{"" + contact.f_roleId, "0"});

        if (userSessions != null && userSessions.size() > 0) {
            for (Session userSession : userSessions) {
                // 删除原来的数据
                SessionStorage.getInstance().del(userSession);
                userSession.f_sessionType = 9;
                userSession.f_roleId = contact.f_userId;
                userSession.f_roleName = contact.f_userName;
                // 查找是否存在已经存在的会话
                Session s = getSession(userSession.f_sessionType, userSession.f_roleId, userSession.f_belongRoleId);
                if (s == null) {
                    SessionStorage.getInstance().addOrUpdate(userSession);
                } else {
                    int newMsg = userSession.f_newMsg + s.f_newMsg;
                    MsgInfo msgInfo = MsgStorage.getInstance().getLastBySession(s);
                    if (msgInfo != null) {
                        updateSessionData(s, s.f_roleId, msgInfo, s.f_belongRoleId);
                        s.f_newMsg = newMsg;
                        SessionStorage.getInstance().addOrUpdate(s);
                    }
                }
            }
        }
    }

    /**
     * All type 0 sessions, grouped or not, of every owner.
     */
    public List<Session> getAllRoleSession() {
        return SessionStorage.getInstance().getSelectItemList("f_sessionType = ?", new String[]{"0"});
    }

    /**
     * Moves type 0 sessions whose friendship is a chat group to type 10 under the owning role's
     * f_gameId, so that several roles in one game share one row. The flag is written false before
     * any work, even when nothing is moved.
     */
    public void mergeChatRoomSession() {
        GlobalPreferences.getInstance().putBoolean("MERGE_CHATROOM_SESSION", false);

        List<Session> sessionList = getAllRoleSession();

        if (sessionList == null || sessionList.size() <= 0) {
            return;
        }

        for (Session session : sessionList) {
            RoleFriendShip shipByRoleContact = RoleFriendShipManager.getInstance().getShipByRoleContact
                    (session.f_belongRoleId,
                            session.f_roleId);

            Role belongRole = RoleManager.getInstance().getRoleByRoleId(session.f_belongRoleId);
            if (null == shipByRoleContact || belongRole == null) {
                continue;
            }

            if (!RoleFriendShip.isChatGroup(shipByRoleContact.f_type)) {
                continue;
            }

            ContactProperties contactProperties =
                    ContactPropertiesManager.getInstance().getContactProperties(session.f_roleId,
                            session.f_belongRoleId, session.f_sessionType);
            if (contactProperties != null) {
                ContactPropertiesStorage.getInstance().del(contactProperties);
            }

            SessionStorage.getInstance().del(session);

            // Re-keyed only after the old row and its properties were deleted, since both are
            // found by the old key.
            session.f_belongRoleId = belongRole.f_gameId;
            session.f_sessionType = 10;

            Session s = SessionMgr.getInstance().getSession(session.f_sessionType, session.f_roleId, session
                    .f_belongRoleId);
            // When several roles held the group, a row already moved is replaced only by a newer
            // one. Example: rows at 300 then 200 keep 300; at 200 then 300 keep 300.
            if (s == null || s.f_lastMsgUpdateTime < session.f_lastMsgUpdateTime) {
                SessionStorage.getInstance().addOrUpdate(session);
            }

            if (contactProperties != null) {
                contactProperties.f_properType = session.f_sessionType;
                contactProperties.f_belongToRoleId = session.f_belongRoleId;
                contactProperties.f_roleId = session.f_roleId;
                ContactProperties properties = ContactPropertiesManager.getInstance().getContactProperties
                        (contactProperties.f_roleId, contactProperties.f_belongToRoleId, contactProperties
                                .f_properType);
                // Pin properties follow the same rule, keeping the larger f_pushTopTime for the
                // new key.
                if (properties == null || properties.f_pushTopTime < contactProperties.f_pushTopTime) {
                    ContactPropertiesStorage.getInstance().addOrUpdate(contactProperties);
                }
            }
        }
    }

    /**
     * Same move as mergeChatRoomSession, but for friendships that isSelfGroup accepts, and it
     * writes the same preference key.
     */
    public void mergeCustomGroupSession() {
        GlobalPreferences.getInstance().putBoolean("MERGE_CHATROOM_SESSION", false);

        List<Session> sessionList = getAllRoleSession();

        if (sessionList == null || sessionList.size() <= 0) {
            return;
        }

        for (Session session : sessionList) {
            RoleFriendShip shipByRoleContact = RoleFriendShipManager.getInstance().getShipByRoleContact
                    (session.f_belongRoleId,
                            session.f_roleId);

            Role belongRole = RoleManager.getInstance().getRoleByRoleId(session.f_belongRoleId);
            if (null == shipByRoleContact || belongRole == null) {
                continue;
            }

            if (!RoleFriendShip.isSelfGroup(shipByRoleContact.f_type)) {
                continue;
            }

            ContactProperties contactProperties =
                    ContactPropertiesManager.getInstance().getContactProperties(session.f_roleId,
                            session.f_belongRoleId, session.f_sessionType);
            if (contactProperties != null) {
                ContactPropertiesStorage.getInstance().del(contactProperties);
            }

            SessionStorage.getInstance().del(session);

            session.f_belongRoleId = belongRole.f_gameId;
            session.f_sessionType = 10;

            Session s = SessionMgr.getInstance().getSession(session.f_sessionType, session.f_roleId, session
                    .f_belongRoleId);
            if (s == null || s.f_lastMsgUpdateTime < session.f_lastMsgUpdateTime) {
                SessionStorage.getInstance().addOrUpdate(session);
            }

            if (contactProperties != null) {
                contactProperties.f_properType = session.f_sessionType;
                contactProperties.f_belongToRoleId = session.f_belongRoleId;
                contactProperties.f_roleId = session.f_roleId;
                ContactProperties properties = ContactPropertiesManager.getInstance().getContactProperties
                        (contactProperties.f_roleId, contactProperties.f_belongToRoleId, contactProperties
                                .f_properType);
                if (properties == null || properties.f_pushTopTime < contactProperties.f_pushTopTime) {
                    ContactPropertiesStorage.getInstance().addOrUpdate(contactProperties);
                }
            }
        }
    }
}
