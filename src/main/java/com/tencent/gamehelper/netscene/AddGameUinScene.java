/*
 * Binds a game account uin to the platform user for one game and, when the server accepts, mirrors
 * that binding into local Role storage. The constructor fills the parameter map only when platform
 * account info exists. getCmdPath and getParams hand that map to BaseNetScene, which later passes
 * the response to parseResult. parseResult saves or updates a Role for the uin, then sends
 * follow-up scenes through SceneCenter so the game's chat roles or role list refresh before a
 * GameUinSyncScene reconciles the stored accounts. accountType, gameId and uin are kept from
 * construction because parseResult needs them once the response arrives.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.GameManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.storage.RoleStorage;
import com.tencent.gamehelper.utils.LoginUtil;

import java.util.HashMap;
import java.util.Map;

import oicq.wlogin_sdk.request.WtloginHelper;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;

import org.json.JSONObject;

public class AddGameUinScene extends BaseNetScene {
    /**
     * Request parameters; the map stays empty when no platform account info was available at
     * construction.
     */
    private Map<String, Object> params = new HashMap<String, Object>();
    private int accountType;
    private int gameId;
    private String uin;

    /**
     * key is sent as "key" for account type 1 but as "code" for type 2, and skey is sent only for
     * type 1. Any other accountType sends just the common fields and, if force is set,
     * "force"="on".
     */
    public AddGameUinScene(int gameId, String uin, String key, String skey, boolean force, int accountType) {
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        if (info != null) {
            params.put("userId", info.userId);
            params.put("token", info.token);
            params.put("gameId", ""+ gameId);
            params.put("uin", ""+ uin);

            // These fields are assigned only inside the null check, so without account info
            // parseResult sees accountType 0, gameId 0 and a null uin.
            this.accountType = accountType;
            this.gameId = gameId;
            this.uin = uin;

            if (accountType == 1) {
                params.put("key", key);
                params.put("skey", skey);
                params.put("loginType", "qq");
                // The profile is looked up by uin; the nickname bytes become a String in the
                // platform default charset.
                WloginSimpleInfo wloginSimpleInfo = GlobalPreferences.getInstance().getSimpleUserInfo(uin);
                if (wloginSimpleInfo != null && wloginSimpleInfo._nick != null) {
                    params.put("nickname", new String(wloginSimpleInfo._nick));
                }

                if (wloginSimpleInfo != null && wloginSimpleInfo._gender != null) {
                    // Sex is the first byte of the gender array. An empty array falls back to 1,
                    // and a null array or missing profile sends no sex at all.
                    if (wloginSimpleInfo._gender.length > 0) {
                        params.put("sex", wloginSimpleInfo._gender[0]);
                    } else {
                        params.put("sex", 1);
                    }
                }
            } else if (accountType == 2) {
                params.put("loginType", "wx");
                params.put("code", key);
            }

            if (force) {
                params.put("force", "on");
            }
        }
    }

    @Override
    protected String getCmdPath() {
        return "/user/addgameuin";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int status, int loginStatus, String message, JSONObject data) {
        // Storage changes only when both status and loginStatus are 0. The method returns 0 on
        // every path.
        if (status == 0) {
            if (loginStatus == 0) {
                // Reusing the stored Role for this game and uin keeps any fields not set below.
                // The roleId of -1 matches what GameUinSyncScene gives account entries.
                Role role = RoleManager.getInstance().getAccountByGameIdAndUin(gameId, uin);
                if (role == null) {
                    role = new Role();
                }
                role.f_gameId = gameId;
                role.f_roleId = -1;
                role.f_gameName = GameManager.getInstance().getGameNameById(gameId);
                role.f_accountType = accountType;
                if (accountType == 1) {
                    role.f_uin = uin;
                    // For type 1 the icon comes from the login SDK's locally held basic info for
                    // the uin, not from the response.
                    WtloginHelper mLoginHelper = new WtloginHelper(PushManager.getInstance().getContext());
                    WloginSimpleInfo info = new WloginSimpleInfo();
                    mLoginHelper.GetBasicUserInfo("" + uin, info);
                    if (info._img_url != null) {
                        role.f_roleIcon = new String(info._img_url);
                    }
                } else if (accountType == 2) {
                    // For type 2, uin, nickname and icon come from the response's "data" object,
                    // and the three tokens are stored keyed by that uin. If "data" is absent, a
                    // new Role is saved with a null uin.
                    JSONObject jsonObject = data.optJSONObject("data");
                    if (jsonObject != null) {
                        role.f_uin = jsonObject.optString("uin");
                        role.f_roleName = jsonObject.optString("nickname");
                        role.f_roleIcon = jsonObject.optString("icon");
                        GlobalPreferences.getInstance().putWxAccessToken(role.f_uin, jsonObject.optString("accessToken"));
                        GlobalPreferences.getInstance().putWxRefreshToken(role.f_uin, jsonObject.optString("refreshToken"));
                        GlobalPreferences.getInstance().putWxOpenId(role.f_uin, jsonObject.optString("appOpenid"));
                    }
                }
                RoleStorage.getInstance().addOrUpdate(role);
                // When the game has chat, ChatRolesScene is sent first and GameUinSyncScene only
                // from its completion callback. Role-enabled games do the same with
                // RoleRefreshEvent, and other games sync at once. If the game is not in storage,
                // no follow-up is sent.
                GameItem item = GameStorage.getInstance().getItemByGameId(gameId);
                // 拿到帐号后刷新我的群或者角色
                if (item != null) {
                    if (item.f_chat) {
                        ChatRolesScene scene = new ChatRolesScene(item.f_gameId, true, true);
                        scene.setListener(new OnNetEndListener() {
                            @Override
                            public void onNetEnd(int errType, int errCode, String errMsg, JSONObject dataObj, Object userData) {
                                GameUinSyncScene gameUinSyncScene = new GameUinSyncScene(gameId);
                                SceneCenter.getInstance().send(gameUinSyncScene);
                            }
                        });
                        SceneCenter.getInstance().send(scene);
                    } else if (item.f_role) {
                        RoleRefreshEvent event = new RoleRefreshEvent(item.f_gameId, item.f_gameName);
                        event.setListener(new OnNetEndListener() {
                            @Override
                            public void onNetEnd(int errType, int errCode, String errMsg, JSONObject dataObj, Object userData) {
                                GameUinSyncScene gameUinSyncScene = new GameUinSyncScene(gameId);
                                SceneCenter.getInstance().send(gameUinSyncScene);
                            }
                        });
                        SceneCenter.getInstance().send(event);
                    } else {
                        GameUinSyncScene gameUinSyncScene = new GameUinSyncScene(gameId);
                        SceneCenter.getInstance().send(gameUinSyncScene);
                    }
                }
            }
            // the uin is already bound: resync the account list
            if (loginStatus == -30009) {
                GameUinSyncScene gameUinSyncScene = new GameUinSyncScene(gameId);
                SceneCenter.getInstance().send(gameUinSyncScene);
            }
            // The ticket refresh is scheduled for type 2 whenever status is 0, whatever
            // loginStatus was, including -30009.
            if (accountType == 2) {
                LoginUtil.scheduleTicketRefresh();
            }
        }
        return 0;
    }
}
