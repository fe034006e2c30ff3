/*
 * Stores reminder messages (RemindMsg), finds them by group, type and read flag or by server id,
 * and marks a game's unread ones as read. Searches use the inherited getSelectItemList, while the
 * read update runs raw SQL on the current database. The singleton lives in a nested holder class,
 * and no event ids are supplied.
 */
package com.tencent.gamehelper.storage;

import android.database.sqlite.SQLiteDatabase;

import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.model.RemindMsg;

import java.util.List;

public class RemindMsgStorage extends Storage<RemindMsg> {
	/**
	 * Holder class: the JVM initializes it, and so builds the instance, on the first getInstance
	 * call. Class initialization runs once, so no explicit lock is needed.
	 */
	private static class Instanciate {
		private static RemindMsgStorage instance = new RemindMsgStorage();
	}

	public static RemindMsgStorage getInstance() {
		return Instanciate.instance;
	}

	private RemindMsgStorage() {
	}

	@Override
	public DBItem.DBInfo getDBInfo() {
		return RemindMsg.dbInfo;
	}

	@Override
	public RemindMsg getNewItem() {
		return new RemindMsg();
	}

	@Override
	public EventId getAddEventId() {
		return null;
	}

	@Override
	public EventId getMODEventId() {
		return null;
	}

	@Override
	public EventId getDELEventId() {
		return null;
	}
	
	public List<RemindMsg> search(String group ,String remindType, int read){
		String where= "f_group = ? AND f_remindType = ? AND f_read = ? ";
		// Concatenating with "" turns a null group into the text "null" instead of a null
		// argument.
		String[] args={""+group, remindType+"",read+""};
		return super.getSelectItemList(where, args);
	}
	
	/**
	 * Returns the first message with this server id, or null if none match.
	 */
	public RemindMsg getRemindMsgBySvrId(long svrId){
		
		RemindMsg msg = null;
		String where="f_svrId = ?";
		String[] args={svrId+""};
		List<RemindMsg> msgs = getSelectItemList(where, args);
		if(msgs!=null&&msgs.size()>0){
			msg=msgs.get(0);
		}
		return msg;
	}
	
	/**
	 * True when any message has this server id.
	 */
	public boolean isRemindMsgExist(long svrId){
        String where = "f_svrId = ?";
        String[] args={svrId+""};
        List<RemindMsg> msgs = getSelectItemList(where, args);
        if(msgs!=null&&msgs.size()>0){
            return true;
        }
        return false;
	}

    public void markAllRemindMsgRead(int gameId){
        SQLiteDatabase db = StorageManager.getInstance().getCurDb();
        // Sets f_read to 1 only on rows of this game whose f_read is 0; rows with any other value
        // are left untouched. gameId is an int, so it goes into the SQL text as a number.
        db.execSQL("update "+RemindMsg.dbInfo.tableName+" set f_read = 1 where f_read = 0 and f_gameId = "+gameId);
    }
}
