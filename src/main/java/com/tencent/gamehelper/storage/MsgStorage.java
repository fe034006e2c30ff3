/*
 * Stores chat messages in the current SQLite database on top of the generic Storage base class,
 * and routes the inherited write methods through one chat looper thread. Each overridden add,
 * update and delete wraps the base call in a Runnable. If the caller is already on that looper, it
 * runs at once and returns the base result; otherwise it posts the Runnable and returns 0 or false
 * straight away. Read helpers compute MAX(f_svrId) over different scopes (chosen groups, the whole
 * table, guest or host group chat, a game's official accounts) and fetch the latest message of a
 * session. Session and msgId based deletes and updates build their own selections and post
 * ON_STG_MSG_DEL or ON_STG_MSG_MOD to EventCenter only when rows actually changed.
 */
package com.tencent.gamehelper.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.tencent.gamehelper.device.DeviceInfo;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.OfficialAccountManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.OfficialAccountsItem;
import com.tencent.gamehelper.model.Session;
import com.tencent.gamehelper.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 消息存储库
 */
public class MsgStorage extends Storage<MsgInfo> {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile MsgStorage sInstance = null;
    /**
     * Bound to the chat looper from DeviceInfo when the singleton is built, so that looper must
     * exist by then; posts run one at a time in posting order, which keeps message writes from
     * interleaving.
     */
    private Handler mMsgHandler = new Handler(DeviceInfo.getInstance().getChatLooper());

    /**
     * Double-checked locking: the unlocked null test skips the monitor once the instance exists,
     * and the second test inside the lock stops two racing threads from each creating one.
     */
    public static MsgStorage getInstance() {
        if (sInstance == null) {
            synchronized (MsgStorage.class) {
                if (sInstance == null) {
                    sInstance = new MsgStorage();
                }
            }
        }
        return sInstance;
    }

    /**
     * Table name and schema come from a fresh MsgInfo, so this storage and MsgInfo.dbInfo describe
     * the same table.
     */
    @Override
    public DBItem.DBInfo getDBInfo() {
        return new MsgInfo().getDBInfo();
    }

    @Override
    public MsgInfo getNewItem() {
        return new MsgInfo();
    }

    /**
     * These three ids are what the base class posts after adds, modifications and deletes;
     * deleteByMsgId, deleteDuplicateMsgBySvrId and updateByMsgId post the same events by hand.
     */
    @Override
    public EventId getAddEventId() {
        return  EventId.ON_STG_MSG_ADD;
    }

    @Override
    public EventId getMODEventId() {
        return EventId.ON_STG_MSG_MOD;
    }

    @Override
    public EventId getDELEventId() {
        return EventId.ON_STG_MSG_DEL;
    }

