/*
 * Process-wide settings store that keeps every value as text in the settings table and mirrors it
 * in memory under uin_key. The constructor loads all rows into the cache, reads are served only
 * from the cache, and writes update the cache first and then the table, trying an update before an
 * insert. The overloads without uin use an empty uin, so key a is cached as _a.
 */
package com.tencent.common.settings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SettingManager {

    private static SettingManager sInstance;

    private SQLiteOpenHelper dbHelper;

    private ConcurrentHashMap<String, String> cache = new ConcurrentHashMap<>();

    private SettingManager(Context context) {
        dbHelper = new SettingDBHelper(context);
        loadAll(cache);
    }

    /**
     * The first context passed builds the store; later contexts are ignored.
     */
    public static synchronized SettingManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SettingManager(context);
        }
        return sInstance;
    }

    /**
     * Rows are merged into the existing cache; entries are only added or replaced, never removed.
     */
    public void reload() {
        loadAll(cache);
    }

    public boolean getBoolean(String uin, String key, boolean defaultValue) {
        // Boolean.valueOf gives true only for true in any letter case; any other stored text reads
        // as false.
        return Boolean.valueOf(getValue(uin + "_" + key, defaultValue));
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return getBoolean("", key, defaultValue);
    }

    public long getLong(String uin, String key, long defaultValue) {
        // Stored text that is not a decimal number makes parseLong throw NumberFormatException.
        return Long.parseLong(getValue(uin + "_" + key, defaultValue));
    }

    public long getLong(String key, long defaultValue) {
        return getLong("", key, defaultValue);
    }

    private String getValue(String key, Object defValue) {
        if (cache.containsKey(key)) {
            return cache.get(key);
        }

        return String.valueOf(defValue);
    }

    public boolean putValue(String uin, String key, Object value) {

        // The cache is updated before the database, so reads see the new value even if the write
        // below fails.
        cache.put(uin + "_" + key, String.valueOf(value));

        // an updated existing row reports false; only a newly inserted row reports true
        if (updateRow(uin, key, String.valueOf(value))) {
            return false;
        }

        return insertRow(uin, key, String.valueOf(value));

    }

    public boolean putValue(String key, Object value) {
        return putValue("", key, value);
    }

    private boolean updateRow(String uin, String key, String value) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("value", value);
        int ret = db.update("settings", cv, "uin=? and key=?", new String[]{uin, key});
        return ret > 0;
    }

    private boolean insertRow(String uin, String key, String value) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("uin", uin);
        cv.put("key", key);
        cv.put("value", value);
        return db.insert("settings", null, cv) > 0;
    }

    private void loadAll(Map<String, String> map) {
        Cursor cursor = null;

        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String[] columns = {"uin, key, value"};

            cursor = db.query("settings", columns, null, null, null, null, null);

            // An empty table returns here, leaving the map unchanged; the finally block still
            // closes the cursor.
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }

            do {
                String uin = cursor.getString(0);
                String key = cursor.getString(1);
                String value = cursor.getString(2);

                map.put(uin + "_" + key, value);

            } while (cursor.moveToNext());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
