/*
 * Stores one channel entry for a game as a Serializable DBItem row, holding a game id, a button id
 * and a channel info string.
 */
package com.tencent.gamehelper.model;

import java.io.Serializable;

public class InformationChannel extends DBItem implements Serializable {

    public static DBItem.DBInfo dbInfo = DBItem.initAutoDBInfo(InformationChannel.class);

    public static String CREATE_TABLE = DBItem.getCreateSql(dbInfo);
    /**
     * A fixed serialVersionUID keeps serialized instances compatible when fields are added or
     * removed.
     */
    private static final long serialVersionUID = -5618951958255922852L;

    @DBFieldAnnotation(primaryKey = 1, defValue = "")
    public long f_id;

    public int f_gameId;

    public int f_buttonId;

    public String f_channelInfo;

    @Override
    public DBItem.DBInfo getDBInfo() {
        return dbInfo;
    }

    @Override
    public void setRowId(long rowId) {

    }

    @Override
    public long getRowId() {
        return 0;
    }

    @Override
    public String toString() {
        return "InformationChannel{" +
                "f_id=" + f_id +
                ", f_gameId=" + f_gameId +
                ", f_buttonId=" + f_buttonId +
                ", f_channelInfo='" + f_channelInfo + '\'' +
                '}';
    }

    @Override
    public String[] getWhereArgs() {
        // Returns column names only; f_gameId and f_buttonId are the two columns handed back as
        // where-arg names.
        return new String[]{"f_gameId", "f_buttonId"};
    }
}
