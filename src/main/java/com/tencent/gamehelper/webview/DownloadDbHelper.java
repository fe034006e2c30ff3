/*
 * Stores per-thread download progress for offline files in a SQLite table, one row per thread id
 * and url, holding the absolute byte offset that thread has reached. The single instance and its
 * database handle live in static fields set by getInstance, and the record methods are
 * synchronized on that instance so concurrent download threads are serialized. Rows are inserted
 * when a download is split, updated after each chunk, read to resume, and deleted by url once the
 * file is complete.
 */
package com.tencent.gamehelper.webview;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.gamehelper.global.PushManager;

/**
 *@用途:离线下载管理sqlite辅助
 */
public class DownloadDbHelper extends SQLiteOpenHelper {

    private static DownloadDbHelper instance = null;
    private static SQLiteDatabase database = null;

    /**
     * download_size holds the file offset a thread has reached, not a count of bytes it has
     * downloaded.
     */
    private final String createTableSql = "create table if not exists webdownload_info(" +
                                          " _id integer primary key autoincrement " +
                                          ", thread_id integer not null " +
                                          ", download_size integer not null " +
                                          ", url text not null " +
                                          ", finished_tag integer default 0" + ")";

    private DownloadDbHelper(Context context) {
        // database handler
        super(context, "webdownload.db", null, 1);
    }

    public static synchronized DownloadDbHelper getInstance() {
        if (instance == null) {
            synchronized (DownloadDbHelper.class) {
                if (instance == null) {
                    // The handle is opened once here and shared by every record method; the
                    // private constructor means those methods are reached only through this call.
                    instance = new DownloadDbHelper(PushManager.getInstance().getContext());
                    database = instance.getReadableDatabase();
                }
            }
        }
        return instance;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * 添加记录
     */
    public synchronized void insertRecord( int threadId, int pos, String url) {
        // Adds a row without checking for an existing one; callers insert only after
        // queryDownloadSize returned 0.
        database.execSQL("insert into  webdownload_info(thread_id ,download_size, url) values(?,?,?)",
                new Object[]{threadId, pos, url});
        System.out.println("Thread " + threadId + "  insert pos = " + pos);
    }

    /**
     * 更新下载的对应记录
     */
    public synchronized void updateRecord(int threadId, int pos, String url) {
        database.execSQL("update webdownload_info set download_size=? where thread_id=? and url=? ",
                new Object[]{pos, threadId, url});
    }

    /**
     * 通过file唯一url，删除下载的对应记录
     */
    public synchronized void deleteByUrl(String url) {
        database.execSQL("delete from webdownload_info where url=? ", new Object[]{url});
        System.out.println("Thread   delete record data  by url " + url);
    }

    /**
     * 查询线程下载到的的进度
     */
    public synchronized int queryDownloadSize( int threadId, String url) {

        int pos = 0;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select download_size from webdownload_info where thread_id=? and url=?", new String[]{threadId + "", url});
            // Returns 0 both when no row exists and when the stored offset is 0, so callers cannot
            // tell the two apart.
            if (null == cursor || cursor.getCount() == 0) {
                return pos;
            }

            // If several rows match, only the first one's offset is returned.
            if (cursor.moveToNext()) {
                pos = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return pos;
    }
}
