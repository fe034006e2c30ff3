/*
 * Reads and prunes hot feed rows in HotFeedStorage by f_saveTime, through a lazily created
 * singleton. getAfterFeedId and deleteBeforeTime split on the same boundary: rows saved after a
 * time versus rows saved at or before it.
 */
package com.tencent.gamehelper.manager;

import android.text.TextUtils;

import com.tencent.gamehelper.model.HotFeedItem;
import com.tencent.gamehelper.storage.HotFeedStorage;

import java.util.List;

public class HotFeedManager {

	private static volatile HotFeedManager sInstance = null;
	public static HotFeedManager getInstance() {

		if (sInstance == null) {
			synchronized (FeedManager.class) {
				if (sInstance == null) {
					sInstance = new HotFeedManager();
				}
			}
		}

		return sInstance;
	}

    /**
     * Joins the ids of rows with f_saveTime greater than lastSaveTime with "|" in the order
     * storage returns them, e.g. ids 5 and 9 give "5|9"; returns "" when none match.
     */
    public String getAfterFeedId(long lastSaveTime) {
	    List<HotFeedItem> list = HotFeedStorage.getInstance().getSelectItemList("f_saveTime > ?", new String[]{lastSaveTime + ""}, null, null);
	    String lastId = "";
	    if (list != null && list.size() != 0) {
	        Long[] feedIds = new Long[list.size()];
	        for (int i = 0; i < list.size(); ++i) {
	            HotFeedItem item = list.get(i);
	            feedIds[i] = item.f_feedId;
            }

            lastId = TextUtils.join("|", feedIds);
        }
	    return lastId;
    }

	/**
	 * 清除所有数据
	 */
	public void deleteAll() {
		List<HotFeedItem> itemList = HotFeedStorage.getInstance().getAllItem();
		HotFeedStorage.getInstance().delList(itemList, false);
	}

	/**
	 * Inclusive of timestamp, so it removes exactly the rows getAfterFeedId leaves out for the
	 * same value.
	 */
	public void deleteBeforeTime(long timestamp) {
	    List<HotFeedItem> list = getFeedBeforeTime(timestamp);
	    HotFeedStorage.getInstance().delList(list, false);
    }


	/**
	 * 获取指定时间戳之前的所有数据
	 */
	private List<HotFeedItem> getFeedBeforeTime(long timeStamp) {
		return HotFeedStorage.getInstance().getSelectItemList("f_saveTime <= ?", new String[]{timeStamp + ""}, null, null);
	}
}
