/*
 * Keeps a local SQLite cache of per-user like flags for comments, one row per insert holding a
 * target id, a comment id, a 0/1 tag and the user id. getInstance must run first: it builds the
 * single helper and opens the writable database into a static field that insertComment and
 * loadComments both use. The database is first opened through DatabaseContext so its file can sit
 * outside the default location; if that throws, it is reopened through the plain application
 * context. loadComments turns one user's rows into a map keyed by target id and comment id.
 */
package com.tencent.gamehelper.ui.information;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.utils.LogUtil;

import java.util.HashMap;
import java.util.Locale;

/**
 * 评论点赞本地缓存数据库
 */
public class CommentDbHelper extends SQLiteOpenHelper {

    /**
     * The single helper, assigned together with database inside getInstance.
     */
    private static CommentDbHelper instance;

    /**
     * Shared writable handle for insertComment and loadComments; it is null until getInstance has
     * run, so calling either of them earlier throws NullPointerException.
     */
    private static SQLiteDatabase database;

    /**
     * There is no unique constraint on target_id, comment_id and user_id, so repeated inserts for
     * the same comment add extra rows; user_id is required.
     */
    private final String createSql = "create table if not exists comment_info( " +
                                     "_id integer primary key autoincrement , " +
                                     "target_id text ," +
                                     "comment_id text , " +
                                     "good_tag integer default 0 , " +
                                     "user_id text not null)";

    private CommentDbHelper(Context context) {
        // File name "comment.db" at version 1; raising the version runs onUpgrade, which discards
        // every cached row.
        super(context, "comment.db", null, 1);
    }

    public static synchronized CommentDbHelper getInstance() {
        if (instance == null) {
            synchronized (CommentDbHelper.class) {
                if (instance == null) {
                    try {
                        // First attempt routes the file path through DatabaseContext, which may
                        // place the database under an external directory.
                        DatabaseContext dbContext = new DatabaseContext(PushManager.getInstance().getContext());
                        instance = new CommentDbHelper(dbContext);
                        database = instance.getWritableDatabase();
                        // The locale is set only on this path; the fallback below skips it.
                        database.setLocale(Locale.CHINA);
                    }catch (Exception e){
                        // Reached when anything above throws: the helper is rebuilt on the
                        // application context, replacing any instance from the failed attempt, and
                        // opened at the default database location.
                        Context context = PushManager.getInstance().getContext();
                        instance = new CommentDbHelper(context);
                        database = instance.getWritableDatabase();
                        e.printStackTrace();
                    }
                }
            }
        }
        return instance;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createSql);
        LogUtil.d("CommentDbHelper", "create database");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVerion, int newVerion) {
        // Upgrades do not migrate data; the table is dropped and created empty.
        db.execSQL("drop table if exists comment_info");
        onCreate(db);
        LogUtil.d("CommentDbHelper", "drop database");
    }

    public synchronized void insertComment(String targetId, String commentId, boolean hasLike, String userId) {
        // The column is an integer; loadComments treats any nonzero value as liked.
        int goodTag = hasLike ? 1 : 0;
        // Values are bound, not concatenated into the SQL; a duplicate call appends another row
        // instead of updating.
        database.execSQL("insert into comment_info(target_id, comment_id, good_tag, user_id) values(?,?,?,?)",
                new Object[]{targetId, commentId, goodTag, userId});
        LogUtil.d("CommentDbHelper", "insert data targetId " + targetId
          + " commentId " + commentId
          + " goodTag " + goodTag + " " + userId);
    }

    public synchronized HashMap<String, Boolean> loadComments(String userId) {
        HashMap<String, Boolean> comments = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select target_id, comment_id, good_tag from comment_info where user_id=?", new String[]{userId});
            while (cursor.moveToNext()) {
                String targetId = cursor.getString(0);
                String commentId = cursor.getString(1);
                int goodTag = cursor.getInt(2);
                Boolean hasLike = goodTag == 0 ? false : true;
                // The key joins the two ids with an underscore, e.g. target "t1" and comment "c9"
                // give "t1_c9"; when several rows share a key, the last row read wins.
                comments.put(targetId + "_" + commentId, hasLike);
                LogUtil.d("CommentDbHelper", "cache data : targetId " + targetId
                        + " commentId " + commentId
                        + " goodTag " + goodTag);
            }
        }
        finally {
            // The cursor is closed even when reading throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return comments;
    }
}
