/*
 * Adapts the generic Storage base to HotFeedItem rows. It returns the table description from a
 * fresh HotFeedItem, supplies empty items, and names the hot-feed events used for add, modify and
 * delete.
 */
package com.tencent.gamehelper.storage;

import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.model.HotFeedItem;

public class HotFeedStorage extends Storage<HotFeedItem> {
  public HotFeedStorage() {
    super();
  }

  private volatile static HotFeedStorage sInstance = null;

  /**
   * Double-checked locking; the volatile field makes the unlocked first check see only a fully
   * constructed instance.
   */
  public static HotFeedStorage getInstance() {
    if (sInstance == null) {
      synchronized (HotFeedStorage.class) {
        if (sInstance == null) {
          sInstance = new HotFeedStorage();
        }
      }
    }
    return sInstance;
  }

  @Override
  public DBItem.DBInfo getDBInfo() {
    // A new HotFeedItem is created on each call just to read its DBInfo.
    return new HotFeedItem().getDBInfo();
  }

  @Override
  public HotFeedItem getNewItem() {
    return new HotFeedItem();
  }

  @Override
  public EventId getAddEventId() {
    return EventId.ON_STG_HOT_FEED_ADD;
  }

  @Override
  public EventId getMODEventId() {
    return EventId.ON_STG_HOT_FEED_MOD;
  }

  @Override
  public EventId getDELEventId() {
    return EventId.ON_STG_HOT_FEED_DEL;
  }
}
