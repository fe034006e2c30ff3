/*
 * Caches information feed entries (InformationBean) in the current SQLite database, and reads,
 * pages and deletes them by game, channel and column. Every query gets its database from
 * StorageManager.getInstance().getCurDb() and its table name from the inherited mDbInfo. Each read
 * turns cursor rows into fresh beans through getNewItem() and convertFrom, and closes the cursor
 * in a finally block. getInfos is the shared paging reader behind getNewestInfosByGame and
 * hasCache; the other lookups and deletes run their own query or delete. All three event id
 * getters return null, so no add, modify or delete event id is given.
 */
package com.tencent.gamehelper.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.model.InformationBean;
import com.tencent.gamehelper.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class InfoCacheStorage extends Storage<InformationBean> {
	/**
	 * Volatile so that the double-checked getInstance sees a fully built instance. The field is
	 * read once outside the lock and again inside it.
	 */
	private static volatile InfoCacheStorage sInstance=null;
	/**
	 * Private, so getInstance is the only way to obtain the storage.
	 */
	private InfoCacheStorage(){
	}
	/**
	 * Creates the instance lazily. The unlocked null check skips locking once the instance exists,
	 * and the second check inside the lock stops two threads that both saw null from creating two
	 * instances.
	 */
	public static InfoCacheStorage getInstance(){
		if(sInstance==null){
			synchronized(InfoCacheStorage.class){
				if(sInstance==null){
					sInstance=new InfoCacheStorage();
				}
			}
		}
		return sInstance;
	}
	@Override
	public DBItem.DBInfo getDBInfo() {
		// Builds a throwaway bean on each call only to read its table description.
		return new InformationBean().getDBInfo();
	}

	@Override
	public InformationBean getNewItem() {
		return new InformationBean();
	}

	@Override
	public EventId getAddEventId() {
		// Returns null here and in the two getters below, so adds, modifications and deletions of
		// cached info carry no event id.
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
	
	/**
	 * 获取数据库资讯数据
	 */
	public List<InformationBean> getInfos(String selection,String[] selectionArgs,int begin,int length,String orderBy){
		// Returns the rows that match selection, sorted by orderBy and cut by a LIMIT built from
		// begin and length. The result is an empty list, never null, when nothing matches.
		SQLiteDatabase db=StorageManager.getInstance().getCurDb();
		
		Cursor cursor=null;
		List<InformationBean> beans=new ArrayList<InformationBean>();
		String limit ="";
		// With a positive offset and count the limit is "offset,count": begin 20, length 10 gives
		// "20,10", which skips 20 rows and returns 10. Otherwise begin is ignored and only the
		// count is used: begin 0, length 1 gives "1".
		if(begin>0&&length>0){
			limit=begin+","+length;
		}else{
			limit=""+length;
		}
		try{
			cursor=db.query(mDbInfo.tableName, null, selection, selectionArgs, null, null, orderBy, limit);
			// moveToFirst is false for an empty result, which leaves the list empty; otherwise
			// each row becomes a new bean in cursor order.
			if(cursor.moveToFirst()){
				while(!cursor.isAfterLast()){
					InformationBean item=getNewItem();
					item.convertFrom(cursor);
					beans.add(item);
					cursor.moveToNext();
				}
			}
		}finally{
			// Closes the cursor even when query or convertFrom throws; the cursor is still null if
			// query itself failed.
			if(cursor!=null){
				cursor.close();
			}
		}
		
		return beans;
	}
	
	/**
	 * 根据记录Id获取InformationBean
	 */
	public InformationBean getItemByInfoId(long infoId,int channelType,int isNew){
		// Returns the first row that matches info id, channel type and isNew flag, or null when
		// none match; any further matching rows are ignored.
		InformationBean item=null;
		SQLiteDatabase db=StorageManager.getInstance().getCurDb();
		Cursor cursor=null;
		String selection="f_infoId = ? AND f_channelType = ? AND f_isNew = ?";
		// Numbers are passed as decimal strings, one per ? placeholder, in the order of the
		// selection.
		String[] selectionArgs=new String[]{infoId+"",channelType+"",isNew+""};
		
		try{
			cursor=db.query(mDbInfo.tableName, null, selection, selectionArgs, null, null, null, null);
			if(cursor.moveToFirst()){
				item=getNewItem();
				item.convertFrom(cursor);
			}
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return item;
	}
	
	public InformationBean getNewestItem(){
		// Returns the single row with the smallest f_id, or null when the table is empty.
		InformationBean item=null;
		SQLiteDatabase db=StorageManager.getInstance().getCurDb();
		Cursor cursor=null;
		
		try{
			// Newer items are stored with smaller f_id values, so the newest is the smallest f_id.
			cursor=db.query(mDbInfo.tableName, null, null, null, null, null, "f_id ASC", "1");
			if(cursor.moveToFirst()){
				item=getNewItem();
				item.convertFrom(cursor);
			}
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return item;
	}
	
	public InformationBean getOldestItem(){
		// Mirrors getNewestItem: returns the one row with the largest f_id, or null on an empty
		// table.
		InformationBean item=null;
		SQLiteDatabase db=StorageManager.getInstance().getCurDb();
		Cursor cursor=null;
		
		try{
			// Older items are stored with larger f_id values, so the oldest is the largest f_id.
			cursor=db.query(mDbInfo.tableName, null, null, null, null, null, "f_id DESC", "1");
			if(cursor.moveToFirst()){
				item=getNewItem();
				item.convertFrom(cursor);
			}
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return item;
	}
	
	/**
	 * 获取某个游戏最新的资讯记录
	 */
	public List<InformationBean> getNewestInfosByGame(int gameId,long channelId,long belongToColumnId,int begin,int length){
		// Pages the rows of one game, channel and column in ascending f_id order through getInfos,
		// so begin and length follow its limit rules.
		String selection="f_gameId = ? AND f_channelId = ? AND f_belongToColumnId = ?";
		String[] selectionArgs=new String[]{gameId+"",channelId+"",belongToColumnId+""};
		String orderBy="f_id ASC";
		return getInfos(selection, selectionArgs, begin, length, orderBy);
	}
	
	/**
	 * Deletes every row whose primary key lies in the inclusive range minId to maxId and returns
	 * the count. With minId above maxId nothing matches and 0 is returned.
	 */
	public int deleteCache(long minId,long maxId){
		SQLiteDatabase db=StorageManager.getInstance().getCurDb();
		
		int deleteCount=db.delete(mDbInfo.tableName, mDbInfo.primaryKey+" >= ? AND "+mDbInfo.primaryKey+" <= ?", new String[]{minId+"",maxId+""});
		LogUtil.d("", ""+deleteCount);
		return deleteCount;
	}
	/**
	 * 是否有缓存记录
	 */
	public boolean hasCache(int gameId,long channelId,long belongToColumnId){
		String selection="f_gameId = ? AND f_channelId = ? AND f_belongToColumnId = ?";
		String[] selectionArgs=new String[]{gameId+"",channelId+"",belongToColumnId+""};
		String orderBy="f_id ASC";
		// begin 0 and length 1 give the limit "1", so at most one row is read just to test whether
		// any exist. getInfos never returns null, so the size check decides the result.
		List<InformationBean> cacheList=getInfos(selection, selectionArgs, 0, 1, orderBy);
		return cacheList!=null&&cacheList.size()>0;
	}
	
	/**
	 * Deletes all cached rows for one game, channel and column, whatever their f_roleId, and
	 * returns the number removed.
	 */
	public int deleteAll(int gameId,long channelId,long belongToColumnId){
		StorageManager storage=StorageManager.getInstance();
		SQLiteDatabase db=storage.getCurDb();
		
		String[] whereArgs=new String[]{gameId+"",channelId+"",belongToColumnId+""};
		String where="f_gameId = ? AND f_channelId = ? AND f_belongToColumnId = ?";
		
		return db.delete(mDbInfo.tableName, where, whereArgs);
	}
	
	/**
	 * Same as deleteAll, but narrowed to one f_roleId.
	 */
	public int deleteAllByRoleId(int gameId,long channelId,long roleId,long belongToColumnId){
		StorageManager storage=StorageManager.getInstance();
		SQLiteDatabase db=storage.getCurDb();
		
		String[] whereArgs=new String[]{gameId+"",channelId+"",roleId+"",belongToColumnId+""};
		String where="f_gameId = ? AND f_channelId = ? AND f_roleId = ? AND f_belongToColumnId = ?";
		
		return db.delete(mDbInfo.tableName, where, whereArgs);
	}
	
	/**
	 * Removes the rows of one info id within a game, channel and column, and returns how many were
	 * deleted, 0 if none.
	 */
	public int deleteCollection(int gameId,long channelId,long infoId,long belongToColumnId){
		StorageManager storage=StorageManager.getInstance();
		SQLiteDatabase db=storage.getCurDb();
		
		String[] whereArgs=new String[]{gameId+"",channelId+"",infoId+"",belongToColumnId+""};
		String where="f_gameId = ? AND f_channelId = ? AND f_infoId = ? AND f_belongToColumnId = ?";
		
		return db.delete(mDbInfo.tableName, where, whereArgs);
	}
	
	// records that were shown (1) but not reported yet (-1)
	public List<InformationBean> getReportingData(int gameId,long channelId,long belongToColumnId){
		// Reads every matching row with no order and no limit, so the whole unreported set comes
		// back at once.
		String where = "f_gameId = ? AND f_channelId = ? AND f_showed = ? AND f_reported = ? AND f_belongToColumnId = ?";
		String[] selectionArgs=new String[]{gameId+"",channelId+"","1","-1",belongToColumnId+""};
		
		SQLiteDatabase db=StorageManager.getInstance().getCurDb();
		
		Cursor cursor=null;
		List<InformationBean> beans=new ArrayList<InformationBean>();
		
		try{
			cursor=db.query(mDbInfo.tableName, null, where, selectionArgs, null, null, null, null);
			if(cursor.moveToFirst()){
				while(!cursor.isAfterLast()){
					InformationBean item=getNewItem();
					item.convertFrom(cursor);
					beans.add(item);
					cursor.moveToNext();
				}
			}
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return beans;
	}
	
	/**
	 * Looks up one info id within a game, channel and column, unlike getItemByInfoId, which keys
	 * on channel type and isNew. Returns the first match or null.
	 */
	public InformationBean getItem(long infoId,int gameId,long channelId,long belongToColumnId){
		SQLiteDatabase db=StorageManager.getInstance().getCurDb();
		InformationBean info=null;
		
		String where = "f_infoId = ? AND f_gameId = ? AND f_channelId = ? AND f_belongToColumnId = ?";
		String[] selectionArgs=new String[]{infoId+"", gameId+"", channelId+"", belongToColumnId+""};
		
		Cursor cursor = null;;
		try {
			cursor = db.query(mDbInfo.tableName, null, where, selectionArgs, null, null, null, null);
			if (cursor.moveToFirst()) {
				info = getNewItem();
				info.convertFrom(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return info;
	}
}
