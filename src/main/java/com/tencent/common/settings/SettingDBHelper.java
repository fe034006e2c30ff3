/*
 * Opens the qtl_setting.db database at version 1 with one settings table of uin, key and value
 * rows, indexed by key.
 */
package com.tencent.common.settings;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.common.log.TLog;

public class SettingDBHelper extends SQLiteOpenHelper{

    public SettingDBHelper(Context context)
    {
        super(context,"qtl_setting.db",null,1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // Errors are printed and swallowed, so a failed create leaves the database without the
            // table.
            db.execSQL("CREATE TABLE if not exists settings (_id INTEGER PRIMARY KEY AUTOINCREMENT,uin TEXT,key TEXT,value TEXT,last_modify TIMESTAMP);");
            db.execSQL("CREATE INDEX setting_key_idx ON settings (key) ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try
        {
            // Opening a database from a higher version drops every stored setting and rebuilds the
            // empty table.
            db.execSQL("DROP TABLE settings");
            onCreate(db);
        }
        catch (Exception ex)
        {
            TLog.e("SettingDBHelper","",ex);
        }
    }
}
