/*
 * Generic table access for one DBItem type over the database that StorageManager currently has
 * open. Every method fetches that database through getCurDb, runs inserts, deletes, updates or
 * queries against the table named in mDbInfo, and turns cursor rows back into items through
 * getNewItem and convertFrom. Subclasses only supply the table info, an item factory and the add,
 * modify and delete event ids. After a write, a non-null event id is posted through EventCenter
 * with the affected items, or with the ids for a single delete. Batch methods wrap their
 * statements in one transaction so that a batch commits or rolls back together.
 */
package com.tencent.gamehelper.storage;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.DBItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 数据库表存储抽象类
 */

public abstract class Storage<T extends DBItem> {
    /**
     * Table name and primary key column used by every statement below; filled once by the
     * constructor.
     */
    protected DBItem.DBInfo mDbInfo;

    public abstract DBItem.DBInfo getDBInfo();

    /**
     * Factory for empty items that the query methods fill from each cursor row.
     */
    public abstract T getNewItem();

    /**
     * Returning null from any of the event id getters turns off that kind of notification.
     */
    public abstract EventId getAddEventId();

    public abstract EventId getMODEventId();

    public abstract EventId getDELEventId();

    protected Storage() {
        // The table info is cached here so each statement can read it without calling the subclass
        // again. A subclass whose getDBInfo reads its own fields would see them unset at this
        // point, because subclass field initializers have not yet run.
        mDbInfo = getDBInfo();
    }

    /**
     * 添加单个数据项，并通知相关订阅者。
     * 默认发送通知。
     *
     * @param item 数据项
     * @return 新插入数据项的_id,-1为出错
     */
    public long add(T item) {
        return add(item, true);
    }

    /**
     * 添加单个数据项。
     *
     * @param item 数据项
     * @param sendEvent 是否发送通知
     * @return 新插入数据项的_id,-1或者0为出错
     */
    public long add(T item, boolean sendEvent) {
        SQLiteDatabase db = StorageManager.getInstance().getCurDb();
        // insert returns the new row id, or -1 when SQLite rejects the row; only a positive id is
        // treated as success and written back to the item.
        long rowId = db.insert(mDbInfo.tableName, null, item.getContentValues());
        if (rowId > 0) {
            item.setRowId(rowId);
            if (sendEvent) {
                EventId eventId = getAddEventId();
                if (eventId != null) {
                    // Subscribers always receive a list, so a single add is wrapped in a
                    // one-element list to match the batch payload.
                    ArrayList<T> list = new ArrayList<T>();
                    list.add(item);
                    EventCenter.getInstance().postEvent(eventId, list);
                }
            }
        }
        return rowId;
    }

    /**
     * 批量插入
     *
     * @param itemList
     * @return 成功插入数量
     */
    public int addList(List<T> itemList) {
        return addList(itemList, true);
    }

