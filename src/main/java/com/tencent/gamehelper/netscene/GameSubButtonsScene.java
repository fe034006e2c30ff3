/*
 * Fetches the sub-buttons under one parent button for a game (category 1) from /game/buttons and
 * caches them in the game's local config. On success, parseResult serialises the response's data
 * array and stores the text in the GameItem's f_gameConfig JSON under the parent id. The item is
 * saved only when that text differs from the stored one.
 */
package com.tencent.gamehelper.netscene;

import android.text.TextUtils;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.storage.GameStorage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSubButtonsScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<String, Object>();
    private int gameId;

    public GameSubButtonsScene(int gameId, int parenId) {
        AccountMgr.PlatformAccountInfo accountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        this.gameId = gameId;

        // Account info is read once at construction, so the userId and token sent are the ones
        // current when the scene is built.
        params.put("userId", accountInfo.userId);
        params.put("token", accountInfo.token);
        params.put("gameId", this.gameId);
        params.put("parentId", parenId);
        params.put("category", 1);
    }

    @Override
    protected String getCmdPath() {
        return "/game/buttons";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int code, int subcode, String message, JSONObject jCustomRet) {
        if (code == 0 && subcode == 0){
            GameItem gameItem = GameStorage.getInstance().getItemByGameId(gameId);
            if (gameItem != null) {
                String value = null;
                try {
                    value = jCustomRet.getJSONArray("data").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The key is parentId read back from params, so parentId 5 stores the array text
                // under "5".
                String key = params.get("parentId").toString();
                JSONObject jsonObject;
                String oldValue = "";
                String gameConfig = gameItem.f_gameConfig;
                try {
                    jsonObject = new JSONObject(gameConfig);
                    oldValue = jsonObject.optString(key, "");
                } catch (Exception e) {
                    // If f_gameConfig cannot be parsed, a fresh empty object is used, and a later
                    // save then holds only this key.
                    jsonObject = new JSONObject();
                }
                // The write is skipped when the data text is null or empty, or equal to the stored
                // value.
                if (!TextUtils.isEmpty(value) && !oldValue.equals(value)) {
                    try {
                        jsonObject.put(key, value);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    gameItem.f_gameConfig = jsonObject.toString();
                    GameStorage.getInstance().addOrUpdate(gameItem);
                }
            }
        }
        return 0;
    }
}
