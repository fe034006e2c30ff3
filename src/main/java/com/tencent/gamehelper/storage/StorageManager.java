/*
 * Owns the per-user SQLite database behind every Storage. It opens a database file named after the
 * user id when an account login event arrives and closes it on logout. getCurDb hands the writable
 * handle to callers and opens a database on demand if none is open. Its methods synchronize on the
 * one instance, so init, uninit and lazy opening never interleave.
 */
package com.tencent.gamehelper.storage;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.UserConfigManager;
import com.tencent.gamehelper.utils.ViewUtils;

/**
 * 数据层数据库管理类
 */


public class StorageManager implements EventListener {
    private static final String TAG = "StorageManager";

    private static volatile StorageManager sInstance = null;
    /**
     * Helper for the open database; null before login and after logout.
     */
    private StorageDbHelper mDBHelper;
    /**
     * File name the helper was built for, used to reuse the helper when the same user logs in
     * again.
     */
    private String mDBName;

    public static StorageManager getInstance() {
        if (sInstance == null) {
            synchronized (StorageManager.class) {
                if (sInstance == null) {
                    sInstance = new StorageManager();
                }
            }
        }
        return sInstance;
    }

    private StorageManager() {
        // Registered in the private constructor, so the singleton has to exist before a login
        // event for init to run on it.
        EventCenter.getInstance().addListener(EventId.ON_PLATFORM_ACCOUNT_LOGIN, this);
        EventCenter.getInstance().addListener(EventId.ON_PLATFORM_ACCOUNT_LOGOUT, this);
    }

    @Override
    public void eventProc(EventId id, Object param) {
        switch (id) {
            case ON_PLATFORM_ACCOUNT_LOGIN:
                init();
                break;
            case ON_PLATFORM_ACCOUNT_LOGOUT:
                uninit();
                break;
            default:
                break;
        }
    }

    private synchronized void uninit() {
        // Closes and drops the helper; the next getCurDb reopens a database by itself.
        if (mDBHelper != null) {
            mDBHelper.close();
        }
        mDBHelper = null;
        mDBName = null;
        EventCenter.getInstance().postEvent(EventId.ON_PLATFORM_ACCOUNT_LOGOUT_DB_READY, null);
    }

    private synchronized void init() {
        // The file name is the user id plus ".db"; for example, a user id of 42 gives 42.db.
        String dbName = AccountMgr.getInstance().getPlatformAccountInfo().userId + ".db";
        TLog.d(TAG, "dbName:" + dbName);
        // A new helper is built only when none exists or the user changed, and the old one is
        // closed first so this manager never keeps two files open.
        if (mDBHelper == null || !dbName.equals(mDBName)) {
            if (mDBHelper != null) {
                mDBHelper.close();
            }
            mDBHelper = new StorageDbHelper(PushManager.getInstance().getContext(), dbName);
            mDBName = dbName;
        }
        // initDb runs even when the helper is reused.
        mDBHelper.initDb();
        EventCenter.getInstance().postEvent(EventId.ON_PLATFORM_ACCOUNT_LOGIN_DB_READY, null);

        //加载本地配置
        UserConfigManager.getInstance().init();
    }

    public synchronized void initManual(String dbName) {
        // An empty name is ignored and leaves the current helper unchanged.
        if (TextUtils.isEmpty(dbName)) {
            return;
        }
        dbName += ".db";
        if (mDBHelper == null || !dbName.equals(mDBName)) {
            if (mDBHelper != null) {
                mDBHelper.close();
            }
            mDBHelper = new StorageDbHelper(PushManager.getInstance().getContext(), dbName);
            mDBName = dbName;
        }
        // Same reuse rule as init, but no database-ready event is posted.
        mDBHelper.initDb();
        //加载本地配置
        UserConfigManager.getInstance().init();
    }

    private synchronized StorageDbHelper getDbHelper() {
        return mDBHelper;
    }

    @SuppressLint("NewApi")
    public synchronized SQLiteDatabase getCurDb() {
        if (getDbHelper() == null) {
            // Without platform account info, the user id comes from ViewUtils instead.
            if (AccountMgr.getInstance().getPlatformAccountInfo() != null) {
                initManual(AccountMgr.getInstance().getPlatformAccountInfo().userId + "");
            } else {
                initManual(ViewUtils.getCurrentUserId());
            }
        }
        SQLiteDatabase db = getInstance().getDbHelper().getWritableDatabase();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Write-ahead logging is switched on for every handle returned, letting readers run
            // alongside the non-exclusive write transactions that Storage opens.
            db.enableWriteAheadLogging();
        }
        return db;
    }
}
