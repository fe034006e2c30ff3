/*
 * Stores download resume points in a SQLite table: one row per thread and URL holding the byte
 * offset that thread has reached, plus optional rows whose finished_tag marks a URL as done. A
 * lazily created singleton opens the database once in getInstance, using the context from
 * PushManager. Every other method works on the static database field, so they all rely on
 * getInstance having run, which the private constructor ensures. All the data methods are
 * synchronized on the one instance, so download threads that share it run their reads and writes
 * one at a time.
 */
package com.tencent.gamehelper.update;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.gamehelper.global.PushManager;

/**
 * 下载时候记录断点信息的数据库处理类
 * */
public class DownloadDbHelper extends SQLiteOpenHelper{
	/**
	 * The table has no unique key on thread_id and url, so inserting twice for the same pair
	 * leaves two rows; finished_tag is 0 unless a value is given.
	 */
	private final String createSql = "create table if not exists download_info( _id integer primary key autoincrement , "
			+ "thread_id integer not null , download_size integer not null , url text not null , finished_tag integer default 0)";
	/**
	 * Set once in getInstance and then used by every query below; it stays open for the life of
	 * the process.
	 */
	private static SQLiteDatabase database;
	private static DownloadDbHelper instance;
	
	private DownloadDbHelper(Context context) {
		super(context, "appdownload.db", null, 1);
		
	}

	/**
	 * The first call builds the helper and opens the database; later calls return the same
	 * instance.
	 */
	public static synchronized DownloadDbHelper getInstance() {
		if (instance == null) {
			synchronized (DownloadDbHelper.class) {
				if (instance == null) {
					instance = new DownloadDbHelper(PushManager.getInstance().getContext());
					database = instance.getReadableDatabase();
				}
			}
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createSql);
	}

	/**
	 * Left empty; the version passed to the constructor is fixed at 1, so this is not invoked.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	
	public synchronized void insertRecord(int threadId, int initDownloadSize, String url){
		database.execSQL("insert into  download_info(thread_id ,download_size, url) values(?,?,?)", new Object[]{threadId, initDownloadSize,url});
		System.out.println("Thread " + threadId + "  insert pos = "+ initDownloadSize );
	}
	
	/**
	 * Stores -1 as the thread id and size, and the second argument as finished_tag; isFinished
	 * only counts a tag of 1, so pass 1 to mark the URL finished.
	 */
	public synchronized void insertFinishedRecord(String url, int initDownloadSize){
		database.execSQL("insert into  download_info(thread_id ,download_size, url , finished_tag) values(?,?,?,?)", new Object[]{-1, -1,url , initDownloadSize});
	}
	
	public synchronized boolean isFinished(String url){
		Cursor cursor = null;
 		try{	
 			// Scans every row for the URL. Per-thread rows carry the default tag 0, so only a row
 			// from insertFinishedRecord with tag 1 makes this return true.
 			cursor = database.rawQuery("select finished_tag from download_info where url=?", new String[]{url});
 			if(cursor != null){
 				if(cursor.getCount() == 0)
 					return false;
 				else{
 					while(cursor.moveToNext()){
 						int result = cursor.getInt(0);
 						if(result == 1)
 							return true;
 					}
 				}
 			}
		}finally{
			if(cursor != null)
				cursor.close();
		}
			 
		 return false;
	}
	
	public synchronized void updateDownloadSize(int threadId, int downloadSize, String url){
		// Changes only rows that already exist; if insertRecord was never called for this thread
		// and URL, the offset is not saved.
		database.execSQL("update download_info set download_size=? where thread_id=? and url=? ", new Object[]{downloadSize, threadId, url});
	}
	
	public synchronized void deleteByUrl(String url){
		// Removes every row for the URL, both per-thread offsets and finished marks, so
		// getDownloadSize returns 0 for it afterwards.
		database.execSQL("delete from download_info where url=? ", new Object[]{url});
		System.out.println("Thread " + "  delete record data  by url "+ url);
	}
	
	public synchronized int getDownloadSize(int threadId, String url){
		Cursor cursor = null;
		try{
			cursor = database.rawQuery("select download_size from download_info where thread_id=? and url=?", new String[]{ threadId+"",url});
			// With no stored row the result is 0, which DownloadThread treats as "start from the
			// range's beginning".
			if(cursor == null || cursor.getCount() == 0)
				return 0;
			// If duplicate rows exist, only the first one returned is read.
			if(cursor.moveToNext()){
				return cursor.getInt(0);
			}	
		}finally{
			if(cursor != null)
				cursor.close();
		}
		
		
		return 0;
	}

	
}
