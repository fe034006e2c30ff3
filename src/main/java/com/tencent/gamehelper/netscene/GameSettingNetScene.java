/*
 * Requests the game settings for the signed-in user and applies them to local preferences and
 * tables. getParams builds a new request on each call from the current account, the last login
 * time and, when useMd5 is set, the md5 saved by an earlier response. parseResult stores the
 * selected game id and three feature flags. When the server sets keep to 1 it only preloads menu
 * icons. Otherwise it stores the new md5 and many limits, rebuilds the game table, cascades
 * deletion for games the server dropped, marks the user's games as selected and sends role or
 * chat-role scenes for games not yet set up.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.common.log.TLog;
import com.tencent.gamehelper.global.GlobalConfig;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.GameManager;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.manager.UserConfigManager;
import com.tencent.gamehelper.model.ChatItemStyle;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.GameRoleShip;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.GameRoleShipStorage;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.storage.RoleFriendShipStorage;
import com.tencent.gamehelper.storage.RoleStorage;
import com.tencent.gamehelper.utils.ImageCacheHelper;
import com.tencent.gamehelper.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameSettingNetScene extends BaseNetScene {
    /**
     * When true, the request carries the md5 saved from the last full response under the same
     * preference key that parseResult writes.
     */
    private boolean useMd5 = false;

    public GameSettingNetScene(boolean useMd5) {
        this.useMd5 = useMd5;
    }

    @Override
    protected String getCmdPath() {
        return "/game/setting";
    }

    @Override
    protected Map<String, Object> getParams() {
        // A new map is built on every call, so the token and preferences are read when the request
        // is made, not when the scene was constructed.
        Map<String, Object> map = new HashMap<>();
        AccountMgr.PlatformAccountInfo account = AccountMgr.getInstance().getPlatformAccountInfo();
        map.put("userId", account.userId);
        map.put("token", account.token);
        map.put("apiVersion", 2);
        if (useMd5) {
            // The key is "SCENE_MD5_" plus the command path, i.e. "SCENE_MD5_/game/setting", the
            // same key written in the full-update branch below.
            String md5 = GlobalPreferences.getInstance().getString("SCENE_MD5_" + getCmdPath());
            map.put("md5", md5);
        }
        //登录时间
        map.put("lastLoginTime",GlobalPreferences.getInstance().getLong("KEY_OLD_LAST_LOGIN_TIME"));
        // HashMap.put replaces the apiVersion 2 written above, so the request carries 4.
        map.put("apiVersion",4);
        return map;
    }

    @Override
    public int parseResult(final int resultCode, final int retCode, String msg, final JSONObject responseJson) {
        // Any non-zero code or a missing body returns resultCode and changes nothing.
        if(resultCode != 0 || retCode != 0 || (responseJson == null)) {
            return resultCode;
        }
        JSONObject dataValue = responseJson.optJSONObject("data");
        // A body without data reports 0 with nothing applied.
        if (dataValue == null) {
            return 0;
        }
        // A missing keep gives 0, which takes the full-update branch.
        int needInit = dataValue.optInt("keep");
        int gameId = dataValue.optInt("currentGameId");
        // A non-zero GlobalConfig.gameId always wins. Otherwise the server's id is stored only
        // when it is positive and no game is stored yet. Example: stored 0 and server 7 gives 7;
        // stored 3 stays 3.
        if (GlobalConfig.gameId == 0) {
            if (gameId > 0 && UserConfigManager.getInstance().getInt("key_current_selected_game_id") <= 0) {
                UserConfigManager.getInstance().putInt("key_current_selected_game_id", gameId);
            }
        } else {
            UserConfigManager.getInstance().putInt("key_current_selected_game_id", GlobalConfig.gameId);
        }

        //是否需要二级分类
        GlobalPreferences.getInstance().putBoolean("KEY_NEEDCATEGORY2", dataValue.optBoolean("needCategory2", true));
        GlobalPreferences.getInstance().putBoolean("KEY_NEEDCATEGORY6", dataValue.optBoolean("needCategory6", true));
        GlobalPreferences.getInstance().putBoolean("KEY_NEEDUPDATE", dataValue.optBoolean("needUpdate", true));

        // With keep equal to 1 only icon preloading runs; md5, limits and the game table are left
        // as they were.
        if (needInit == 1) {
            List<GameItem> gameItemsList = GameManager.getInstance().getSelectedGameList();
            if(gameItemsList!=null){
                for(GameItem gameItem:gameItemsList){
                    JSONArray menuArray = null;
                    try {
                        // A null or malformed stored menu config throws here, and that game's
                        // icons are skipped by the catch.
                        menuArray = new JSONArray(gameItem.f_menuConfig);
                        for (int i = 0; i < menuArray.length(); i++) {
                            JSONObject iconObj = menuArray.getJSONObject(i);
                            String iconUrl = iconObj.optString("icon", "");
                            String icon2Url = iconObj.optString("icon2", "");
                            ImageCacheHelper.getInstance().preloadImage(iconUrl);
                            ImageCacheHelper.getInstance().preloadImage(icon2Url);
                        }
                    }catch (Exception e){

                    }
                }
            }
        } else {
            // 保存md5值
            String md5 = dataValue.optString("md5");
            // optString yields "" when md5 is absent, and that empty value replaces the saved one.
            GlobalPreferences.getInstance().putString("SCENE_MD5_" + getCmdPath(), md5);
            JSONObject chatStyle = dataValue.optJSONObject("chatStyle");
            if (chatStyle != null) {
                ChatItemStyle.get().save(chatStyle);
            }
            // Stored as the server value plus one: the default 5 becomes 6. Zero or a negative
            // value keeps the earlier setting.
            int maxUIN = dataValue.optInt("maxUinCount", 5);
            if (maxUIN > 0) {
                GlobalPreferences.getInstance().putInt("max_small_uin_num", maxUIN + 1);
            }
            int maxCharRole = dataValue.optInt("maxChatRoleCount", 4);
            if (maxCharRole > 0) {
                GlobalPreferences.getInstance().putInt("MAX_CHAT_ROLE_NUM", maxCharRole);
            }

            // The server value is multiplied by 1000 before storing, so the default 30 becomes
            // 30000; a non-positive product keeps the old value.
            long heartbeatInterval = dataValue.optLong("heartbeatInterval", 30);
            heartbeatInterval = heartbeatInterval * 1000;
            if (heartbeatInterval > 0) {
                GlobalPreferences.getInstance().putLong("HEARTBEAT_INTERVAL", heartbeatInterval);
            }
            long delayCloseTcp = dataValue.optLong("delayCloseTcp", 150);
            // The default 150 times 1000 gives 150000, the 2.5 min noted below.
            delayCloseTcp = delayCloseTcp * 1000;
            if (delayCloseTcp > 0) {
                GlobalPreferences.getInstance().putLong("DELAYCLOSETCP", delayCloseTcp); // 默认
                // 2.5
                // min
            }

            // Same scaling as above: the default 30 is stored as 30000.
            long friendInterval = dataValue.optLong("friendInterval", 30);
            friendInterval = friendInterval * 1000;
            if (friendInterval > 0) {
                GlobalPreferences.getInstance().putLong("FRIENDINTERVAL", friendInterval);
            }
            // This flag and maxGroupMember are stored unconditionally, as 0 when absent.
            int wifiAutoupdate = dataValue.optInt("wifiAutoUpdate");
            GlobalPreferences.getInstance().putInt("WIFI_AUTO_UPDATE", wifiAutoupdate);
            int groupNum = dataValue.optInt("maxGroupMember");
            GlobalPreferences.getInstance().putInt("INVOKE_GROUP_MAX_MEMBERS", groupNum);
            // Defaults to 100 when absent.
            int maxAppFriend = dataValue.optInt("maxAppFriend",100);
            GlobalPreferences.getInstance().putInt("MAX_APPFRIEND_NUM", maxAppFriend);
            JSONArray momentWord = dataValue.optJSONArray("momentWordLimit");
            // Needs at least two entries: index 0 is the minimum and index 1 the maximum.
            if (momentWord != null && momentWord.length() > 1) {
                int min = momentWord.optInt(0);
                int max = momentWord.optInt(1);
                GlobalPreferences.getInstance().putInt("MIN_MOMENT_WORD_NUM", min);
                GlobalPreferences.getInstance().putInt("MAX_MOMENT_WORD_NUM", max);
            }
            JSONArray cookieDomain = dataValue.optJSONArray("cookieDomain");
            // The array is stored as JSON text; a missing or empty array stores "", replacing any
            // earlier list.
            if (cookieDomain != null && cookieDomain.length() > 0) {
                GlobalPreferences.getInstance().putString("COOKIEDOMAIN_ARRAY", cookieDomain.toString());
            } else {
                GlobalPreferences.getInstance().putString("COOKIEDOMAIN_ARRAY", "");
            }

            JSONArray momentCommentWord = dataValue.optJSONArray("commentWordLimit");
            if (momentCommentWord != null && momentCommentWord.length() > 1) {
                int min = momentCommentWord.optInt(0);
                int max = momentCommentWord.optInt(1);
                GlobalPreferences.getInstance().putInt("MOMENT_COMMENT_MIN_LIMIT_LENGTH", min);
                GlobalPreferences.getInstance().putInt("MOMENT_COMMENT_MAX_LIMIT_LENGTH", max);
            }
            JSONArray vidDurLimit = dataValue.optJSONArray("vidDurLimit");
            // The guard asks for two entries but index 2 is read too; with exactly two, optInt(2)
            // gives 0, which is stored as the size limit.
            if (vidDurLimit != null && vidDurLimit.length() > 1) {
                int shortTimeLimit = vidDurLimit.optInt(0);
                int limitTime = vidDurLimit.optInt(1);
                int limitVideoSize = vidDurLimit.optInt(2);
                GlobalPreferences.getInstance().putInt("MOMENT_VIDEO_SHORT_DURATION", shortTimeLimit);
                GlobalPreferences.getInstance().putInt("MOMENT_VIDEO_LIMIT_DURATION", limitTime);
                GlobalPreferences.getInstance().putInt("MOMENT_VIDEO_LIMIT_SIZE", limitVideoSize);
                TLog.d("AAA","shortTime="+shortTimeLimit+" limitTime="+limitTime);
            }
            // Defaults to 1 when absent.
            int sngApmFlag = dataValue.optInt("useSNGAPM", 1);
            GlobalPreferences.getInstance().putInt("USE_SNGAPM", sngApmFlag);
            //先更新本地游戏表
            JSONArray games = dataValue.optJSONArray("games");
            // The game table is rebuilt only when games is a non-empty array; otherwise stored
            // games stay untouched.
            if (games != null && games.length() > 0) {
                List<GameItem> gameItemsList = new ArrayList<>();
                for (int i = 0; i < games.length(); i++) {
                    try {
                        JSONObject itemObj = games.getJSONObject(i);
                        // getInt throws when id is missing, so the outer catch skips that whole
                        // entry.
                        GameItem item = GameStorage.getInstance().getItemByGameId(itemObj.getInt("id"));
                        if (item == null) {
                            item = new GameItem();
                        }
                        String menuInfo = itemObj.optString("menuInfo", "[]");
                        JSONArray menuArray = null;
                        try {
                            menuArray = new JSONArray(menuInfo);
                            for (int j = 0; j < menuArray.length(); j++) {
                                JSONObject iconObj = menuArray.getJSONObject(j);
                                String iconUrl = iconObj.optString("icon", "");
                                String icon2Url = iconObj.optString("icon2", "");
                                ImageCacheHelper.getInstance().preloadImage(iconUrl);
                                ImageCacheHelper.getInstance().preloadImage(icon2Url);
                                int type = iconObj.optInt("type", 0);
                                if (type == 10010) { //此类按钮的 buttonId 置为 0
                                    iconObj.put("buttonId", 0);
                                }
                            }
                            // Serialising again keeps the buttonId rewrites made above in the
                            // stored menu config.
                            menuInfo = menuArray.toString();
                        } catch (Exception e) {
                            // On a parse error the menu becomes "[]" and menuArray is null, so the
                            // config pruning below is skipped.
                            menuArray = null;
                            menuInfo = "[]";
                        }
                        // The style config comes from the stored item; malformed JSON leaves
                        // gameConfigJ null, which also skips pruning.
                        final String gameConfig = item.f_gameConfig;    //一些游戏样式的配置
                        JSONObject gameConfigJ = null;
                        if (gameConfig != null) {
                            try {
                                gameConfigJ = new JSONObject(gameConfig);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        boolean menuShow = itemObj.optBoolean("menu"); //这次是否显示menu样式
                        //在这里对gameConfig 进行修剪，把 menu 里面没有的button直接删除
                        if (menuShow && gameConfigJ != null) { //前提是要展示menu样式
                            if (menuArray!=null && menuArray.length() > 0) {
                                boolean needSave = false;
                                // Collects the buttonId of each menu entry; entries without one
                                // are logged and skipped. getString returns numbers as text, so a
                                // buttonId of 0 becomes "0".
                                List<String> idList = new ArrayList<>();
                                for (int j = 0; j < menuArray.length(); j++) {
                                    try {
                                        JSONObject json = menuArray.getJSONObject(j);
                                        String id = json.getString("buttonId");
                                        idList.add(id);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }

                                }
                                // Keys are copied into a list first so that remove does not run
                                // while the key iterator is still in use.
                                List<String> holdKeyList = new ArrayList<>();
                                Iterator<String> keys = gameConfigJ.keys();
                                while (keys.hasNext()){
                                    holdKeyList.add(keys.next());
                                }
                                for(String s:holdKeyList){
                                    // Example: config keys {"a","b"} and menu ids ["a"] remove "b"
                                    // and set needSave, so the trimmed config is written back.
                                    if(!idList.contains(s)){
                                        gameConfigJ.remove(s);
                                        needSave = true; //有修改 就需要写入本地数据库
                                    }
                                }
                                if (needSave) {
                                    item.f_gameConfig = gameConfigJ.toString();
                                }
                            }

                        }
                        item.f_gameName = itemObj.optString("name", ""); //游戏名称
                        item.f_gameLogo = itemObj.optString("icon", ""); //logo
                        item.f_bigGameLogo = itemObj.optString("icon3", ""); // 大logo
                        item.f_gameId = itemObj.optInt("id"); //游戏id
                        item.f_chat = itemObj.optBoolean("chat");
                        item.f_role = itemObj.optBoolean("role"); //是否显示角色绑定或者小号绑定
                        item.f_menu = menuShow; // 显示menu
                        item.f_menuConfig = menuInfo; //menu配置
                        item.f_slideConfig = itemObj.optString("sideInfo", ""); //侧滑配置信息
                        item.f_friendMenuConfig = itemObj.optString("friendMenu", "");
                        item.f_background = itemObj.optString("background");
                        // The position in the server array becomes the game's sort order.
                        item.f_order = i;
                        item.f_param = itemObj.optString("param", ""); //额外有一些配置可以放在这里
                        item.f_chatText = itemObj.optString("chatText", "");
                        item.f_parentContactOrder = itemObj.optString("chatMenu", "");
                        item.f_shortDesc = itemObj.optString("shortDesc", "");
                        item.initGameType();
                        // Items whose type resolves to -1 are neither saved nor counted as server
                        // games, so a stored game of that kind lands in needRemoveGameList below.
                        if (item.f_gameType != -1) {
                            gameItemsList.add(item);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                List<GameItem> localGameList = GameStorage.getInstance().getAllItem();
                List<GameItem> needRemoveGameList= new ArrayList<>();
                // Removal is worked out only when both the stored list and the kept server list
                // are non-empty; if every server entry was dropped, nothing is removed.
                if(localGameList!=null && localGameList.size()>0 && gameItemsList!=null && gameItemsList.size()>0){
                    Set<Integer> serverGameIds = new HashSet<>();
                    for(GameItem gameItem:gameItemsList){
                        serverGameIds.add(gameItem.f_gameId);
                    }
                    for(GameItem gameItem:localGameList){
                        if(!serverGameIds.contains(gameItem.f_gameId)){
                            needRemoveGameList.add(gameItem);
                        }
                    }
                }
                //从表里面把已经删除的游戏直接删除
                GameStorage.getInstance().addOrUpdateList(gameItemsList);
                // The upsert above runs first; the cascade below then removes everything tied to
                // each dropped game.
                if(needRemoveGameList.size()>0){
                    for(GameItem gameItem:needRemoveGameList){
                        List<Role> roleList = RoleManager.getInstance().getAccountsByGameId(gameItem.f_gameId);
                        if (roleList != null && roleList.size() > 0) {
                            for (Role role : roleList) {
                                // For each account, every role under the same game and uin loses
                                // its contacts and its friendships (looked up by role id) before
                                // the roles themselves are deleted.
                                List<Role> delRoleList = RoleManager.getInstance().getRoleByGameIdAndUin(gameItem.f_gameId, role.f_uin);
                                if (delRoleList != null && delRoleList.size() > 0) {
                                    for(Role delRole:delRoleList){
                                        List<Contact> gameList = ContactManager.getInstance().getContactByRole(delRole);
                                        if (gameList != null && gameList.size() > 0) {
                                            ContactStorage.getInstance().delList(gameList, false);
                                        }
                                        List<RoleFriendShip> roleFriendShipList = RoleFriendShipManager.getInstance().getShipByRole(delRole.f_roleId);
                                        if(roleFriendShipList!=null&&roleFriendShipList.size()>0){
                                            RoleFriendShipStorage.getInstance().delList(roleFriendShipList);
                                        }
                                    }
                                    RoleStorage.getInstance().delList(delRoleList, false);
                                }
                            }
                            // The accounts go next, then the game's remaining contacts and
                            // game-role links, and the dropped games go last.
                            RoleStorage.getInstance().delList(roleList, false);
                        }
                        List<Contact> gameList = ContactManager.getInstance().getAllContact(gameItem.f_gameId);
                        if (gameList != null && gameList.size() > 0) {
                            ContactStorage.getInstance().delList(gameList, false);
                        }
                        List<GameRoleShip> gameRoleShipList = GameRoleShipStorage.getInstance().getShipByGameId(gameItem.f_gameId);
                        if (gameRoleShipList != null && gameRoleShipList.size() > 0) {
                            GameRoleShipStorage.getInstance().delList(gameRoleShipList);
                        }
                    }
                    GameStorage.getInstance().delList(needRemoveGameList);
                }
            }
            // Read in the stored order before the selection is updated; it is used later to find
            // lastGameId and to send the per-game scenes.
            List<GameItem> myGameItems = GameManager.getInstance().getAllGameByOrder();
            JSONArray userGames = dataValue.optJSONArray("myGameIds");
            Set<Integer> myGameIds = new HashSet<>();
            if (userGames != null) {
                for (int i = 0; i < userGames.length(); i++) {
                    int gid = userGames.optInt(i);
                    // Non-positive ids are ignored.
                    if (gid <= 0) {
                        continue;
                    }
                    myGameIds.add(gid);
                }
            }
            // An empty set leaves the stored selection as it is.
            if (myGameIds.size() > 0) {
                List<GameItem> gameItems = GameStorage.getInstance().getAllItem();
                Map<Integer, GameItem> gameItemMap = new HashMap<>();
                for (GameItem gameItem : gameItems) {
                    gameItem.f_isSelected = false;
                    gameItemMap.put(gameItem.f_gameId, gameItem);
                }
                for (int gameid : myGameIds) {
                    GameItem gameItem = gameItemMap.get(gameid);
                    if (gameItem == null) {
                       continue;
                    }
                    gameItem.f_isSelected = true;
                }
                GameStorage.getInstance().addOrUpdateList(gameItems);
            }
            // Runs whether or not the selection changed.
            GameManager.getInstance().updateGames();
            //按排序取最后一个已选游戏的id
            int lastGameId = 0;
            if (myGameItems != null) {
                for (GameItem gameItem : myGameItems) {
                    // Example: stored order [3, 7, 9] and myGameIds {3, 9} give lastGameId 9.
                    if (myGameIds.contains(gameItem.f_gameId)) {
                        lastGameId = gameItem.f_gameId;
                    }
                }
            }
            if (myGameItems != null) {
                for (GameItem gameItem : myGameItems) {
                    if (!myGameIds.contains(gameItem.f_gameId)) {
                        continue;
                    }
                    // The flag is kept per user and game; a stored 0 counts as not yet
                    // initialised, and only those games get a scene.
                    boolean init = GlobalPreferences.getInstance().getInt("KEY_HAS_CHATROLE_" + ViewUtils.getCurrentUserId() + "_" + gameItem.f_gameId) == 0 ? false : true;
                    if (!init) {
                        if (gameItem.f_chat) { //这个游戏有聊天群
                            // Game 10012 also gets a role refresh event before its chat roles
                            // scene.
                            if (gameItem.f_gameId == 10012) {
                                RoleRefreshEvent event = new RoleRefreshEvent(gameItem.f_gameId, gameItem.f_gameName);
                                SceneCenter.getInstance().send(event);
                            }
                            // The second argument is true only for the game matching lastGameId.
                            ChatRolesScene scene = new ChatRolesScene(gameItem.f_gameId, gameItem.f_gameId == lastGameId, true);
                            SceneCenter.getInstance().send(scene);
                        } else if (gameItem.f_role) { //这个游戏有角色绑定
                            RoleRefreshEvent event = new RoleRefreshEvent(gameItem.f_gameId, gameItem.f_gameName);
                            SceneCenter.getInstance().send(event);
                        }
                    }
                }
            }
        }
        // Returns 0 after either branch; only the early returns pass resultCode back.
        return 0;
    }
}
