/*
 * Turns a role payload, a JSON object whose "data" member holds role fields, into a web page
 * opened through LoginUtil.openWebView with a DownloadConfig that carries the role id. Template
 * paths parse the fields into a Role with parseRole, take the game from AccountMgr's current game
 * or from GameManager by id, and expand the URL through WebViewHelper, using the uin-based builder
 * for f_gameType 0 and the openId builder for 1. Direct paths pass a given URL on unchanged with
 * directUrl set. The sending methods return void, and several catch exceptions and only print or
 * drop them, so callers get no signal of failure.
 */
package com.tencent.gamehelper.utils;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.GameManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.webview.DownloadConfig;
import com.tencent.gamehelper.webview.WebViewHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 角色卡片信息构造、处理工具类
 */
public class RoleCardUtils {

    /**
     * 构造动态url，并调起webView打开
     */
    public static void sendRole(JSONObject data, String typeOfUser) {
        // Passing -1 makes sendRoleForGame use the account's current game instead of a lookup by
        // id.
        sendRoleForGame(data, typeOfUser, -1);
    }

    /**
     * 构造指定游戏的动态url，并调起webView打开
     */
    public static void sendRoleForGame(JSONObject data, String typeOfUser, int gameId) {
        GameItem gameItem;
        // Ids of zero or below select the current game. A positive id that GameManager does not
        // know gives null, and the page is then still opened with an empty URL and gameId 0.
        if (gameId <= 0) {
            gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        } else {
            gameItem = GameManager.getInstance().getGameItemById(gameId);
        }
        try {
            // optJSONObject yields null when "data" is absent; the next line then throws, and the
            // empty catch below ends the call with nothing opened.
            JSONObject jsonObject = data.optJSONObject("data");
            String originalRoleId, roleUrl, jobName;
            roleUrl = jsonObject.optString("roleUrl");
            // roleCardUrl is read only when roleUrl is absent or empty.
            if (TextUtils.isEmpty(roleUrl)) {
                roleUrl = jsonObject.optString("roleCardUrl");
            }
            jobName = typeOfUser;
            // A non-empty typeOfUser wins over the payload's jobName, and the chosen value becomes
            // the Role's f_roleJob.
            if (TextUtils.isEmpty(jobName)) {
                jobName = jsonObject.optString("jobName");
            }
            originalRoleId = jsonObject.optString("roleId");
            // Both the role id string and a URL template are required before any account or game
            // state is read for the URL.
            if (TextUtils.isEmpty(originalRoleId) || TextUtils.isEmpty(roleUrl)) {
                return;
            }

            Role roleInfo = parseRole(jsonObject, jobName);

            if (roleInfo == null) {
                return;
            }
            AccountMgr.PlatformAccountInfo platformAccountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
            // Stays empty when there is no platform account or it has no uin, and the empty value
            // is still handed to the builder.
            String uin = "";
            if(platformAccountInfo != null && platformAccountInfo.uin != null){
                uin = platformAccountInfo.uin;
            }
            String fullUrl = "";
            if (gameItem != null) {
                // Type 0 builds from the platform uin plus the card role's uin. Type 1 builds from
                // the viewer's current role uin and openId plus the card role's openId. Any other
                // type leaves the URL empty.
                if(gameItem.f_gameType == 0){
                    fullUrl = buildGameUrl(gameItem, roleUrl, uin, roleInfo.f_uin + "", roleInfo);
                }else if(gameItem.f_gameType == 1){
                    Role currentRole = AccountMgr.getInstance().getCurrentRole();
                    String userId = "";
                    String userOpenId = "";
                    // With no current role, the viewer's uin and openId are passed as empty
                    // strings.
                    if(currentRole != null){
                        userId = currentRole.f_uin;
                        userOpenId = currentRole.f_openId;
                    }
                    String roleOpenId = roleInfo.f_openId;
                    fullUrl = buildGameUrlWithOpenId(gameItem, roleUrl, userId, userOpenId, roleOpenId, roleInfo);
                }
            }

            DownloadConfig downloadConfig = new DownloadConfig();
            downloadConfig.context = PushManager.getInstance().getContext();
            downloadConfig.url = fullUrl;
            // gameId falls back to 0 when no game was resolved.
            downloadConfig.gameId = gameItem == null ? 0 : gameItem.f_gameId;
            downloadConfig.attachRole = true;
            // The raw string from the payload is attached, not the parsed Role.f_roleId.
            downloadConfig.roleId = originalRoleId;

            LoginUtil.openWebView(downloadConfig);

        } catch (Exception e) {
            //do nothing.
        }

    }

