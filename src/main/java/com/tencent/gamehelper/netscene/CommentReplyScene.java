/*
 * Posts a reply to a comment on an article, sending it to the sub-comment path. The constructor
 * builds the whole parameter map at once, and getParams hands back that same map. The map holds
 * the reply fields, a thrdes JSON string, a g_tk hash, the device mid, login-type credentials and
 * a cookie. calcGtk and getCookie each read the stored account name and its local ticket again on
 * every call. The server result is ignored.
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
 * Description: 评论回复
 */
public class CommentReplyScene extends BaseNetScene {

    /**
     * Filled only by the constructor, so anything read later (account, tokens) reflects the state
     * at construction time.
     */
    private Map<String, Object> params = new HashMap<>();

    /**
     * @param iInfoId 文章id
     * @param roleId 角色id
     * @param commentId 回复的评论id
     * @param replyCommentId 回复的主评论id,为空时不传
     * @param friendUserId 被回复的用户id
     * @param replyName 被回复角色的名字
     * @param friendRoleId 被回复的角色id
     * @param message 回复内容
     */
    public CommentReplyScene(long iInfoId, long roleId, String commentId, String replyCommentId, long friendUserId, String replyName, long friendRoleId, String message) {
        AccountMgr.PlatformAccountInfo accountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        GameItem currentGameItem = AccountMgr.getInstance().getCurrentGameInfo();
        // With no current game the gameId sent is 0, and with no platform account the userId is an
        // empty string; the request is still built.
        params.put("gameId", currentGameItem != null ? currentGameItem.f_gameId : 0);
        params.put("userId", accountInfo != null ? accountInfo.userId : "");
        params.put("iInfoId", iInfoId);
        params.put("roleId", roleId);
        params.put("message", message);
        params.put("friendUserId", friendUserId);
        params.put("commentId", commentId);
        params.put("friendRoleId", friendRoleId);
        // A null or empty main-comment id leaves the key out entirely instead of sending an empty
        // value.
        if (!TextUtils.isEmpty(replyCommentId)) {
            params.put("replyCommentId", replyCommentId);
        }

        // thrdes is only added with a logged-in account; a JSONException just logs and leaves
        // thrdes out of the request.
        if (accountInfo != null) {
            JSONObject thrdes = new JSONObject();
            try {
                thrdes.put("userId", accountInfo.userId);
                if (currentGameItem != null) {
                    thrdes.put("gameId", currentGameItem.f_gameId);
                }
                thrdes.put("replyName", replyName);
                thrdes.put("replyRoleId", friendRoleId);
                params.put("thrdes", thrdes.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // g_tk is computed from the same login token chosen in calcGtk, so it is -1 when no token
        // is available.
        params.put("g_tk", calcGtk());
        params.put("deviceid", "" + MidService.getMid(PushManager.getInstance().getContext()));
        if (accountInfo != null) {
            // Login type 1 is sent as logintype 0. Type 2 is sent as 1 together with the WeChat
            // app id, access token and openid. Any other type sends no logintype or WeChat fields.
            if (accountInfo.loginType == 1) {
                params.put("logintype", 0);
            } else if (accountInfo.loginType == 2) {
                params.put("logintype", 1);
                params.put("appid", ShareAppIds.getWxAppId(PushManager.getInstance().getContext().getPackageName()));
                params.put("access_token", GlobalPreferences.getInstance().getWxAccessToken(accountInfo.uin));
                params.put("openid", GlobalPreferences.getInstance().getWxOpenId(accountInfo.uin));
            }
        }
        params.put("cookie", getCookie());
    }

    @Override
    protected String getCmdPath() {
        return "/game/postinfosubcomment";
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
        // The uin comes from the "account_name" preference, not from the platform account. A
        // missing ticket gives "skey=" with nothing after it.
        String uin = GlobalPreferences.getInstance().getString("account_name");
        Ticket localTicket = GlobalPreferences.getInstance().getLocalTicket(uin, 4096);
        return "uin=o" + uin + "; skey=" + (localTicket != null ? new String(localTicket._sig) : "");
    }

    /**
     * 计算g_tk
     */
    private int calcGtk() {
        // For type 1 the token is the local ticket signature looked up by the stored account name.
        // For type 2 it is the WeChat access token for the account's uin.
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
        // -1 marks "no token". Any real hash is masked to be non-negative.
        int gtk = -1;
        if (!TextUtils.isEmpty(token)) {
            int hash = 2013;
            int length = token.length();
            for (int i = 0; i < length; ++i) {
                // Each char adds the masked left-shift-by-5 of the running value plus the char
                // code. For token "a": 2013 + (64416 + 97) = 66526. The sum itself can still wrap
                // past int range.
                hash += (hash << 5 & Integer.MAX_VALUE) + token.charAt(i);
            }
            // Clearing the sign bit keeps the result in 0..Integer.MAX_VALUE even after
            // wrap-around.
            gtk = hash & Integer.MAX_VALUE;
        }
        return gtk;
    }
}
