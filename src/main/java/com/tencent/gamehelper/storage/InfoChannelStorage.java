/*
 * Reads information channel rows (InformationChannel) from the current database. The singleton
 * supplies the table's DBInfo and a blank item factory, and gives no add, modify or delete event
 * ids.
 */
package com.tencent.gamehelper.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.model.InformationChannel;

import java.util.ArrayList;
import java.util.List;

public class InfoChannelStorage extends Storage<InformationChannel> {
	private static InfoChannelStorage instance;
	private InfoChannelStorage(){
		
	}
	/**
	 * Takes the class lock on every call and creates the instance on first use.
	 */
	public static InfoChannelStorage getInstance(){
		synchronized (InfoChannelStorage.class) {
			if(instance==null)
				instance = new InfoChannelStorage();
		}
		return instance;
	}
	@Override
	public DBItem.DBInfo getDBInfo() {
		return new InformationChannel().getDBInfo();
	}

	@Override
	public InformationChannel getNewItem() {
		return new InformationChannel();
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
	
	/***
	 * 获取资讯频道
	 */
	public List<InformationChannel> getChannels(String selection, String[] selectionArgs){
		// Returns all rows matching selection in database order, with no limit, each converted
		// into a new channel. The result is an empty list when none match; a null selection reads
		// the whole table.
		SQLiteDatabase db=StorageManager.getInstance().getCurDb();
		
		Cursor cursor=null;
		List<InformationChannel> beans=new ArrayList<InformationChannel>();
		try{
			cursor=db.query(mDbInfo.tableName, null, selection, selectionArgs, null, null, null, null);
			if(cursor.moveToFirst()){
				while(!cursor.isAfterLast()){
					InformationChannel item=getNewItem();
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
	
}
