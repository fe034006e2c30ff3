/*
 * Stores ColumnInfo rows through the generic Storage base and adds queries by game. The column
 * lists are split on the f_isSubscribed flag, 1 or 0, and can be sorted by f_order. A lookup by
 * column id returns a single row. Each query matches on parameter strings built by concatenating
 * the numbers.
 */
package com.tencent.gamehelper.storage;

import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.ColumnInfo;
import com.tencent.gamehelper.model.DBItem;

import java.util.List;

public class ColumnInfoStorage extends Storage<ColumnInfo> {
	
	/**
	 * Single shared instance, created on first use by getInstance; volatile for the double-checked
	 * read.
	 */
	private volatile static ColumnInfoStorage sInstance = null;

	public ColumnInfoStorage()
    {
        super();
    }
	
	public static ColumnInfoStorage getInstance()
    {
        if (sInstance == null)
        {
            synchronized (ColumnInfoStorage.class)
            {
                if (sInstance == null)
                {
                    sInstance = new ColumnInfoStorage();
                }
            }
        }

        return sInstance;
    }

	@Override
	public DBItem.DBInfo getDBInfo() {
		return ColumnInfo.dbInfo;
	}

	@Override
	public ColumnInfo getNewItem() {
		return new ColumnInfo();
	}

	@Override
	public EventId getAddEventId() {
		return EventId.ON_STG_COLUMNINFO_ADD;
	}

	@Override
	public EventId getMODEventId() {
		return EventId.ON_STG_COLUMNINFO_MOD;
	}

	@Override
	public EventId getDELEventId() {
		return EventId.ON_STG_COLUMNINFO_DEL;
	}
	
	/**
	 * 获取已经订阅栏目列表，并按顺序排列
	 * @param gameId 游戏id
	 */
	public List<ColumnInfo> getColumnListByGameIdOrder(int gameId){
		// The arguments for game 7 are "7" and "1". The third argument, "f_order asc", returns
		// columns with the smallest f_order first.
		return this.getSelectItemList("f_gameId = ? AND f_isSubscribed = ?",
				new String[]{gameId+"",1+""}, "f_order asc", null);
	}
	
	/**
	 * 获取已经订阅栏目列表
	 * @param gameId  游戏id
	 */
	public List<ColumnInfo> getColumnListByGameId(int gameId){
		// Same filter as the ordered query, but with a null order argument, so the row order is
		// left to the database.
		return this.getSelectItemList("f_gameId = ? AND f_isSubscribed = ?",
				new String[]{gameId+"",1+""}, null, null);
	}

	/**
	 * 获取未经订阅栏目列表，并按顺序排列
	 * @param gameId 游戏id
	 */
	public List<ColumnInfo> getUnSubscribedColumnListByGameIdOrder(int gameId){
		// Identical to the subscribed query except that the flag argument is "0". Game 7 therefore
		// gives "7" and "0", sorted by ascending f_order.
		return this.getSelectItemList("f_gameId = ? AND f_isSubscribed = ?",
				new String[]{gameId+"",0+""}, "f_order asc", null);
	}

	/**
	 * 获取未经订阅栏目列表
	 * @param gameId  游戏id
	 */
	public List<ColumnInfo> getUnSubscribedColumnListByGameId(int gameId){
		// Unsubscribed columns with no order clause; game 7 gives the arguments "7" and "0".
		return this.getSelectItemList("f_gameId = ? AND f_isSubscribed = ?",
				new String[]{gameId+"",0+""}, null, null);
	}
	
	/**
	 * Returns the first row whose f_columnId equals the id, or null when the list is empty.
	 */
	public ColumnInfo getColumnInfoByColumnId(long columnId){
		List<ColumnInfo> columnInfos = getSelectItemList("f_columnId = ?",new String[]{""+columnId},null,null);
		if(columnInfos.size()>0){
			return columnInfos.get(0);
		}else{
			return null;
		}
	}
}
