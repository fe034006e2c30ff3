/*
 * Subscribes or unsubscribes the current account to a set of games and mirrors the result in local
 * game storage. A constructor joins the ids, adds userId and token, and for some accounts adds an
 * skey from a refreshed local ticket; mode picks the command path. On success, mode 0 marks each
 * stored game selected, saves the list, refreshes GameManager and sends follow-up scenes per game,
 * while mode 2 marks them unselected and saves.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.GameManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.utils.LoginUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oicq.wlogin_sdk.request.Ticket;
import oicq.wlogin_sdk.tools.util;

import org.json.JSONObject;

public class GameSubscribeScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();
    /**
     * 0 means add and 2 means delete, and the one-argument constructor leaves 0. Any other value,
     * such as 1, keeps the "/user/addgames" path and makes parseResult change nothing.
     */
    private int mode = 0;
    /**
     * Kept so that parseResult updates the same ids that the request carried.
     */
    private ArrayList<Integer> gameIds;
    @Override
    protected String getCmdPath() {
        String path = "/user/addgames";
        switch (mode) {
            case 0:
                path = "/user/addgames";
                break;
            case 2:
                path = "/user/delgames";
                break;
        }
        return path;
    }

    public GameSubscribeScene(ArrayList<Integer> gameIds){
        // A null or empty list returns at once, leaving params empty and mode at 0.
        if (gameIds == null || gameIds.size() == 0) {
            return;
        }
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", info.userId);
        params.put("token", info.token);
        StringBuilder builder = new StringBuilder();
        // i counts the appended ids so that the separator goes only between them. Example: [3, 17,
        // 10001] becomes "3|17|10001".
        int i = 0;
        for (int gameId : gameIds) {
            if (i != 0) {
                builder.append("|");
            }
            builder.append(gameId + "");
            i++;
        }
        params.put("gameIds", builder.toString());
        // Tickets are refreshed and an skey is added only for login type 1 when the first id in
        // the list exceeds 10000; later ids are not checked. A missing ticket gives an empty skey,
        // and here the signature bytes are decoded with the platform default charset.
        if (info.loginType == 1 && gameIds.get(0) > 10000) {
            LoginUtil.refreshTickets(PushManager.getInstance().getContext(), 1085664);
            Ticket ticket = GlobalPreferences.getInstance().getLocalTicket(info.uin, 4096);
            String skey = ticket == null ? "" : new String(ticket._sig);
            params.put("skey", skey);
        }
        this.gameIds = gameIds;

    }
    public GameSubscribeScene(ArrayList<Integer> gameIds, int mode){
        if (gameIds == null || gameIds.size() == 0) {
            return;
        }
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", info.userId);
        params.put("token", info.token);
        StringBuilder builder = new StringBuilder();
        int i = 0;
        for (int gameId : gameIds) {
            if (i != 0) {
                builder.append("|");
            }
            builder.append(gameId + "");
            i++;
        }
        params.put("gameIds", builder.toString());
        // This follows the same skey rule as the one-argument form but adds mode 0, so a delete
        // request never carries skey; here the signature is converted with util.buf_to_string.
        if (info.loginType == 1 && mode == 0 && gameIds.get(0) > 10000) {
            LoginUtil.refreshTickets(PushManager.getInstance().getContext(), 1085664);
            Ticket ticket = GlobalPreferences.getInstance().getLocalTicket(info.uin, 4096);
            String skey = ticket == null ? "" : util.buf_to_string(ticket._sig);
            params.put("skey", skey);
        }
        this.mode = mode;
        this.gameIds = gameIds;

    }

    @Override
    protected Map<String, Object> getParams() {
        return this.params;
    }

    @Override
    protected int parseResult(int errType, int errCode, String errMsg, JSONObject jsonObject) {
        // Neither storage nor GameManager is touched unless both result codes are 0.
        if (errType == 0 && errCode == 0) {
            if (mode == 0) {
                List<GameItem> gameItemList = new ArrayList<>();
                for(int gameId: gameIds) {
                    GameItem gameItem = GameStorage.getInstance().getItemByGameId(gameId);
                    if (gameItem != null) {
                        gameItem.f_isSelected = true;
                        gameItemList.add(gameItem);
                    }
                }
                //更新数据库数据
                GameStorage.getInstance().updateList(gameItemList);
                // GameManager.updateGames runs only after updateList has written the new selected
                // flags.
                GameManager.getInstance().updateGames();
                // This second pass reads each item from storage again after the update, and an id
                // with no stored item still gets a GameUinSyncScene. A game with f_chat gets a
                // ChatRolesScene, otherwise one with f_role gets a RoleRefreshEvent, never both.
                for(int gameId: gameIds) {
                    GameUinSyncScene uinScene = new GameUinSyncScene(gameId);
                    SceneCenter.getInstance().send(uinScene);
                    GameItem item = GameStorage.getInstance().getItemByGameId(gameId);
                    if (item != null && item.f_chat) {
                        ChatRolesScene scene = new ChatRolesScene(item.f_gameId, true, true);
                        SceneCenter.getInstance().send(scene);
                    } else if (item != null && item.f_role) {
                        RoleRefreshEvent event = new RoleRefreshEvent(item.f_gameId, item.f_gameName);
                        SceneCenter.getInstance().send(event);
                    }
                }
            } else if (mode == 2) {
                List<GameItem> gameItemList = new ArrayList<>();
                for(int gameId: gameIds) {
                    GameItem gameItem = GameStorage.getInstance().getItemByGameId(gameId);
                    // As in the add path, ids with no stored item are skipped.
                    if (gameItem != null) {
                        gameItem.f_isSelected = false;
                        gameItemList.add(gameItem);
                    }
                }
                //更新数据库数据
                GameStorage.getInstance().updateList(gameItemList);
                // Deleting sends no follow-up scenes; only the selected flags, storage and
                // GameManager are updated.
                GameManager.getInstance().updateGames();
            }
        }
        return 0;
    }
}
