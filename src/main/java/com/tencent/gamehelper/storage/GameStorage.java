/*
 * Stores GameItem rows through the generic Storage base. It adds a query for games whose
 * f_isSelected flag is 1 and a lookup of one game by id. It also names the game events for add,
 * modify and delete.
 */
package com.tencent.gamehelper.storage;

import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.model.GameItem;

import java.util.List;

public class GameStorage extends Storage<GameItem> {
  public GameStorage() {
    super();
  }

  private volatile static GameStorage sInstance = null;

  /**
   * Double-checked locking; volatile keeps the unlocked read from seeing a partially built
   * instance.
   */
  public static GameStorage getInstance() {
    if (sInstance == null) {
      synchronized (GameStorage.class) {
        if (sInstance == null) {
          sInstance = new GameStorage();
        }
      }
    }

    return sInstance;
  }

  @Override
  public DBItem.DBInfo getDBInfo() {
    return new GameItem().getDBInfo();
  }

  @Override
  public GameItem getNewItem() {
    return new GameItem();
  }

  public List<GameItem> querySelectGames() {

    // Binds the flag as the string "1", so only rows marked selected are returned.
    return this.getSelectItemList("f_isSelected = ?", new String[]{1 + ""});
  }

  /**
   * The Integer is concatenated, so a null id becomes the text "null". Returns the first matching
   * row, or null when the list is empty.
   */
  public GameItem getItemByGameId(Integer gameId){
    List<GameItem> gameItems = this.getSelectItemList("f_gameId = ?",new String[]{gameId+""});

    if(gameItems.size()>0){
      return gameItems.get(0);
    }else {
      return null;
    }
  }

  @Override
  public EventId getAddEventId() {
    return EventId.ON_STG_GAME_ADD;
  }

  @Override
  public EventId getMODEventId() {
    return EventId.ON_STG_GAME_MOD;
  }

  @Override
  public EventId getDELEventId() {
    return EventId.ON_STG_GAME_DEL;
  }
}
