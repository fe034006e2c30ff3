/*
 * Stores GameRoleShip rows through the generic Storage base and adds lookups by owning game and
 * role id. Every query passes numbers as decimal strings. The single-row lookup returns the first
 * match or null, and the others return whatever list the base query yields.
 */
package com.tencent.gamehelper.storage;

import android.support.annotation.Nullable;

import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.model.GameRoleShip;

import java.util.List;

public class GameRoleShipStorage extends Storage<GameRoleShip> {
    public GameRoleShipStorage() {
        super();
    }

    /**
     * Lazily built singleton; volatile supports the double-checked read in getInstance.
     */
    private volatile static GameRoleShipStorage sInstance = null;

    public static GameRoleShipStorage getInstance() {
        if (sInstance == null) {
            synchronized (GameRoleShipStorage.class) {
                if (sInstance == null) {
                    sInstance = new GameRoleShipStorage();
                }
            }
        }
        return sInstance;
    }

    @Override
    public DBItem.DBInfo getDBInfo() {
        return GameRoleShip.dbInfo;
    }

    @Override
    public GameRoleShip getNewItem() {
        return new GameRoleShip();
    }

    @Override
    public EventId getAddEventId() {
        return EventId.ON_STG_GAMEROLEFRIENDSHIP_ADD;
    }

    @Override
    public EventId getMODEventId() {
        return EventId.ON_STG_GAMEROLEFRIENDSHIP_MOD;
    }

    @Override
    public EventId getDELEventId() {
        return EventId.ON_STG_GAMEROLEFRIENDSHIP_DEL;
    }

    /**
     * The f_type = 0 test is literal SQL, so only the game id is bound. Game 5 selects rows with
     * f_belongToGameId "5" and type 0.
     */
    public List<GameRoleShip> getSelfGroupShipByGameId(int gameId) {
        return getSelectItemList("(f_belongToGameId = ? AND f_type = 0)", new String[]{gameId + ""});
    }

    /**
     * Every row owned by the game, whatever its f_type.
     */
    public List<GameRoleShip> getShipByGameId(int gameId) {
        return getSelectItemList("(f_belongToGameId = ?)", new String[]{gameId + ""});
    }

    /**
     * The pair of game id and role id picks the row; for game 5 and role 900 the arguments are "5"
     * and "900". Null when the list is null or empty.
     */
    public @Nullable
    GameRoleShip getShip(int belongGameId, long roleId) {
        List<GameRoleShip> list = getSelectItemList("(f_belongToGameId = ? AND f_roleId = ? )",
                new String[]{
                        belongGameId + "", roleId + "",
                });
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Matches the role id across all owning games, so one role can yield several rows.
     */
    public List<GameRoleShip> getShipByRoleId(long roleId) {
        return getSelectItemList("(f_roleId = ?)", new String[]{roleId + ""});
    }
}
