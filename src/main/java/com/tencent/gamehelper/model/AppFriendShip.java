/*
 * Database row linking f_userId to the user given in f_belongToUserId, with an order and type
 * value; f_id is the primary key and getWhereArgs reports the user pair as its key columns.
 */
package com.tencent.gamehelper.model;

public class AppFriendShip extends DBItem
{
	public static DBItem.DBInfo dbInfo = DBItem.initAutoDBInfo(AppFriendShip.class);
	public static String CREATE_TABLE = getCreateSql(dbInfo);

	@DBFieldAnnotation(defValue = "", primaryKey = 1)
	public long f_id;

	public long f_userId;

	public long f_belongToUserId;

	public int f_order;

	public int f_type;

	@Override
	public DBItem.DBInfo getDBInfo() {
		return dbInfo;
	}

	public void setRowId(long rowId) {
		f_id = rowId;
	}

	public long getRowId() {
		return f_id;
	}

	@Override
	public String[] getWhereArgs() {
		return new String[] { "f_userId", "f_belongToUserId" };
	}
}