    /**
     * 批量插入
     *
     * @param itemList 需要插入的数据集合
     * @param sendEvent 是否发送通知
     * @return 成功插入数量
     */
    @SuppressLint("NewApi")
    public int addList(List<T> itemList, boolean sendEvent) {
        int count = 0;
        // A null or empty list returns 0 with no transaction and no event.
        if (itemList != null && itemList.size() > 0) {
            long rowId;
            SQLiteDatabase db = StorageManager.getInstance().getCurDb();
            // The non-exclusive transaction only exists from Honeycomb on, which is why the NewApi
            // warning is suppressed; older releases fall back to an exclusive transaction.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                db.beginTransactionNonExclusive();
            } else {
                db.beginTransaction();
            }
            try {
                for (T item : itemList) {
                    rowId = db.insert(mDbInfo.tableName, null, item.getContentValues());
                    // Failed inserts are skipped rather than aborting the loop, so the batch still
                    // commits the rows that did insert and count reports only those.
                    if (rowId > 0) {
                        item.setRowId(rowId);
                        ++count;
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // Posted after endTransaction, so listeners that query the table see committed rows;
            // the payload is the whole input list, whatever count is.
            EventId eventId = getAddEventId();
            if (eventId != null && sendEvent) {
                EventCenter.getInstance().postEvent(eventId, itemList);
            }
        }
        return count;
    }

    /**
     * 删除单个条目，并通知相关订阅者。
     * 默认发送通知。
     *
     * @param item 需要删除的数据项
     * @return 删除的条数
     */
    public int del(T item) {
        return del(item, true);
    }

    /**
     * 删除单个条目
     *
     * @param item 需要删除的数据项
     * @param sendEvent 是否需要发送通知
     * @return 删除的条数
     */
    public int del(T item, boolean sendEvent) {
        // Deletes by the row id held in the item, not by its other fields.
        return del(item.getRowId(), sendEvent);
    }

    /**
     * 根据id删除单个条目
     *
     * @param itemId
     * @return 删除的条数
     */
    public int del(long itemId) {
        return del(itemId, true);
    }

    /**
     * 根据id删除单个条目
     *
     * @param itemId    数据项id
     * @param sendEvent 是否发送通知
     * @return 删除的条数
     */
    public int del(long itemId, boolean sendEvent) {
        int count = 0;
        SQLiteDatabase db = StorageManager.getInstance().getCurDb();
        // The id is bound as a string against the primary key column; count is 0 when no row has
        // that id.
        count = db.delete(mDbInfo.tableName, mDbInfo.primaryKey + " = ?", new String[]{"" + itemId});
        EventId eventId = getDELEventId();
        // The event is posted even when nothing was deleted, and its payload is a list holding the
        // Long id rather than the item.
        if (eventId != null && sendEvent) {
            ArrayList<Long> idList = new ArrayList<Long>();
            idList.add(itemId);
            EventCenter.getInstance().postEvent(eventId, idList);
        }
        return count;
    }

    /**
     * 批量删除
     *
     * @param itemList 需要删除的数据项集合
     * @return 删除的条数
     */
    public int delList(List<T> itemList) {
        return delList(itemList, true);
    }

    @SuppressLint("NewApi")
    public int delList(List<T> itemList, boolean sendEvent) {
        int count = 0;
        SQLiteDatabase db = StorageManager.getInstance().getCurDb();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            db.beginTransactionNonExclusive();
        } else {
            db.beginTransaction();
        }
        try {
            // Each delete matches one row by primary key, so the sum counts only rows that
            // actually existed.
            for (DBItem item : itemList) {
                count += db.delete(mDbInfo.tableName, mDbInfo.primaryKey + " = ?", new String[]{"" + item.getRowId()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        EventId eventId = getDELEventId();
        if (eventId != null && sendEvent) {
            // Unlike the single-id delete, this posts the item list itself, so DEL subscribers
            // receive two different payload shapes.
            EventCenter.getInstance().postEvent(eventId, itemList);
        }
        return count;
    }

    /**
     * 更新单个条目，并通知相关订阅者。
     * 会检查表中是否已经存在满足所有条件的row，所以，检查字段越精准，性能越差
     * 默认发送通知。
     *
     * @param item 需要更新的数据
     * @return 成功更新的条数
     */
    public int update(T item) {
        return update(item, true);
    }

    /**
     * 更新单个条目，并通知相关订阅者。
     * 会检查表中是否已经存在满足所有条件的row，所以，检查字段越精准，性能越差
     *
     * @param item      需要更新的数据
     * @param sendEvent 是否发送通知
     * @return 成功更新的条数
     */
    public int update(T item, boolean sendEvent) {
        int count = 0;
        SQLiteDatabase db = StorageManager.getInstance().getCurDb();
        ContentValues value = item.getContentValues();
        // If a row with exactly these column values already exists, nothing is written, count
        // stays 0 and no modify event is sent.
        if (!existAccurate(value)) {
            try {
                // The item's where clause picks the row to change, and every column in its content
                // values is overwritten.
                count = db.update(mDbInfo.tableName, value, item.getWhereSql(), item.getWhereArgsValue());
            } catch (SQLiteConstraintException e) {
                db.beginTransaction();
                try {
                    db.delete(mDbInfo.tableName, item.getWhereSql(), item.getWhereArgsValue());
                    // The row id is cleared before the reinsert; add then stores the id SQLite
                    // assigns.
                    item.setRowId(0);
                    // Events are suppressed here because the modify event below is the one to
                    // report. The delete only commits when the reinsert succeeds; otherwise
                    // endTransaction rolls it back and count stays 0.
                    if (add(item, false) > 0) {
                        db.setTransactionSuccessful();
                        count = 1;
                    }
                } finally {
                    db.endTransaction();
                }
            }
        }

        if (count > 0) {
            EventId eventId = getMODEventId();
            if (eventId != null && sendEvent) {
                ArrayList<T> list = new ArrayList<T>();
                list.add(item);
                EventCenter.getInstance().postEvent(eventId, list);
            }

        }
        return count;
    }

    /**
     * 批量更新
     *
     * @param itemList 需要更新的集合
     * @return 更新的条数
     */
    public int updateList(List<T> itemList) {
        return updateList(itemList, true);
    }

    /**
     * 批量更新
     *
     * @param itemList  需要更新的集合
     * @param sendEvent 是否需要发送通知
     * @return 更新的条数
     */
    @SuppressLint("NewApi")
    public int updateList(List<T> itemList, boolean sendEvent) {
        int count = 0;
        SQLiteDatabase db = StorageManager.getInstance().getCurDb();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            db.beginTransactionNonExclusive();
        } else {
            db.beginTransaction();
        }
        try {
            // Stays true unless a replacing insert fails, and that single failure rolls back every
            // update in the batch.
            boolean allReplaced = true;
            for (T item : itemList) {
                ContentValues value = item.getContentValues();
                if (!existAccurate(value)) {
                    try {
                        count += db.update(mDbInfo.tableName, value, item.getWhereSql(), item.getWhereArgsValue());
                    } catch (SQLiteConstraintException e) {
                        // Same delete-and-reinsert fallback as update, but it runs inside the
                        // batch transaction, so no extra transaction is opened.
                        db.delete(mDbInfo.tableName, item.getWhereSql(), item.getWhereArgsValue());
                        item.setRowId(0);
                        if (add(item, false) > 0) {
                            ++count;
                        } else {
                            allReplaced = false;
                            break;
                        }
                    }
                }
            }
            if (allReplaced) {
                db.setTransactionSuccessful();
            } else {
                // count is reset so the method reports 0 and posts no event when the batch was
                // rolled back.
                count = 0;
            }
        } finally {
            db.endTransaction();
        }
        if (count > 0) {
            EventId eventId = getMODEventId();
            if (eventId != null && sendEvent) {
                // The full input list is posted, including items that were skipped because an
                // identical row already existed.
                EventCenter.getInstance().postEvent(eventId, itemList);
            }
        }
        return count;
    }

    /**
     * 根据contentValue检查数据库中是否存在满足条件的row
     * 因为每个if条件中拼接上condition = ?,所以该方法的效率跟values的长度强关联。
     *
     * @param values
     * @return
     */
    boolean existAccurate(ContentValues values) {
        if (values != null) {
            int valuesSize = values.size();
            if (valuesSize > 0) {
                Set<Map.Entry<String, Object>> entries = values.valueSet();
                StringBuilder condition = new StringBuilder();
                // One bound argument per column, in the order valueSet iterates, which is also the
                // order the placeholders are appended.
                String[] condArgs = new String[valuesSize];
                int args_index = 0;
                for (Map.Entry<String, Object> entry : entries) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    // Every entry but the last gets a trailing AND, so the clause has no dangling
                    // connector.
                    if (args_index + 1 < valuesSize) {
                        if (value == null) {
                            // A null value cannot be matched with = ?, so it matches either a NULL
                            // column or the empty-string argument bound below. For example,
                            // {name=a, note=null} becomes "name = ? AND (note is null or note =
                            // ?)" with arguments [a, ""].
                            condition.append("(").append(key).append(" is null or ").append(key).append(" = ?) AND ");
                        } else {
                            condition.append(key).append(" = ? AND ");
                        }
                    } else {
                        if (value == null) {
                            condition.append("(").append(key).append(" is null or ").append(key).append(" = ?)");
                        } else {
                            condition.append(key).append(" = ?");
                        }
                    }
                    condArgs[args_index] = "";
                    if (value != null) {
                        // Values are compared in their string form; for example, an Integer 5 is
                        // bound as "5".
                        condArgs[args_index] = value.toString();
                    }
                    args_index++;
                }

                SQLiteDatabase db = StorageManager.getInstance().getCurDb();
                Cursor cursor = null;
                try {
                    cursor = db.query(mDbInfo.tableName, null, condition.toString(), condArgs, null, null, null, null);
                    // Any single matching row is enough to return true.
                    if (cursor.moveToFirst() && !cursor.isAfterLast()) {
                        return true;
                    }
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
            }
        }
        // Null or empty values give false, so update then goes ahead with the write.
        return false;
    }

    /**
     * 检查表中是否已经存在满足所有条件的row，所以，检查字段越精准，性能越差
     *
     * @param item
     * @return
     */
    public boolean exist(T item) {
        SQLiteDatabase db = StorageManager.getInstance().getCurDb();
        Cursor cursor = null;
        try {
            // Matches by the item's own where clause rather than by all of its column values as
            // existAccurate does.
            cursor = db.query(mDbInfo.tableName, null, item.getWhereSql(), item.getWhereArgsValue(), null, null, null, null);
            if (cursor.moveToFirst() && !cursor.isAfterLast()) {
                return true;
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return false;
    }

    /**
     * 判断数据是否存在,使用传入的数据库,做批量操作的时候使用.
     *
     * @param item 需要判断的数据项
     * @param db   传入的数据库
     * @return true存在, false不存在
     */
    public boolean exist(T item, SQLiteDatabase db) {
        String sWhere = item.getWhereSql();
        String[] vWhere = item.getWhereArgsValue();
        // Runs on the caller's database handle so it can sit inside the caller's open transaction,
        // and it reads the table name from the item rather than from mDbInfo.
        Cursor cursor = db.query(item.getDBInfo().tableName, null, sWhere, vWhere, null, null, null, null);
        if (cursor != null && cursor.moveToFirst() && !cursor.isAfterLast()) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    /**
     * 添加或者更新单个条目，并通知相关订阅者
     * 默认发送通知。
     *
     * @param item 需要添加或者更新的数据项
     * @return 添加或者更新成功与否
     */
    public boolean addOrUpdate(T item) {
        return addOrUpdate(item, true);
    }

    /**
     * 添加或者更新单个条目，并通知相关订阅者
     *
     * @param item      需要添加或者更新的数据项
     * @param sendEvent 是否需要发送通知
     * @return 添加或者更新成功与否
     */
    public boolean addOrUpdate(T item, boolean sendEvent) {
        boolean ret = true;
        // When the row exists but already holds identical values, update changes nothing and this
        // returns false.
        if (exist(item)) {
            ret = update(item, sendEvent) > 0;
        } else {
            ret = add(item, sendEvent) > 0;
        }
        return ret;
    }

    /**
     * 库不同的 插入 更新一个列表。
     * 默认发送通知。
     *
     * @param itemList 需要插入与更新的全部数据
     */
    public void addOrUpdateList(List<T> itemList) {
        addOrUpdateList(itemList, true);
    }

    /**
     * 库不同的 插入 更新一个列表
     * @param itemList  需要插入与更新的全部数据
     * @param sendEvent 是否需要发送通知
     */
    public void addOrUpdateList(List<T> itemList, boolean sendEvent) {
        SQLiteDatabase db = StorageManager.getInstance().getCurDb();
        List<T> addList = new ArrayList<T>();
        List<T> updateList = new ArrayList<T>();
        // This transaction only covers the existence checks; the updates and inserts below each
        // run in their own transaction afterwards.
        db.beginTransaction();
        try {
            for (T item : itemList) {
                if (exist(item, db)) {
                    updateList.add(item);
                } else {
                    addList.add(item);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        // Updates run before inserts, and each call may post its own modify or add event for its
        // sublist.
        updateList(updateList, sendEvent);
        addList(addList, sendEvent);
    }

    /**
     * 根据条件检索数据。
     *
     * @param selection,where查询条件
     * @param whereArgs,where查询条件对应的值
     * @return
     */
    public List<T> getSelectItemList(String selection, String... whereArgs) {
        // Delegates with no sort order and no row limit.
        return getSelectItemList(selection, whereArgs, null, null);
    }

    /**
     * 根据条件检索数据。
     *
     * @param selection,where查询条件
     * @param whereArgs,where查询条件对应的值
     * @param sortOrder,排序方法
     * @param limit,最大返回条数
     * @return
     */
    public List<T> getSelectItemList(String selection, String[] whereArgs, String sortOrder, String limit) {
        List<T> itemList = new ArrayList<T>();
        SQLiteDatabase db = StorageManager.getInstance().getCurDb();
        Cursor cursor = null;
        try {
            cursor = db.query(mDbInfo.tableName, null, selection, whereArgs, null, null, sortOrder, limit);
            // Each row becomes a fresh item filled by convertFrom; no rows gives an empty list,
            // never null.
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    T item = getNewItem();
                    item.convertFrom(cursor);
                    itemList.add(item);
                    cursor.moveToNext();
                }
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return itemList;
    }

    /**
     * 根据语句获取数据列表
     */
    public List<T> rawQueryItemList(String sql, String... selectionArgs) {
        List<T> itemList = new ArrayList<T>();
        SQLiteDatabase db = StorageManager.getInstance().getCurDb();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql,selectionArgs);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    T item = getNewItem();
                    item.convertFrom(cursor);
                    itemList.add(item);
                    cursor.moveToNext();
                }
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return itemList;
    }

    /**
     * 根据主键id获取条目
     *
     * @param itemId
     * @return
     */
    public T getItemById(long itemId) {
        T item = null;
        SQLiteDatabase db = StorageManager.getInstance().getCurDb();
        Cursor cursor = null;
        try {
            //当按整个表查询时，返回的Cursor的游标指向第一条数据之前位置
            cursor = db.query(mDbInfo.tableName, null, mDbInfo.primaryKey + " = ?",
                    new String[]{"" + itemId}, null, null, null, null);
            // Returns null when no row has this primary key.
            if (cursor.moveToFirst() && !cursor.isAfterLast()) {
                item = getNewItem();
                item.convertFrom(cursor);
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return item;
    }

    /**
     * 获取表中所有数据
     *
     * @return
     */
    public List<T> getAllItem() {
        // A null selection and null arguments select every row of the table.
        return getSelectItemList(null, null);
    }

    /**
     * 获取Storage对应的表的数量
     *
     * @return 该表的数量
     */
    public int getCount() {
        SQLiteDatabase db = StorageManager.getInstance().getCurDb();
        Cursor cursor = null;
        try {
            // COUNT(*) produces one row, read as an int from column 0.
            cursor = db.query(mDbInfo.tableName, new String[]{"COUNT(*)"}, null, null, null, null, null);
            if (cursor.moveToFirst() && !cursor.isAfterLast()) {
                return cursor.getInt(0);
            } else {
                return 0;
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * 清除Storage对应的表的所有数据项
     *
     * @return 删除的数据项数
     */
    public int delAll() {
        SQLiteDatabase db = StorageManager.getInstance().getCurDb();
        // A null where clause removes every row of the table.
        return db.delete(mDbInfo.tableName, null, null);
    }
}