    /**
     * 替换角色url和角色id后，构造动态url并调起webView打开
     */
    public static void sendRoleWithUrl(String data, String url, long originalRoleId) {
        // A null string is ignored. Text that is not JSON makes the constructor throw
        // JSONException, which is printed.
        if (data == null) {
            return;
        }

        try {
            JSONObject rootObj = new JSONObject(data);
            JSONObject jsonObject = rootObj.optJSONObject("data");
            if (jsonObject == null) {
                return;
            }
            // Overwrites both fields in the nested data object, so the caller's URL and id replace
            // whatever the payload carried. sendRoleForGame later reads the long id back as text
            // through optString.
            jsonObject.put("roleUrl", url);
            jsonObject.put("roleId", originalRoleId);
            rootObj.put("data", jsonObject);
            // The empty type means the payload's own jobName is used, and sendRole resolves the
            // current game.
            sendRole(rootObj, "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * 向指定游戏角色跳转
     */
    public static void sendUrlForGame(int gameId,String url,long originalRoleId) {
        // Nothing is opened for an empty URL.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Context context = PushManager.getInstance().getContext();
        GameItem gameItem;
        if (gameId <= 0) {
            gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        }else{
            gameItem = GameManager.getInstance().getGameItemById(gameId);
        }
        // Unlike sendRoleForGame, an unresolved game opens nothing here.
        if (gameItem != null) {
            DownloadConfig d = new DownloadConfig();
            d.context = context;
            d.url = url;
            d.title = "";
            d.gameId = gameItem.f_gameId;
            d.attachRole = true;
            // Concatenation turns the long into its decimal text, so 12345 becomes "12345".
            // directUrl is set only on the paths in this class that pass a URL without
            // WebViewHelper expansion.
            d.roleId = originalRoleId + "";
            d.directUrl = true;
            LoginUtil.openWebView(d);
        }
    }

    /**
     * 向当前游戏角色跳转
     */
    public static void sendUrlWithRoleId(String url,long originalRoleId) {
       // Uses -1 so that sendUrlForGame resolves the current game.
       sendUrlForGame(-1,url,originalRoleId);
    }

    /**
     * 发送角色信息
     */
    public static void sendRoleFromData(JSONObject json ,String urlTemplate){
        JSONObject jsonObject = json.optJSONObject("data");
        // Checked here because this method has no try block around its field reads.
        if(jsonObject == null){
            return;
        }
        String originalRoleId = jsonObject.optString("roleId");
        String jobName = jsonObject.optString("jobName");
        // The url template is handed to the url builders, so it is required. roleId is
        // not checked.
        if (TextUtils.isEmpty(urlTemplate)) {
            return;
        }

        Role roleInfo = parseRole(jsonObject, jobName);

        if (roleInfo == null) {
            return;
        }
        // Always the current game; this method has no game id parameter.
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        String uin = "";
        AccountMgr.PlatformAccountInfo platformAccountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        String fullUrl = "";
        if(platformAccountInfo != null && platformAccountInfo.uin != null){
            uin = platformAccountInfo.uin;
        }
        if(gameItem != null){
            if(gameItem.f_gameType == 0){
                fullUrl = buildGameUrl(gameItem, urlTemplate, uin, roleInfo.f_uin + "", roleInfo);
            }else if(gameItem.f_gameType == 1){
                Role currentRole = AccountMgr.getInstance().getCurrentRole();
                String userId = "";
                String userOpenId = "";
                if(currentRole != null){
                    userId = currentRole.f_uin;
                    userOpenId = currentRole.f_openId;
                }
                String roleOpenId = roleInfo.f_openId;
                fullUrl = buildGameUrlWithOpenId(gameItem, urlTemplate, userId, userOpenId, roleOpenId, roleInfo);
            }
        }
        DownloadConfig downloadConfig = new DownloadConfig();
        downloadConfig.context = PushManager.getInstance().getContext();
        downloadConfig.url = fullUrl;
        downloadConfig.gameId = gameItem == null ? 0 : gameItem.f_gameId;
        downloadConfig.attachRole = true;
        // An empty or absent roleId in the payload yields an empty id in the config.
        downloadConfig.roleId = originalRoleId + "";
        LoginUtil.openWebView(downloadConfig);
    }

    /**
     * 根据url的key值发送角色信息
     */
    public static void sendRoleByKey(JSONObject jsonObject, String typeOfUser, String urlType) {
        // Delegates with an empty second key, so only urlType1 is consulted unless data holds an
        // entry under the empty name.
        sendRoleByKeys(jsonObject,typeOfUser,urlType,"");
    }

    /**
     * 根据url的key值发送角色信息，先取urlType1，没有再取urlType2
     */
    public static void sendRoleByKeys(JSONObject jsonObject, String typeOfUser, String urlType1,String urlType2) {
        JSONObject data = jsonObject.optJSONObject("data");
        if (data == null) {
            return;
        }
        String gameUrl = "";
        // has() tests presence, not content. With keys a and b and data {"a":"","b":"x"}, gameUrl
        // is taken empty from a, b is never read, and the method returns at the empty check below.
        if (data.has(urlType1)) {
            gameUrl = data.optString(urlType1);
        }else if(data.has(urlType2)){
            gameUrl = data.optString(urlType2);
        }
        if (TextUtils.isEmpty(gameUrl)) {
            return;
        }
        String originalRoleId = data.optString("roleId");
        String jobName = data.optString("jobName");
        // Unlike sendRoleFromData, an empty role id stops the call here.
        if (TextUtils.isEmpty(originalRoleId)) {
            return;
        }
        Role roleInfo = parseRole(data, jobName);

        if (roleInfo == null) {
            return;
        }
        // The URL is expanded for the current game only; the builder is chosen by that game's type
        // as in sendRoleForGame.
        GameItem gameItem =
                AccountMgr.getInstance().getCurrentGameInfo();
        String uin = "";
        AccountMgr.PlatformAccountInfo platformAccountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        String url = "";
        if(platformAccountInfo != null && platformAccountInfo.uin != null){
            uin = platformAccountInfo.uin;
        }
        if(gameItem != null){
            if(gameItem.f_gameType == 0){
                url = buildGameUrl(gameItem, gameUrl, uin, roleInfo.f_uin + "", roleInfo);
            }else if(gameItem.f_gameType == 1){
                Role currentRole = AccountMgr.getInstance().getCurrentRole();
                String userId = "";
                String userOpenId = "";
                if(currentRole != null){
                    userId = currentRole.f_uin;
                    userOpenId = currentRole.f_openId;
                }
                String roleOpenId = roleInfo.f_openId;
                url = buildGameUrlWithOpenId(gameItem, gameUrl, userId, userOpenId, roleOpenId, roleInfo);
            }
        }
        DownloadConfig downloadConfig = new DownloadConfig();
        downloadConfig.context = PushManager.getInstance().getContext();
        downloadConfig.url = url;
        downloadConfig.gameId = gameItem == null ? 0 : gameItem.f_gameId;
        downloadConfig.attachRole = true;
        downloadConfig.roleId = originalRoleId + "";
        LoginUtil.openWebView(downloadConfig);
    }

    /**
     * 以角色数据中的roleUrl发送指定游戏的角色卡片
     */
    public static void sendRoleUrlForGame(int gameId, JSONObject jsonObject){
        try {
            // getJSONObject throws when data is missing or not an object; the catch prints the
            // exception and nothing is opened.
            JSONObject data = jsonObject.getJSONObject("data");
            String url = data.optString("roleUrl");
            String originalRoleId = data.optString("roleId");
            if (!TextUtils.isEmpty(originalRoleId) && !TextUtils.isEmpty(url)) {
                // The id is looked up as given, with no fallback to the current game for ids of
                // zero or below.
                GameItem gameItem = GameManager.getInstance().getGameItemById(gameId);
                if (gameItem != null) {
                    DownloadConfig d = new DownloadConfig();
                    d.context = PushManager.getInstance().getContext();
                    d.url = url;
                    d.title = "";
                    d.gameId = gameItem.f_gameId;
                    // openRoleUrl is set only on this path.
                    d.openRoleUrl = true;
                    d.attachRole = true;
                    d.roleId = originalRoleId;
                    d.directUrl = true;

                    LoginUtil.openWebView(d);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *根据url中key值发送角色卡片
     */
    public static void sendGameRoleByKey(int gameId,JSONObject jsonObject,String urlType){
        // Delegates with an empty fallback key, as sendRoleByKey does.
        sendGameRoleByKeys(gameId,jsonObject,urlType,"");
    }

    /**
     *根据url中key值发送角色卡片，先取urlType1，没有再取urlType2
     */
    public static void sendGameRoleByKeys(int gameId,JSONObject jsonObject,String urlType1,String urlType2){
        try {
            JSONObject data = jsonObject.getJSONObject("data");
            String url = "";
            // Same presence rule as sendRoleByKeys: an empty value under urlType1 hides urlType2.
            if(data.has(urlType1)){
                url = data.optString(urlType1);
            }else if(data.has(urlType2)){
                url = data.optString(urlType2);
            }
            String originalRoleId = data.optString("roleId");
            // Both the role id and the chosen URL must be non-empty; the game must also exist, or
            // nothing opens.
            if (!TextUtils.isEmpty(originalRoleId) && !TextUtils.isEmpty(url)) {
                GameItem gameItem = GameManager.getInstance().getGameItemById(gameId);
                if (gameItem != null) {
                    DownloadConfig d = new DownloadConfig();
                    d.context = PushManager.getInstance().getContext();
                    d.url = url;
                    d.title = "";
                    d.gameId = gameItem.f_gameId;
                    d.attachRole = true;
                    d.roleId = originalRoleId;
                    d.directUrl = true;

                    LoginUtil.openWebView(d);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 以指定内容作为url发送角色卡片
     */
    public static void sendGameRoleText(int gameId, JSONObject jsonObject, String content){
        try {
            JSONObject data = jsonObject.getJSONObject("data");
            String originalRoleId = data.optString("roleId");
            // content is used verbatim as the URL, with no template expansion.
            if (!TextUtils.isEmpty(originalRoleId) && !TextUtils.isEmpty(content)) {
                Context context = PushManager.getInstance().getContext();
                GameItem gameItem = GameManager.getInstance().getGameItemById(gameId);
                if (gameItem != null) {
                    String url = content;

                    DownloadConfig d = new DownloadConfig();
                    d.context = context;
                    d.url = url;
                    d.title = "";
                    d.gameId = gameItem.f_gameId;
                    d.attachRole = true;
                    d.roleId = originalRoleId;
                    d.directUrl = true;

                    LoginUtil.openWebView(d);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送角色卡片
     */
    public static void sendRoleCard(JSONObject data, String urlTemplate) {

        try {

            // A missing data object makes the next line throw, and the empty catch ends the call
            // with nothing opened.
            JSONObject jsonObject = data.optJSONObject("data");
            String originalRoleId = jsonObject.optString("roleId");
            String jobName = jsonObject.optString("jobName");
            // The url template is not a job name here. jobName always comes from the
            // payload.
            if (TextUtils.isEmpty(originalRoleId) || TextUtils.isEmpty(urlTemplate)) {
                return;
            }

            Role roleInfo = parseRole(jsonObject, jobName);

            if (roleInfo == null) {
                return;
            }
            // The game always comes from AccountMgr; with no current game, the page opens with an
            // empty URL and gameId 0.
            GameItem gameItem =
                    AccountMgr.getInstance().getCurrentGameInfo();
            AccountMgr.PlatformAccountInfo platformAccountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
            String uin = "";
            if(platformAccountInfo != null && platformAccountInfo.uin != null){
                uin = platformAccountInfo.uin;
            }
            String url = "";
            if(gameItem != null){
                if(gameItem.f_gameType == 0){
                    url = buildGameUrl(gameItem, urlTemplate, uin, roleInfo.f_uin + "", roleInfo);
                }else if(gameItem.f_gameType == 1){
                    Role currentRole = AccountMgr.getInstance().getCurrentRole();
                    String userId = "";
                    String userOpenId = "";
                    if(currentRole != null){
                        userId = currentRole.f_uin;
                        userOpenId = currentRole.f_openId;
                    }
                    String roleOpenId = roleInfo.f_openId;
                    url = buildGameUrlWithOpenId(gameItem, urlTemplate, userId, userOpenId, roleOpenId, roleInfo);
                }
            }
            DownloadConfig downloadConfig = new DownloadConfig();
            downloadConfig.context = PushManager.getInstance().getContext();
            downloadConfig.url = url;
            downloadConfig.gameId = gameItem == null ? 0 : gameItem.f_gameId;
            downloadConfig.attachRole = true;
            downloadConfig.roleId = originalRoleId + "";
            LoginUtil.openWebView(downloadConfig);

        } catch (Exception e) {
            //do nothing
        }

    }

    /**
     * 构造角色数据并发送
     */
    public static void sendRoleCardFromData(JSONObject data, String typeOfUser) {

        try {

            // typeOfUser is passed on as the URL template, the content parameter, while jobName
            // always comes from the payload.
            JSONObject jsonObject = data.optJSONObject("data");
            String originalRoleId = jsonObject.optString("roleId");
            String jobName = jsonObject.optString("jobName");
            // buildRoleMessage returns null for an empty role id or template, and sendRoleMessage
            // then opens nothing.
            sendRoleMessage(jsonObject,originalRoleId,jobName,typeOfUser);
        } catch (Exception e) {
            //do nothing
        }

    }

    /**
     * 构造指定游戏的角色消息，并调起webView打开url
     */
    public static void sendRoleCardForGame(int gameId,JSONObject jsonObject,String content){
        try {
            // buildGameMessage reports missing data or an unknown game as null. Exceptions thrown
            // from it or from openWebView are printed.
            DownloadConfig downloadConfig = buildGameMessage(gameId,jsonObject,content);
            LoginUtil.openWebView(downloadConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 构造指定游戏的角色消息数据模型
     * @return 数据不全或游戏不存在时返回null
     */
    public static DownloadConfig buildGameMessage(int gameId, JSONObject jsonObject, String content){
        try {
            // Same checks as sendGameRoleText, but the config is returned instead of opened, and
            // title keeps its DownloadConfig default.
            JSONObject data = jsonObject.getJSONObject("data");
            String originalRoleId = data.optString("roleId");
            if (!TextUtils.isEmpty(originalRoleId) && !TextUtils.isEmpty(content)) {
                Context context = PushManager.getInstance().getContext();
                GameItem gameItem = GameManager.getInstance().getGameItemById(gameId);
                if (gameItem != null) {
                    String url = content;

                    DownloadConfig d = new DownloadConfig();
                    d.context = context;
                    d.url = url;

                    d.gameId = gameItem.f_gameId;
                    d.attachRole = true;
                    d.roleId = originalRoleId;
                    d.directUrl = true;

                    return d;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached for an empty id or content, an unknown game, or a caught exception.
        return null;
    }

    /**
     * 发送角色信息，并调起webView
     */
    private static void sendRoleMessage(JSONObject data,String originalRoleId,String jobName,String content){
        DownloadConfig downloadConfig = buildRoleMessage(data,originalRoleId,jobName,content);
        // A null config from buildRoleMessage opens nothing.
        if(downloadConfig != null){
            LoginUtil.openWebView(downloadConfig);
        }
    }

    /**
     * 构造角色信息
     * @return 数据不全时返回null
     */
    public static DownloadConfig buildRoleMessage(JSONObject jsonObject,String originalRoleId,String jobName,String content){
        // content is the URL template; it and the role id must both be non-empty, otherwise the
        // result is null.
        if (TextUtils.isEmpty(originalRoleId) || TextUtils.isEmpty(content)) {
            return null;
        }
        Role roleInfo = parseRole(jsonObject, jobName);
        if (roleInfo == null) {
            return null;
        }
        // With no current game, a config is still returned, with an empty URL and gameId 0, so
        // callers cannot tell it apart by null.
        GameItem gameItem =
                AccountMgr.getInstance().getCurrentGameInfo();
        String uin = "";
        AccountMgr.PlatformAccountInfo platformAccountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        if(platformAccountInfo != null && platformAccountInfo.uin != null){
            uin = platformAccountInfo.uin;
        }
        String url = "";
        if(gameItem != null){
            if(gameItem.f_gameType == 0){
                url = buildGameUrl(gameItem, content, uin, roleInfo.f_uin + "", roleInfo);
            }else if(gameItem.f_gameType == 1){
                Role currentRole = AccountMgr.getInstance().getCurrentRole();
                String userId = "";
                String userOpenId = "";
                if(currentRole != null){
                    userId = currentRole.f_uin;
                    userOpenId = currentRole.f_openId;
                }
                String roleOpenId = roleInfo.f_openId;
                url = buildGameUrlWithOpenId(gameItem, content, userId, userOpenId, roleOpenId, roleInfo);
            }
        }
        DownloadConfig downloadConfig = new DownloadConfig();
        downloadConfig.context = PushManager.getInstance().getContext();
        downloadConfig.url = url;
        downloadConfig.gameId = gameItem == null ? 0 : gameItem.f_gameId;
        downloadConfig.attachRole = true;
        downloadConfig.roleId = originalRoleId + "";
        return downloadConfig;
    }

    /**
     * JSONObject转化为role对象
     * @return 解析失败时返回null
     */
    public static Role parseRole(JSONObject jsonObject, String roleJobType) {
        Role role = null;
        try {
            // The opt accessors give 0 or an empty string for absent keys, so missing fields leave
            // defaults. Any exception while the fields are filled makes the method return null
            // instead of a partial Role.
            role = new Role();
            role.f_areaId = jsonObject.optInt("areaId");
            role.f_areaName = jsonObject.optString("areaName");
            role.f_newOriginalRoleId = jsonObject.optString("originalRoleId");
            role.f_roleIcon = jsonObject.optString("roleIcon");
            role.f_roleId = StringUtils.getJsonLong(jsonObject, "roleId");
            // The job comes from the argument, never from the JSON.
            role.f_roleJob = roleJobType;
            role.f_roleName = jsonObject.optString("roleName");
            role.f_serverId = jsonObject.optInt("serverId");
            role.f_serverName = jsonObject.optString("serverName");
            role.f_stringLevel = jsonObject.optString("level");
            role.f_uin = jsonObject.optString("uin");
            // The key read here is the lowercase "openid".
            role.f_openId = jsonObject.optString("openid");
            // Account type is 1 when the uin passes ViewUtils.isPositiveNumber and 2 otherwise.
            role.f_accountType = ViewUtils.isPositiveNumber(role.f_uin) ? 1 : 2;
        } catch (Exception e) {
            role = null;
        }
        return role;
    }

    /**
     * Every template path in this class passes the card role's uin in the originalRoleId slot and
     * fixes both trailing flags to false.
     */
    private static String buildGameUrl(GameItem gameItem, String url, String uin, String originalRoleId, Role roleInfo){
        return WebViewHelper.buildWebUrl(gameItem, url, uin, originalRoleId, roleInfo,false,false);
    }

    /**
     * Callers pass the viewer's uin and openId first and the card role's openId in the
     * originalRoleId slot. Both flags are fixed to false, as in buildGameUrl.
     */
    private static String buildGameUrlWithOpenId(GameItem gameItem, String url, String uin, String openId,String originalRoleId, Role roleInfo){
        return WebViewHelper.buildOpenIdUrl(gameItem, url, uin, openId,originalRoleId, roleInfo,false,false);
    }
}
