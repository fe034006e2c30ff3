/*
 * Stores HonorPicInfo rows through the generic Storage base. It lists rows newest first by
 * f_timeStamp and filters by watermark flag or by a role's id and open id. Its own update writes
 * by f_id only after an existAccurate check and posts the modify event only when a row changed.
 * Batch adds first drop items that already exist, give the rest a file URI as the small image, and
 * then call addList. Deletion works by image URL.
 */
package com.tencent.gamehelper.storage;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.honor_img.HonorPicInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HonorPicStorage extends Storage<HonorPicInfo> {

    private volatile static HonorPicStorage sInstance = null;

    public HonorPicStorage() {
        super();
    }

    /**
     * The whole method is synchronized, so every call takes the class lock, not only the first.
     */
    public static synchronized HonorPicStorage getInstance() {
        if (sInstance == null) {
            sInstance = new HonorPicStorage();
        }
        return sInstance;
    }

    @Override
    public DBItem.DBInfo getDBInfo() {
        return HonorPicInfo.dbInfo;
    }

    @Override
    public HonorPicInfo getNewItem() {
        return new HonorPicInfo();
    }

    @Override
    public EventId getAddEventId() {
        return EventId.ON_STG_HONOR_PIC_ADD;
    }

    @Override
    public EventId getMODEventId() {
        return EventId.ON_STG_HONOR_PIC_MOD;
    }

    @Override
    public EventId getDELEventId() {
        return EventId.ON_STG_HONOR_PIC_DEL;
    }

    public List<HonorPicInfo> getHonorPicByMark(boolean isMark) {
        // The boolean becomes "1" or "0"; true returns the watermarked rows.
        return getSelectItemList("f_waterMarked = ?", new String[]{isMark ? "1" : "0"});
    }

    @Override
    public List<HonorPicInfo> getAllItem() {
        // Replaces the base listing with one sorted by f_timeStamp, newest first.
        return getSelectItemList(null, null, "f_timeStamp DESC", null);
    }

    /**
     * Reads the current database from StorageManager on each call.
     */
    @Override
    public int update(HonorPicInfo item, boolean notify) {
        int count = 0;
        SQLiteDatabase db = StorageManager.getInstance().getCurDb();
        ContentValues cv = item.getContentValues();
        // The write happens only when existAccurate returns false for these content values.
        // Otherwise count stays 0 and no event follows.
        if (existAccurate(cv) == false) {
            count = db.update(mDbInfo.tableName, cv, "f_id = ?", new String[]{item.f_id + ""});
        }

        // The event goes out only when a row changed, notify is true and the modify id is
        // non-null; the single item is wrapped in a list.
        if (count > 0) {
            EventId eventId = getMODEventId();
            if (eventId != null && notify) {
                List<HonorPicInfo> items = new ArrayList<>();
                items.add(item);
                EventCenter.getInstance().postEvent(eventId, items);
            }
        }
        return count;
    }

    public int addIfNotExist(List<HonorPicInfo> honorPicInfoList) {
        SQLiteDatabase db = StorageManager.getInstance().getCurDb();
        List<HonorPicInfo> itemList = new ArrayList<>();
        db.beginTransaction();
        try {
            HonorPicInfo info;
            String path;
            Uri uri;
            for (HonorPicInfo item : honorPicInfoList) {
                if (!exist(item, db)) {
                    info = item;
                    uri = Uri.fromFile(new File(info.f_honorPicPath));
                    path = uri.toString();
                    info.f_imageSmallUrl = path;
                    itemList.add(item);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }
        // Runs after the transaction has ended and passes false as addList's second argument; it
        // returns the count from addList.
        return addList(itemList, false);
    }

    public List<HonorPicInfo> getHonorPicByRole(Role role) {
        // Binds the role's f_roleId as a string and its f_openId as given, then sorts newest
        // first.
        return getSelectItemList("f_roleId = ? AND f_openId = ? ",
                new String[]{String.valueOf(role.f_roleId),
                        role.f_openId}, " f_timeStamp DESC ", null);
    }

    /**
     * Deletes every row with the given f_imageUrl and posts no event. It returns true when at
     * least one row was removed.
     */
    public boolean del(String url) {
        SQLiteDatabase db = StorageManager.getInstance().getCurDb();
        int count = db.delete(mDbInfo.tableName, " f_imageUrl = ?", new String[]{url + ""});
        return count != 0;
    }
}
