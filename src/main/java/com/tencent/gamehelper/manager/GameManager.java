/*
 * Keeps an in-memory map of every stored game keyed by game id, and answers other game queries by
 * going to GameStorage directly. The map is filled once when the singleton is first built and is
 * only rebuilt when updateGames is called, so getGameNameById can lag behind storage while the
 * other lookups cannot. Per-game settings such as the level limit and the moment switch are read
 * by parsing the item's f_param JSON on every call.
 */
package com.tencent.gamehelper.manager;

import android.support.annotation.Nullable;

import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.storage.GameStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GameManager implements EventListener {

    /**
     * Cache read only by getGameNameById; replaced as a whole object rather than edited in place.
     */
    private HashMap<Integer, GameItem> mGameInfoMap;

    private static volatile GameManager sInstance = null;

    /**
     * Double-checked locking: the volatile field lets callers skip the lock once the instance
     * exists, and the second null check stops two threads that both saw null from building two
     * instances.
     */
    public static GameManager getInstance() {
        if (sInstance == null) {
            synchronized (GameManager.class) {
                if (sInstance == null) {
                    sInstance = new GameManager();
                }
            }
        }
        return sInstance;
    }

    private GameManager() {
        // The first getInstance call pays for a full storage read here.
        mGameInfoMap = getAllGames();
    }

    public void updateGames() {
        mGameInfoMap = getAllGames();
    }

    @Override
    public void eventProc(EventId id, Object data) {

    }

    /**
     * Builds a fresh map from all stored items; if two items share an f_gameId, the one later in
     * the list overwrites the earlier.
     */
    private HashMap<Integer, GameItem> getAllGames() {
        HashMap<Integer, GameItem> gameInfoMap = new HashMap<>();
        List<GameItem> gameItemList = GameStorage.getInstance().getAllItem();
        for (GameItem gameItem : gameItemList) {
            gameInfoMap.put(gameItem.f_gameId, gameItem);
        }
        return gameInfoMap;
    }

    public String getGameNameById(int gameId) {
        GameItem gameItem = mGameInfoMap.get(gameId);

        // Uses the cache, so an unknown id or one added after the last refresh gives an empty
        // string, not null.
        return gameItem == null ? "" : gameItem.f_gameName;
    }

    @Nullable
    public GameItem getGameItemById(int gameId) {
        // Queries storage instead of the cache, so the result reflects current rows; only the
        // first match is returned.
        List<GameItem> list =  GameStorage.getInstance().getSelectItemList("f_gameId = ?", new String[]{gameId + ""});
        if (list == null || list.size() == 0) {
            return null;
        }
        return list.get(0);
    }

    // 获取已选游戏的gameId列表
    public List<Integer> getSelectedGameIdList() {
        String condition = "f_isSelected = ?";
        String[] params = new String[] {"1"};

        List<GameItem> gameItemList = GameStorage.getInstance().getSelectItemList(condition, params);
        List<Integer> gameIdList = new ArrayList<>();

        for (GameItem gameItem : gameItemList) {
            gameIdList.add(gameItem.f_gameId);
        }

        return gameIdList;
    }

    public List<GameItem> getSelectedGameList() {
        String condition = "f_isSelected = ?";
        String[] params = new String[] {"1"};

        return GameStorage.getInstance().getSelectItemList(condition, params);
    }

    public List<GameItem> getAllGameByOrder() {
        // The order clause sorts all games by f_order ascending.
        return GameStorage.getInstance().getSelectItemList(null, null, "f_order asc", null);
    }

    public List<GameItem> getSelectedGameListByOrder() {
        String condition = "f_isSelected = ?";
        String[] params = new String[] {"1"};

        return GameStorage.getInstance().getSelectItemList(condition, params, "f_order asc", null);
    }

    public int getGameLevelLimit(int gameId) {
        GameItem item = getGameItemById(gameId);
        return getGameLevelLimit(item);
    }

    /**
     * A null item, unparsable f_param or a missing "levelLimit" key all give 0; for example
     * {"levelLimit":30} gives 30.
     */
    public int getGameLevelLimit(GameItem item) {
        int levelLimit = 0;
        if (item != null) {
            JSONObject paramJson;
            try {
                paramJson = new JSONObject(item.f_param);
                levelLimit = paramJson.optInt("levelLimit", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return levelLimit;
    }

    public boolean hasMomentFunction(GameItem item) {
        boolean ret = false;
        if (item != null) {
            JSONObject paramJson;
            try {
                paramJson = new JSONObject(item.f_param);
                // Only the exact value 1 enables the feature: a missing key defaults to 0 and a
                // value of 2 also gives false.
                ret = paramJson.optInt("openMoment") == 1;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

}
