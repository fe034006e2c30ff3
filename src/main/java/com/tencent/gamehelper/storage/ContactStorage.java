/*
 * Gives the generic Storage base what it needs for Contact rows. The table description comes from
 * a new Contact on each call, and the contact event ids cover add, modify and delete.
 */
package com.tencent.gamehelper.storage;

import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.DBItem;

public class ContactStorage extends Storage<Contact> {
  public ContactStorage() {
    super();
  }

  private volatile static ContactStorage sInstance = null;

  /**
   * Double-checked locking; the volatile field makes the unlocked check see only a complete
   * instance.
   */
  public static ContactStorage getInstance() {
    if (sInstance == null) {
      synchronized (ContactStorage.class) {
        if (sInstance == null) {
          sInstance = new ContactStorage();
        }
      }
    }

    return sInstance;
  }

  @Override
  public DBItem.DBInfo getDBInfo() {
    // A new Contact is allocated on every call only to return its DBInfo.
    return new Contact().getDBInfo();
  }

  @Override
  public Contact getNewItem() {
    return new Contact();
  }

  @Override
  public EventId getAddEventId() {
    return EventId.ON_STG_CONTACT_ADD;
  }

  @Override
  public EventId getMODEventId() {
    return EventId.ON_STG_CONTACT_MOD;
  }

  @Override
  public EventId getDELEventId() {
    return EventId.ON_STG_CONTACT_DEL;
  }
}
