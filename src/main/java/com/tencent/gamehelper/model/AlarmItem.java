/*
 * Database row for an alarm entry: table info is built once from this class, f_Id is the primary
 * key, and getWhereArgs names the alarm type and link id pair.
 */
package com.tencent.gamehelper.model;

public class AlarmItem extends DBItem
{
	public static DBItem.DBInfo dbInfo = DBItem.initAutoDBInfo(AlarmItem.class);
	public static String CREATE_TABLE = getCreateSql(dbInfo);

	@Override
	public DBItem.DBInfo getDBInfo()
	{
		return dbInfo;
	}

	// 所有DBItem必须要有这个字段，代表主键ID
	@DBFieldAnnotation(defValue = "", primaryKey = 1)
	public long f_Id = -1;
	public void setRowId(long rowId)
	{
		f_Id = rowId;
	}
	public long getRowId()
	{
		return f_Id;
	}
	@Override
	public String[] getWhereArgs()
	{
		return new String[] { "f_alarmType","f_linkId" };
	}

    public int f_alarmType;
    public long f_linkId;
	public long f_alarmId;
}
