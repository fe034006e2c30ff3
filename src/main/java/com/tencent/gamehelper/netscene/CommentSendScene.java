/*
 * Posts a top-level comment on an article to the comment path. The constructor fills one parameter
 * map that getParams returns as is. The map holds article, role and message fields, a thrdes JSON
 * string, a g_tk hash, the device mid, login-type credentials and a cookie. calcGtk and getCookie
 * read the stored account name and local ticket each time they run. The server result is ignored.
 */
package com.tencent.gamehelper.netscene;

import android.text.TextUtils;

import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.ui.share.ShareAppIds;
import com.tencent.mid.api.MidService;

import java.util.HashMap;
import java.util.Map;

import oicq.wlogin_sdk.request.Ticket;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 评论发送
 */
public class CommentSendScene extends BaseNetScene {

    /**
     * Built once in the constructor, so credentials are fixed at the moment the scene is created.
     */
    private Map<String, Object> params = new HashMap<>();

    public CommentSendScene(long iInfoId, long roleId, String message) {
        AccountMgr.PlatformAccountInfo accountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        GameItem currentGameItem = AccountMgr.getInstance().getCurrentGameInfo();
        // A missing game sends gameId 0, and a missing account sends an empty userId; neither
        // stops the request from being built.
        params.put("gameId", currentGameItem != null ? currentGameItem.f_gameId : 0);
        params.put("userId", accountInfo != null ? accountInfo.userId : "");
        params.put("iInfoId", iInfoId);
        params.put("roleId", roleId);
        params.put("message", message);
        // Unlike the reply scene, thrdes here carries only userId and gameId. On JSONException it
        // is omitted and the error is only logged.
        if (accountInfo != null) {
            JSONObject thrdes = new JSONObject();
            try {
                thrdes.put("userId", accountInfo.userId);
                if (currentGameItem != null) {
                    thrdes.put("gameId", currentGameItem.f_gameId);
                }
                params.put("thrdes", thrdes.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Must run after the account lookup logic it repeats; it yields -1 when no token exists
        // for the current login type.
        params.put("g_tk", calcGtk());
        params.put("deviceid", "" + MidService.getMid(PushManager.getInstance().getContext()));
        if (accountInfo != null) {
            // Type 1 maps to logintype 0, and type 2 to logintype 1 plus WeChat credentials. Other
            // types add none of these keys.
            if (accountInfo.loginType == 1) {
                params.put("logintype", 0);
            } else if (accountInfo.loginType == 2) {
                params.put("logintype", 1);
                params.put("appid", ShareAppIds.getWxAppId(PushManager.getInstance().getContext().getPackageName()));
                params.put("access_token", GlobalPreferences.getInstance().getWxAccessToken(accountInfo.uin));
                params.put("openid", GlobalPreferences.getInstance().getWxOpenId(accountInfo.uin));
            }
        }
        // Carries the same cookie string that getCookie returns.
        params.put("cookie", getCookie());
    }

    @Override
    protected String getCmdPath() {
        return "/game/postinfocomment";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int retCode, int iRetCode, String msg, JSONObject data) {
        return 0;
    }

    @Override
    public String getCookie() {
        // Reads the uin from the "account_name" preference. With no ticket stored, the skey part
        // is left empty.
        String uin = GlobalPreferences.getInstance().getString("account_name");
        Ticket localTicket = GlobalPreferences.getInstance().getLocalTicket(uin, 4096);
        return "uin=o" + uin + "; skey=" + (localTicket != null ? new String(localTicket._sig) : "");
    }

    /**
     * 计算g_tk
     */
    private int calcGtk() {
        // The token source depends on login type. Type 1 uses the local ticket signature keyed by
        // the stored account name, and type 2 uses the WeChat access token for the account's uin.
        String uin = GlobalPreferences.getInstance().getString("account_name");
        String token = "";
        AccountMgr.PlatformAccountInfo accountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        if (accountInfo != null) {
            if (accountInfo.loginType == 1) {
                Ticket localTicket = GlobalPreferences.getInstance().getLocalTicket(uin, 4096);
                if (localTicket != null) {
                    token = new String(localTicket._sig);
                }
            } else if (accountInfo.loginType == 2) {
                token = GlobalPreferences.getInstance().getWxAccessToken(accountInfo.uin);
            }
        }
        int gtk = -1;
        if (!TextUtils.isEmpty(token)) {
            int hash = 2013;
            int length = token.length();
            for (int i = 0; i < length; ++i) {
                // Example for token "a": hash starts at 2013, then becomes 2013 + (64416 + 97) =
                // 66526.
                hash += (hash << 5 & Integer.MAX_VALUE) + token.charAt(i);
            }
            // The final mask keeps the result non-negative even if the running sum wrapped.
            gtk = hash & Integer.MAX_VALUE;
        }
        return gtk;
    }
}