    /**
     * 获取群里最大的一条消息的svrId
     */
    public long getMaxMsgIdOnGroup(Set<Long> groupIdList) {
        // Stays 0 for a null or empty set, for no matching row, or when reading the aggregate
        // throws.
        long maxMsgIdOnGroup = 0;
        if (groupIdList == null || groupIdList.size() <= 0) {
            return maxMsgIdOnGroup;
        }
        // The set is copied to a list so the loop can index it and know when to stop adding
        // commas.
        List<Long> list = new ArrayList<>();
        Iterator<Long> iterator = groupIdList.iterator();
        while (iterator.hasNext()) {
            final Long next = iterator.next();
            list.add(next);
        }
        StringBuilder sb = new StringBuilder();
        // The ids are written straight into the SQL text, not bound as arguments; for the set {5,
        // 9} the clause becomes "f_groupId IN (5,9)".
        sb.append("f_groupId IN (");
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i));
            if (i < list.size() -1) {
                sb.append(",");
            }
        }
        sb.append(")");
        Cursor cursor = null;
        // Reads whichever database StorageManager currently has open.
        final SQLiteDatabase db = StorageManager.getInstance().getCurDb();
        try {
            cursor = db.query(MsgInfo.dbInfo.tableName, new String[]{"MAX(f_svrId)"}, sb.toString(), null, null, null, null);
            // MAX over zero rows still returns one row holding NULL; reading it is wrapped so any
            // failure keeps the default 0.
            if (cursor.moveToFirst() && !cursor.isAfterLast()) {
                try {
                    maxMsgIdOnGroup = cursor.getLong(0);
                } catch (Throwable th) {
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return maxMsgIdOnGroup;
    }

    /**
     * 获取最大的一条消息的svrId
     */
    public long getMaxMsgId() {
        // Looks at every row in the table, whatever its type, group or host.
        long maxMsgId = 0;
        Cursor cursor = null;
        final SQLiteDatabase db = StorageManager.getInstance().getCurDb();
        try {
            cursor = db.query(MsgInfo.dbInfo.tableName, new String[]{"MAX(f_svrId)"}, null, null, null, null, null);
            if (cursor.moveToFirst() && !cursor.isAfterLast()) {
                try {
                    maxMsgId = cursor.getLong(0);
                } catch (Throwable th) {

                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return maxMsgId;
    }

    /**
     * 获取游客模式的群聊天的最大的一条消息的svrId
     *
     * @param groupId 群roleId
     */
    public long getGroupMaxMsgIdWithGuest(long groupId) {
        long maxMsgId = 0;
        Cursor cursor = null;
        final SQLiteDatabase db = StorageManager.getInstance().getCurDb();
        try {
            // Guest mode means f_hostType 0 within group messages (f_msgType 0); the group id is
            // bound as a string argument.
            cursor = db.query(MsgInfo.dbInfo.tableName, new String[]{"MAX(f_svrId)"}, "f_msgType = 0 AND f_groupId = ? AND f_hostType = 0", new String[]{ groupId + ""}, null, null, null);
            if (cursor.moveToFirst() && !cursor.isAfterLast()) {
                try {
                    maxMsgId = cursor.getLong(0);
                } catch (Throwable th) {

                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return maxMsgId;
    }

    /**
     * 获取正常模式的群聊天的最大的一条消息的svrId
     * @param groupId 群roleId
     */
    public long getGroupMaxMsgIdWithHost(long groupId) {
        long maxMsgId = 0;
        Cursor cursor = null;
        final SQLiteDatabase db = StorageManager.getInstance().getCurDb();
        try {
            // Same group-message filter as the guest query, but only rows with f_hostType 1 or 2.
            cursor = db.query(MsgInfo.dbInfo.tableName, new String[]{"MAX(f_svrId)"}, "f_msgType = 0 AND  f_groupId = ? AND f_hostType IN (1,2)", new String[]{ groupId + ""}, null, null, null);
            if (cursor.moveToFirst() && !cursor.isAfterLast()) {
                try {
                    maxMsgId = cursor.getLong(0);
                } catch (Throwable th) {

                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return maxMsgId;
    }

    /**
     * 获取公众号的最大的一条消息的svrId
     *
     * @param gameId 游戏id
     */
    public long getGameOffMaxMsgId(int gameId) {
        long maxMsgId = 0;
        // With no official accounts for the game, no query runs and 0 is returned.
        List<OfficialAccountsItem> officialAccountsItemList = OfficialAccountManager.getInstance().getOfficialAccountListByGameId(gameId);
        if (officialAccountsItemList != null && officialAccountsItemList.size() > 0) {
            // Builds the IN list from account ids, for example accounts 11 and 12 give "(11 ,
            // 12)".
            StringBuilder sb = new StringBuilder();
            sb.append("(");
            for (int i = 0; i < officialAccountsItemList.size(); i++) {
                if (i == 0) {
                    sb.append(officialAccountsItemList.get(i).f_accountId);
                } else {
                    sb.append(" , ").append(officialAccountsItemList.get(i).f_accountId);
                }
            }
            sb.append(")");

            // Only messages of type 3 sent to the current role and coming from one of those
            // accounts count.
            String roleId = ViewUtils.getCurrentRoleId();
            Cursor cursor = null;
            final SQLiteDatabase db = StorageManager.getInstance().getCurDb();
            try {
                cursor = db.query(MsgInfo.dbInfo.tableName, new String[]{"MAX(f_svrId)"}, "f_msgType = 3 AND f_toRoleId = ? AND f_fromRoleId IN " + sb, new String[]{roleId + ""}, null, null, null);
                if (cursor.moveToFirst() && !cursor.isAfterLast()) {
                    try {
                        maxMsgId = cursor.getLong(0);
                    } catch (Throwable th) {

                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return maxMsgId;
    }

    /**
     * True when the calling thread is the chat looper's own thread; each write uses this to decide
     * between running inline and posting.
     */
    private boolean isMsgLooper() {
        return mMsgHandler.getLooper().getThread() == Thread.currentThread();
    }

    /**
     * Shortcut that always sends the modify event.
     */
    public void updateByMsgId(MsgInfo msg) {
        updateByMsgId(msg, true);
    }

    /**
     * 根据会话id,获取最后一条消息
     */
    @Nullable
    public MsgInfo getLastBySession(Session session) {
        String selection = null;
        String[] selectionArgs = null;
        List<MsgInfo> msgInfoList = null;

        if (session != null) {
            // A group session is type 10, or type 0 with a positive f_groupId; the session's
            // f_roleId, not f_groupId, is what gets matched against f_groupId. A type 0 session
            // with f_groupId 0 skips this branch and falls through to the role-to-role branch
            // below.
            if ((session.f_sessionType == 10 || session.f_sessionType == 0) && session.f_groupId > 0) {
                selection = "f_groupId = ? AND f_msgType = ?";
                selectionArgs = new String[]{session.f_roleId + "", 0 + ""};
            } else if (session.f_sessionType == 8) {
                // Type 8 takes both directions of one pair: role-to-user with msgType 4 and
                // user-to-role with msgType 5.
                selection = "(f_toRoleId = ? AND f_fromUserId = ? AND f_msgType = ?) OR (f_toUserId = ? AND f_fromRoleId = ? AND f_msgType = ?)";
                selectionArgs = new String[]{session.f_roleId + "",session.f_belongRoleId + "", 4 + "", session.f_belongRoleId + "", session.f_roleId + "",5 + ""};
            } else if (session.f_sessionType == 9){
                // Type 9 mirrors type 8 with the sides swapped: user-to-role msgType 5 from
                // f_roleId to f_belongRoleId, or role-to-user msgType 4 the other way.
                selection = "(f_toUserId = ? AND f_fromRoleId = ? AND f_msgType = ?) OR (f_toRoleId = ? AND f_fromUserId = ? AND f_msgType = ?)";
                selectionArgs = new String[]{session.f_roleId + "",session.f_belongRoleId + "", 5 + "", session.f_belongRoleId + "", session.f_roleId + "",4 + ""};
            } else if (session.f_sessionType == 1) {
                // Type 1 matches user-to-user messages (msgType 1) in either direction between
                // f_roleId and f_belongRoleId.
                selection = "(f_toUserId = ? AND f_fromUserId = ? AND f_msgType = ?) OR (f_toUserId = ? AND f_fromUserId = ? AND f_msgType = ?)";
                selectionArgs = new String[]{session.f_roleId + "",session.f_belongRoleId + "", 1 + "", session.f_belongRoleId + "", session.f_roleId + "", 1 + ""};
            } else if (session.f_sessionType == 0) {
                // Role-to-role msgType 0 in either direction between the two role ids.
                selection = "(f_toRoleId = ? AND f_fromRoleId = ? AND f_msgType = ?) OR (f_toRoleId = ? AND f_fromRoleId = ? AND f_msgType = ?)";
                selectionArgs = new String[]{session.f_roleId + "",session.f_belongRoleId + "", 0 + "", session.f_belongRoleId + "", session.f_roleId + "", 0 + ""};
            }

            // Any other session type leaves selection null, so nothing is queried; the newest row
            // is taken by sorting on f_createTime descending with limit "1".
            if (selection != null && selectionArgs != null) {
                msgInfoList = getSelectItemList(selection, selectionArgs, "f_createTime DESC", "1");
            }
        }

        // Null for a null session, an unhandled type or a session without messages.
        return msgInfoList != null && msgInfoList.size() > 0 ? msgInfoList.get(0) : null;
    }

    /**
     * 根据会话删除消息
     */
    public void delMsgBySession(final Session session) {
        // The delete runs on the chat looper. It calls the database directly, so unlike del or
        // delList it posts no delete event.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (session != null) {
                    String selection = null;
                    String[] selectionArgs = null;
                    // In the group branch selection stays null, so the shared delete at the end is
                    // skipped and only these explicit deletes run.
                    if ((session.f_sessionType == 10 || session.f_sessionType == 0) && session.f_groupId > 0) {
                        String[] groupArgs = new String[]{session.f_roleId + "", 0 + ""};
                        StorageManager.getInstance().getCurDb().delete(MsgInfo.dbInfo.tableName, "f_groupId = ? AND f_msgType = ?", groupArgs);
                        // Child groups whose parent is this group lose their group messages too,
                        // one delete per child.
                        final List<Contact> groupByParentGroupId = ContactManager.getInstance().getGroupByParentGroupId(session.f_roleId);
                        if (groupByParentGroupId != null) {
                            for (Contact contact : groupByParentGroupId) {
                                String[] childGroupArgs = new String[]{contact.f_roleId + "", 0 + ""};
                                // 删除聊天记录
                                StorageManager.getInstance().getCurDb().delete(MsgInfo.dbInfo.tableName, "f_groupId = ? AND f_msgType = ?", childGroupArgs);
                            }
                        }
                    } else if (session.f_sessionType == 8) {
                        selection = "(f_toRoleId = ? AND f_fromUserId = ? AND f_msgType = ?) OR (f_toUserId = ? AND f_fromRoleId = ? AND f_msgType = ?)";
                        selectionArgs = new String[]{session.f_roleId + "",session.f_belongRoleId + "", 4 + "", session.f_belongRoleId + "", session.f_roleId + "",5 + ""};
                    } else if (session.f_sessionType == 9) {
                        selection = "(f_toUserId = ? AND f_fromRoleId = ? AND f_msgType = ?) OR (f_toRoleId = ? AND f_fromUserId = ? AND f_msgType = ?)";
                        selectionArgs = new String[]{session.f_roleId + "",session.f_belongRoleId + "", 5 + "", session.f_belongRoleId + "", session.f_roleId + "",4 + ""};
                    } else if (session.f_sessionType == 1) {
                        selection = "(f_toUserId = ? AND f_fromUserId = ? AND f_msgType = ?) OR (f_toUserId = ? AND f_fromUserId = ? AND f_msgType = ?)";
                        selectionArgs = new String[]{session.f_roleId + "",session.f_belongRoleId + "", 1 + "", session.f_belongRoleId + "", session.f_roleId + "", 1 + ""};
                    } else if (session.f_sessionType == 0) {
                        selection = "(f_toRoleId = ? AND f_fromRoleId = ? AND f_msgType = ?) OR (f_toRoleId = ? AND f_fromRoleId = ? AND f_msgType = ?)";
                        selectionArgs = new String[]{session.f_roleId + "",session.f_belongRoleId + "", 0 + "", session.f_belongRoleId + "", session.f_roleId + "", 0 + ""};
                    }

                    if (selection != null && selectionArgs != null) {
                        StorageManager.getInstance().getCurDb().delete(MsgInfo.dbInfo.tableName, selection, selectionArgs);
                    }
                }
            }
        };
        // On the chat looper the work runs at once; from any other thread it is queued and this
        // method returns before anything is deleted.
        if (isMsgLooper()) {
            runnable.run();
        } else {
            mMsgHandler.post(runnable);
        }
    }

    /**
     * 删除群里某个人的消息
     */
    public void deleteSomeoneMsg(final long groupId, final long fromRoleId) {
        // Runs on the chat looper. Matching rows are loaded first and removed through delList, so
        // listeners get a delete event with exactly those messages.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String[] args = new String[]{groupId + "", fromRoleId + ""};
                List<MsgInfo> msgInfoList = getSelectItemList("f_msgType = 0 AND f_groupId = ? AND f_fromRoleId = ?", args);
                if (msgInfoList.size() > 0) {
                    // Called from the looper, delList runs its base delete inline rather than
                    // posting again.
                    MsgStorage.getInstance().delList(msgInfoList);
                }
            }
        };

        if (isMsgLooper()) {
            runnable.run();
        } else {
            mMsgHandler.post(runnable);
        }
    }

    /**
     * 增加一条消息 (并通知外部)
     *
     * @param item MsgInfo对象
     * @return 记录ID
     */
    @Override
    public long add(final MsgInfo item) {
        // The posted Runnable throws away the base result, so callers off the looper never see the
        // row ID.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The qualified super reaches Storage's add directly; an unqualified call inside
                // the anonymous class would not reach the base method.
                MsgStorage.super.add(item);
            }
        };

        if (isMsgLooper()) {
            return super.add(item);
        } else {
            mMsgHandler.post(runnable);
        }
        // 0 here means the insert was only queued, not that it failed.
        return 0;
    }

    /**
     * 增加一条消息
     *
     * @param item      MsgInfo对象
     * @param sendEvent 是否发通知
     * @return 记录ID
     */
    @Override
    public long add(final MsgInfo item, final boolean sendEvent) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MsgStorage.super.add(item, sendEvent);
            }
        };

        // Same thread routing as add(item), with the event flag passed through unchanged.
        if (isMsgLooper()) {
            return super.add(item, sendEvent);
        } else {
            mMsgHandler.post(runnable);
        }
        return 0;
    }

    /**
     * 增加多条消息 (并通知外部)
     */
    @Override
    public int addList(final List<MsgInfo> list) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MsgStorage.super.addList(list);
            }
        };

        // Inline on the looper the real insert count is returned; otherwise the list is inserted
        // later and 0 comes back.
        if (isMsgLooper()) {
            return super.addList(list);
        } else {
            mMsgHandler.post(runnable);
        }

        return 0;
    }

    /**
     * 增加多条消息
     *
     * @param sendEvent 是否发通知
     */
    @Override
    public int addList(final List<MsgInfo> list, final boolean sendEvent) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MsgStorage.super.addList(list, sendEvent);
            }
        };

        if (isMsgLooper()) {
            return super.addList(list, sendEvent);
        } else {
            mMsgHandler.post(runnable);
        }

        return 0;
    }

    /**
     * 如果存在则根据条件更新一条纪录 (并通知外部)
     *
     * @param item MsgInfo对象
     */
    @Override
    public boolean addOrUpdate(final MsgInfo item) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MsgStorage.super.addOrUpdate(item);

            }
        };

        // Returns the base result only when already on the looper.
        if (isMsgLooper()) {
            return super.addOrUpdate(item);
        } else {
            mMsgHandler.post(runnable);
        }
        // false means only that the work was queued, not that nothing was added or updated.
        return false;
    }

    /**
     * 如果存在则根据条件更新一条纪录
     *
     * @param item      MsgInfo对象
     * @param sendEvent 是否发通知
     */
    @Override
    public boolean addOrUpdate(final MsgInfo item, final boolean sendEvent) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MsgStorage.super.addOrUpdate(item, sendEvent);
            }
        };

        if (isMsgLooper()) {
            return super.addOrUpdate(item, sendEvent);
        } else {
            mMsgHandler.post(runnable);
        }
        return false;
    }

    /**
     * 增加或更新列表数据 (并通知外部)
     */
    @Override
    public void addOrUpdateList(final List<MsgInfo> list) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MsgStorage.super.addOrUpdateList(list);
            }
        };

        // Nothing is returned here, so callers off the looper cannot tell when the write has
        // finished.
        if (isMsgLooper()) {
            super.addOrUpdateList(list);
        } else {
            mMsgHandler.post(runnable);
        }
    }

    /**
     * 增加或更新列表数据
     *
     * @param sendEvent 是否发通知
     */
    @Override
    public void addOrUpdateList(final List<MsgInfo> list, final boolean sendEvent) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MsgStorage.super.addOrUpdateList(list, sendEvent);
            }
        };

        if (isMsgLooper()) {
            super.addOrUpdateList(list, sendEvent);
        } else {
            mMsgHandler.post(runnable);
        }
    }

    /**
     * 更新一条记录 (并通知外部)
     *
     * @param item MsgInfo对象
     * @return 更新的条数
     */
    @Override
    public int update(final MsgInfo item) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MsgStorage.super.update(item);

            }
        };

        // On the looper the number of updated rows is returned; posted updates report 0.
        if (isMsgLooper()) {
            return super.update(item);
        } else {
            mMsgHandler.post(runnable);
        }
        return 0;
    }

    /**
     * 更新一条记录
     *
     * @param item      MsgInfo对象
     * @param sendEvent 是否发通知
     * @return 更新的条数
     */
    @Override
    public int update(final MsgInfo item, final boolean sendEvent) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MsgStorage.super.update(item, sendEvent);
            }
        };

        if (isMsgLooper()) {
            return super.update(item, sendEvent);
        } else {
            mMsgHandler.post(runnable);
        }
        return 0;
    }

    /**
     * 更新多条纪录 (并通知外部)
     */
    @Override
    public int updateList(final List<MsgInfo> list) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MsgStorage.super.updateList(list);

            }
        };

        // Posted updates of the whole list report 0 no matter how many rows they change later.
        if (isMsgLooper()) {
            return super.updateList(list);
        } else {
            mMsgHandler.post(runnable);
        }
        return 0;
    }

    /**
     * 更新多条纪录
     *
     * @param sendEvent 是否发通知
     */
    @Override
    public int updateList(final List<MsgInfo> list, final boolean sendEvent) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MsgStorage.super.updateList(list, sendEvent);
            }
        };

        if (isMsgLooper()) {
            return super.updateList(list, sendEvent);
        } else {
            mMsgHandler.post(runnable);
        }
        return 0;
    }

    /**
     * 删除一条纪录 (并通知外部)
     *
     * @param rowId 要删除的记录ID
     * @return 删除的条数
     */
    @Override
    public int del(final long rowId) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MsgStorage.super.del(rowId);

            }
        };

        // Deleting by row ID returns the real count only on the looper; a posted delete returns 0.
        if (isMsgLooper()) {
            return super.del(rowId);
        } else {
            mMsgHandler.post(runnable);
        }
        return 0;
    }

    /**
     * 删除一条纪录
     *
     * @param rowId     要删除的记录ID
     * @param sendEvent 是否发通知
     * @return 删除的条数
     */
    @Override
    public int del(final long rowId, final boolean sendEvent) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MsgStorage.super.del(rowId, sendEvent);
            }
        };

        if (isMsgLooper()) {
            return super.del(rowId, sendEvent);
        } else {
            mMsgHandler.post(runnable);
        }
        return 0;
    }

    /**
     * 删除一条纪录 (并通知外部)
     *
     * @param item 要删除的MsgInfo对象
     * @return 删除的条数
     */
    @Override
    public int del(final MsgInfo item) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MsgStorage.super.del(item);

            }
        };

        // Same routing as del(rowId), keyed by the item itself.
        if (isMsgLooper()) {
            return super.del(item);
        } else {
            mMsgHandler.post(runnable);
        }
        return 0;
    }

    /**
     * 删除一条纪录
     *
     * @param item      要删除的MsgInfo对象
     * @param sendEvent 是否发通知
     * @return 删除的条数
     */
    @Override
    public int del(final MsgInfo item, final boolean sendEvent) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MsgStorage.super.del(item, sendEvent);
            }
        };

        if (isMsgLooper()) {
            return super.del(item, sendEvent);
        } else {
            mMsgHandler.post(runnable);
        }
        return 0;
    }

    /**
     * 删除所有纪录  并通知外部
     *
     * @return 删除的条数
     */
    @Override
    public int delAll() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MsgStorage.super.delAll();
            }
        };

        // A posted delAll still clears the table later, even though 0 comes back now.
        if (isMsgLooper()) {
            return super.delAll();
        } else {
            mMsgHandler.post(runnable);
        }
        return 0;
    }

    /**
     * 删除多条纪录 (并通知外部)
     */
    @Override
    public int delList(final List<MsgInfo> list) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MsgStorage.super.delList(list);
            }
        };

        // deleteSomeoneMsg relies on this path to remove a sender's messages and notify listeners.
        if (isMsgLooper()) {
            return super.delList(list);
        } else {
            mMsgHandler.post(runnable);
        }
        return 0;
    }

    /**
     * 删除多条纪录
     *
     * @param sendEvent 是否发通知
     */
    @Override
    public int delList(final List<MsgInfo> list, final boolean sendEvent) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MsgStorage.super.delList(list, sendEvent);
            }
        };

        if (isMsgLooper()) {
            return super.delList(list, sendEvent);
        } else {
            mMsgHandler.post(runnable);
        }
        return 0;
    }

    /**
     * 根据msgId删除
     */
    public void deleteByMsgId(MsgInfo msgInfo) {
        // Unlike the overridden writes, this delete runs on the caller's thread and does not go
        // through the chat looper.
        if (msgInfo == null) {
            return;
        }
        final long msgId = msgInfo.f_msgId;
        String selection = "f_msgId = ?";
        String[] selectionArgs = new String[]{msgId + ""};
        // Rows are matched by the client-side f_msgId, not the database row ID.
        int cnt = StorageManager.getInstance().getCurDb().delete(MsgInfo.dbInfo.tableName, selection, selectionArgs);
        // The delete event is posted only when at least one row was removed, and it carries the
        // passed object, not a reloaded row.
        if (cnt > 0) {
            EventId eventId = getDELEventId();
            if (eventId != null) {
                List<MsgInfo> msgInfoList = new ArrayList<>();
                msgInfoList.add(msgInfo);
                EventCenter.getInstance().postEvent(eventId, msgInfoList);
            }
        }
    }

    /**
     * 根据SVRID删除重复消息
     */
    private void deleteDuplicateMsgBySvrId(MsgInfo msgInfo) {
        if (msgInfo == null) {
            return;
        }
        // The other rows are loaded before deleting so the event can report them. For example,
        // rows with svrId 100 and msgIds 1, 2 and 3, passed msgId 2: rows 1 and 3 are deleted and
        // both appear in the event.
        List<MsgInfo> msgInfos = getMsgListBySvrId(msgInfo);
        final long svrId = msgInfo.f_svrId;
        final long msgId = msgInfo.f_msgId;
        String selection = "f_svrId = ? AND f_msgId != ?";
        String[] selectionArgs = new String[]{svrId + "", msgId + ""};
        // Deletes every row sharing the server id except the one with this message's own f_msgId.
        int cnt = StorageManager.getInstance().getCurDb().delete(MsgInfo.dbInfo.tableName, selection, selectionArgs);
        if (cnt > 0) {
            EventId eventId = getDELEventId();
            // No event is posted if nothing was deleted or the pre-delete list came back empty.
            if (eventId != null && msgInfos != null && msgInfos.size() > 0) {
                EventCenter.getInstance().postEvent(eventId, msgInfos);
            }
        }
    }

    /**
     * 获取相同SvrId的消息列表
     */
    private List<MsgInfo> getMsgListBySvrId(MsgInfo msgInfo) {
        if (msgInfo == null) {
            return null;
        }
        // Every row with the same server id, including the row for msgInfo itself.
        List<MsgInfo> list = getSelectItemList("f_svrId = ? ", new String[]{msgInfo.f_svrId + ""});
        // the row of msgInfo itself stays, so it is left out of the removed ones
        for (Iterator<MsgInfo> it = list.iterator(); it.hasNext(); ) {
            // Rows are compared by f_msgId, not by object identity.
            if (it.next().f_msgId == msgInfo.f_msgId) {
                it.remove();
            }
        }
        return list;
    }

    /**
     * 获取系统消息
     */
    public List<MsgInfo> getSysMessageListByRoleId(long roleId) {
        // System messages are type 2 sent to the role, newest first, with no limit on how many
        // come back.
        return getSelectItemList("f_toRoleId = ? AND f_msgType = 2", new String[]{roleId + ""}, "f_createTime DESC", null);
    }

    /**
     * 根据msgId修改一条消息
     *
     * @param msg       MsgInfo对象
     * @param sendEvent 是否发通知
     */
    public synchronized void updateByMsgId(final MsgInfo msg, final boolean sendEvent) {
        // The synchronized lock only covers building and posting the Runnable; the database work
        // runs later on the chat looper unless the caller is already on it.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Only messages with a server id go through the duplicate check, and duplicates
                // are removed before the update so a single row with that svrId remains.
                if (msg.f_svrId > 0) {
                    if (MsgStorage.getInstance().exist(msg)) {
                        //删除相同svrId的重复消息
                        MsgStorage.getInstance().deleteDuplicateMsgBySvrId(msg);
                    }
                }
                // All content values of msg overwrite the row whose f_msgId matches; if no row
                // matches, cnt is 0 and no event is posted.
                int cnt = StorageManager.getInstance().getCurDb().update(getDBInfo().tableName, msg.getContentValues(), "f_msgId = ?", new String[]{msg.f_msgId + ""});
                if (cnt > 0 && sendEvent) {
                    EventId eventId = getMODEventId();
                    if (eventId != null) {
                        List<MsgInfo> msgInfoList = new ArrayList<>();
                        msgInfoList.add(msg);
                        // Posts the modify event with a one-item list holding the passed msg, and
                        // only when sendEvent is true.
                        EventCenter.getInstance().postEvent(EventId.ON_STG_MSG_MOD, msgInfoList);
                    }
                }
            }
        };

        if (isMsgLooper()) {
            runnable.run();
        } else {
            mMsgHandler.post(runnable);
        }
    }

}
