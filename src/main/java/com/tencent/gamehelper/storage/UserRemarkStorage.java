/*
 * Binds the generic Storage base to UserRemarkItem rows by supplying the table description, a
 * blank-item factory and the event ids the base raises on add, modify and delete. It adds one
 * query that returns the remarks stored for a single user, reached through one lazily created
 * shared instance.
 */
package com.tencent.gamehelper.storage;

import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.model.UserRemarkItem;

import java.util.List;

/**
 * 用户备注
 *
 */
public class UserRemarkStorage extends Storage<UserRemarkItem> {

  private static volatile UserRemarkStorage instance;

  /**
   * The instance is created lazily with double-checked locking; the field is volatile so another
   * thread never sees a half-built object.
   */
  public static UserRemarkStorage getInstance() {
    if (UserRemarkStorage.instance == null) {
      synchronized (UserRemarkStorage.class) {
        if (UserRemarkStorage.instance == null) {
          UserRemarkStorage.instance = new UserRemarkStorage();
        }
      }
    }
    return UserRemarkStorage.instance;
  }

  @Override
  public DBItem.DBInfo getDBInfo() {
    return UserRemarkItem.dbInfo;
  }

  @Override
  public UserRemarkItem getNewItem() {
    return new UserRemarkItem();
  }

  @Override
  public EventId getAddEventId() {
    return EventId.ON_STG_USER_REMARK_ADD;
  }

  @Override
  public EventId getMODEventId() {
    return EventId.ON_STG_USER_REMARK_MOD;
  }

  @Override
  public EventId getDELEventId() {
    return EventId.ON_STG_USER_REMARK_DEL;
  }

  /**
   * 获取用户备注
   */
  public List<UserRemarkItem> getRemarkItems(long userId) {
    // The id is turned into text because selection arguments are strings, so userId 12345 becomes
    // the argument "12345" bound to f_userId.
    return getSelectItemList("f_userId = ?", new String[]{userId+""});
  }
}
