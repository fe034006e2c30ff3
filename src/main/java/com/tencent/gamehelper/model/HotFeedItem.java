/*
 * Stores one hot-feed entry as a database row, holding a feed id and the time it was saved, and is
 * built from a FeedItem by initFromObject. Row ids set through setRowId land in f_Id, and
 * getWhereArgs names only f_feedId.
 */
package com.tencent.gamehelper.model;

public class HotFeedItem extends DBItem {

    public static DBItem.DBInfo dbInfo = DBItem.initAutoDBInfo(HotFeedItem.class);

    public static String CREATE_TABLE = DBItem.getCreateSql(dbInfo);

    @DBFieldAnnotation(primaryKey = 1, defValue = "")
    public long f_Id = -1;

    public long f_feedId;

    public long f_saveTime;

    @Override
    public DBItem.DBInfo getDBInfo() {
        return dbInfo;
    }

    @Override
    public void setRowId(long rowId) {
        f_Id = rowId;
    }

    @Override
    public long getRowId() {
        return f_Id;
    }

    @Override
    public String[] getWhereArgs(){
        return new String[] { "f_feedId"};
    }

    /**
     * saveTime must not be null, because assigning it to the long field unboxes it and would
     * throw.
     */
    public static HotFeedItem initFromObject(FeedItem item, Long saveTime) {
        HotFeedItem hotFeedItem = new HotFeedItem();
        hotFeedItem.f_feedId = item.f_feedId;
        hotFeedItem.f_saveTime = saveTime;
        return hotFeedItem;
    }

    @Override
    public String toString() {
        return "HotFeedItem{" +
                "f_Id=" + f_Id +
                ", f_feedId=" + f_feedId +
                ", f_saveTime=" + f_saveTime +
                '}';
    }
}
