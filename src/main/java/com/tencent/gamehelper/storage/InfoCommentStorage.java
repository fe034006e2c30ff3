/*
 * Stores comments on information items (Comment) and reads them back in pages or by comment id
 * from the current database. getComments turns cursor rows into new Comment objects, and
 * getCommentByCommentId reuses it with a one-row limit. No event ids are given for adds, changes
 * or deletions.
 */
package com.tencent.gamehelper.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.Comment;
import com.tencent.gamehelper.model.DBItem;

import java.util.ArrayList;
import java.util.List;

public class InfoCommentStorage extends Storage<Comment> {
	private static InfoCommentStorage instance;
	private InfoCommentStorage(){
		
	}
	/**
	 * Takes the class lock on each call; the instance is created on the first call.
	 */
	public static InfoCommentStorage getInstance(){
		synchronized (InfoCommentStorage.class) {
			if(instance==null)
				instance = new InfoCommentStorage();
		}
		return instance;
	}
	@Override
	public DBItem.DBInfo getDBInfo() {
		return new Comment().getDBInfo();
	}

	@Override
	public Comment getNewItem() {
		return new Comment();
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
	
	/**
	 * 获取数据库资讯评论数据
	 */
	public List<Comment> getComments(String selection,String[] selectionArgs,int begin,int length,String orderBy){
		SQLiteDatabase db=StorageManager.getInstance().getCurDb();
		
		Cursor cursor=null;
		List<Comment> beans=new ArrayList<Comment>();
		String limit ="";
		// A positive offset and count give "begin,length", so begin 40, length 20 becomes "40,20".
		// Otherwise only length is used, and begin 0, length 1 becomes "1".
		if(begin>0&&length>0){
			limit=begin+","+length;
		}else{
			limit=""+length;
		}
		try{
			cursor=db.query(mDbInfo.tableName, null, selection, selectionArgs, null, null, orderBy, limit);
			if(cursor.moveToFirst()){
				while(!cursor.isAfterLast()){
					Comment item=getNewItem();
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
	 * Returns the first comment whose f_commentId equals commetId, or null. getComments with begin
	 * 0, length 1 and no order builds the limit "1", so if several rows share the id, the one
	 * returned is whichever SQLite yields first.
	 */
	public Comment getCommentByCommentId(String commetId){
		Comment comment=null;
		
		String selction="f_commentId=?";
		String[] selctionArgs=new String[]{commetId};
		List<Comment> beans=getComments(selction, selctionArgs, 0, 1, null);
		
		if(beans!=null&&beans.size()!=0){
			comment=beans.get(0);
		}
		
		return comment;
	}
}
