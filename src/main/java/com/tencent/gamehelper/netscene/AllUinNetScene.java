/*
 * Fetches the signed-in user's game accounts (uins) for every game and makes local storage match
 * that list. parseResult first upserts one Role per entry with a non-empty uin. It then deletes
 * local accounts of the listed games whose uin the server no longer reports, together with the
 * roles filed under that game and uin. Next it drops repeated accounts that share a uin within a
 * game, and finally marks exactly the listed games as selected. All state goes through the
 * RoleManager, RoleStorage, GameStorage and GameManager singletons, and the cleanup queries run
 * after the upsert.
 */
package com.tencent.gamehelper.netscene;

import android.text.TextUtils;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.GameManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.storage.RoleStorage;
import com.tencent.gamehelper.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllUinNetScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();

    /**
     * The user id and token are read once, when the scene is built, not when it is sent.
     */
    public AllUinNetScene() {
        AccountMgr.PlatformAccountInfo account = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", account.userId);
        params.put("token", account.token);
        params.put("apiVersion", 2);
    }

    @Override
    protected String getCmdPath() {
        return "/user/alluin";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int resultCode, int retCode, String msg, JSONObject responseJson) {
        // Any non-zero code or a missing body returns resultCode unchanged, and no storage is
        // touched.
        if (resultCode != 0 || retCode != 0 || responseJson == null) {
            return resultCode;
        }
        JSONArray roleJsonArray=responseJson.optJSONArray("data");
        List<Role> roleList = new ArrayList<>();
        // Holds every game id seen, even from entries whose uin is empty. Example: the only entry
        // for game 5 is {gameId:5, uin:""}, so 5 is added here but never to uinMap, and every
        // local account of game 5 is then queued for deletion.
        Set<Integer> existGameId = new HashSet<>();
        // Maps each game id to the set of uins the server reported for it; the deletion pass
        // checks against these sets.
        Map<Integer,Set<String>> uinMap = new HashMap<>();
        if (roleJsonArray != null && roleJsonArray.length() > 0) {
            for (int i = 0; i < roleJsonArray.length(); i++) {
                try {
                    JSONObject itemData = roleJsonArray.getJSONObject(i);
                    // optInt yields 0 when gameId is absent, so such entries are filed under game
                    // id 0.
                    int gameId = itemData.optInt("gameId");
                    String uin = itemData.optString("uin");
                    boolean isMainUin = itemData.optBoolean("isMainUin");
                    String roleIcon = itemData.optString("icon");
                    String nickName = itemData.optString("nickname");
                    existGameId.add(gameId);
                    if(TextUtils.isEmpty(uin)){
                        continue;
                    }
                    // An existing account is reused so that fields not set below keep their stored
                    // values; otherwise a fresh Role is filled in.
                    Role role = RoleManager.getInstance().getAccountByGameIdAndUin(gameId, uin);
                    if(role==null){
                        role = new Role();
                    }
                    role.f_uin = uin;
                    role.f_roleId = -1;
                    role.f_gameId = gameId;
                    role.f_gameName = GameManager.getInstance().getGameNameById(role.f_gameId);
                    role.f_main = isMainUin;
                    role.f_roleIcon = roleIcon;
                    // The account type is 1 when ViewUtils.isQqAccount accepts the uin, otherwise
                    // 2.
                    role.f_accountType = ViewUtils.isQqAccount(uin) ? 1 : 2;
                    role.f_roleName = nickName;
                    roleList.add(role);
                    if (uinMap.containsKey(gameId)) {
                        Set<String> uins = uinMap.get(gameId);
                        uins.add(uin);
                    } else {
                        Set<String> uins = new HashSet<>();
                        uins.add(uin);
                        uinMap.put(gameId, uins);
                    }
                }catch (Exception e){

                }
            }
            if (roleList.size() > 0) {
                RoleStorage.getInstance().addOrUpdateList(roleList);
            }
            List<Role> delRole = new ArrayList<>();
            // For each listed game, any local account whose uin is missing from that game's
            // reported set is collected for deletion.
            for (int gameid:existGameId){
                List<Role> accounts = RoleManager.getInstance().getAccountsByGameId(gameid);
                for (Role role : accounts) {
                    if(!uinMap.containsKey(gameid)){
                        delRole.add(role);
                    }else{
                        Set<String> existUinSet = uinMap.get(gameid);
                        if (!existUinSet.contains(role.f_uin)) {
                            delRole.add(role);
                        }
                    }
                }
            }
            if (delRole.size() > 0) {
                for (Role role : delRole) {
                    // Besides the account itself, every role stored under the same game id and uin
                    // is deleted first.
                    List<Role> roles = RoleManager.getInstance().getRoleByGameIdAndUin(role.f_gameId, role.f_uin);
                    if (roles != null && roles.size() > 0) {
                        RoleStorage.getInstance().delList(roles);
                    }
                }
                RoleStorage.getInstance().delList(delRole);
            }
            // Within a game the first account seen for a uin is kept and every later one with the
            // same uin is deleted. Example: accounts A(uin1), B(uin1), C(uin2) give mergeRoleList
            // = [B].
            List<Role> mergeRoleList = new ArrayList<>();
            for (int gameId : existGameId) {
                List<Role> gameRoleList = RoleManager.getInstance().getAccountsByGameId(gameId);
                Set<String> seenUins = new HashSet<>();
                for(Role role:gameRoleList){
                    if(seenUins.contains(role.f_uin)){
                        mergeRoleList.add(role);
                    }else{
                        seenUins.add(role.f_uin);
                    }
                }
            }
            if(mergeRoleList.size()>0){
                RoleStorage.getInstance().delList(mergeRoleList);
            }
            // Selection is rebuilt: every stored game is cleared, then only listed games are set;
            // listed ids with no stored GameItem are skipped.
            if (existGameId.size() > 0) {
                List<GameItem> gameItems = GameStorage.getInstance().getAllItem();
                Map<Integer, GameItem> gameItemMap = new HashMap<>();
                for (GameItem gameItem : gameItems) {
                    gameItem.f_isSelected = false;
                    gameItemMap.put(gameItem.f_gameId, gameItem);
                }
                for (int gameid : existGameId) {
                    GameItem gameItem = gameItemMap.get(gameid);
                    if (gameItem == null) {
                        continue;
                    }
                    gameItem.f_isSelected = true;
                }
                GameStorage.getInstance().addOrUpdateList(gameItems);
                // Runs after the selection has been written, so GameManager reloads from the
                // updated table.
                GameManager.getInstance().updateGames();
            }
        }
        // resultCode is 0 on this path, because non-zero codes returned earlier.
        return resultCode;
    }
}
