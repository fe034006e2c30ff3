package com.tencent.notification;

import com.tencent.gamehelper.model.DBFieldAnnotation;
import com.tencent.gamehelper.model.DBItem;

import java.io.Serializable;

/**
 * One rejected text message. The dbInfo and create SQL are built from this class's fields, so
 * adding or renaming a field changes the table.
 */
public class RejectedMessage extends DBItem implements Serializable {
    public static DBInfo dbInfo = initAutoDBInfo(RejectedMessage.class);
    public static String CREATE_TABLE = getCreateSql(dbInfo);

    /**
     * f_id is the row id, kept in sync through setRowId and getRowId.
     */
    @DBFieldAnnotation(primaryKey=1, defValue = "")
    public long f_id;
    public String f_phone_number;
    public String f_msg_str;
    public String f_username;
    public long f_msg_time;

    @Override
    public DBInfo getDBInfo() {
        return dbInfo;
    }

    @Override
    public void setRowId(long rowid) {
        f_id = rowid;
    }

    @Override
    public long getRowId() {
        return f_id;
    }
}
