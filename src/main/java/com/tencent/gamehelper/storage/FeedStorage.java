/*
 * Adapts the generic Storage base to FeedItem rows. It returns the table description from a fresh
 * FeedItem, creates empty items, and names the feed events used for add, modify and delete.
 */
package com.tencent.gamehelper.storage;

import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.model.FeedItem;

public class FeedStorage extends Storage<FeedItem> {
  public FeedStorage() {
    super();
  }

  private volatile static FeedStorage sInstance = null;

  /**
   * The first caller builds the instance under the class lock; the volatile field lets later
   * callers skip the lock.
   */
  public static FeedStorage getInstance() {
    if (sInstance == null) {
      synchronized (FeedStorage.class) {
        if (sInstance == null) {
          sInstance = new FeedStorage();
        }
      }
    }

    return sInstance;
  }

  @Override
  public DBItem.DBInfo getDBInfo() {
    // Allocates a FeedItem per call just to read its DBInfo.
    return new FeedItem().getDBInfo();
  }

  @Override
  public FeedItem getNewItem() {
    return new FeedItem();
  }

  @Override
  public EventId getAddEventId() {
    return EventId.ON_STG_FEED_ADD;
  }

  @Override
  public EventId getMODEventId() {
    return EventId.ON_STG_FEED_MOD;
  }

  @Override
  public EventId getDELEventId() {
    return EventId.ON_STG_FEED_DEL;
  }
}
