/*
 * Posts a comment on an article, or a reply to an existing comment, to a separate comment service,
 * and handles the HTTP exchange itself. getParams builds a fresh map on each call,
 * encodeRequestBody turns that map into a URL-encoded form body, and getCookie adds the login
 * cookie. onSuccess and onFailure reduce the response to (code, type, message, JSON), pass it to
 * parseResult, and then pass it to the listener from setListener together with the tag from
 * setUserData.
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

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论场景
 */

public class PostCommentScene extends BaseNetScene {

    /**
     * Optional; when it is null, the outcome only reaches parseResult.
     */
    private OnNetEndListener listener;
    private Object callbackTag;
    private String content;
    private String targetId;
    /**
     * Captured once at construction and used to choose the login-type fields and the g_tk token,
     * while getParams reads a fresh copy for the thrdes JSON.
     */
    private AccountMgr.PlatformAccountInfo accountInfo;
    private int source;
    //====回复评论需要的参数
    private String parentId;
    private String replyName;
    private long replyRoleId;
    //====回复评论需要的参数
    private boolean isReply = false;

    public PostCommentScene(String targetId, String content, int source) {
        this.targetId = targetId;
        this.content = content;
        this.source = source;
        this.accountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        this.isReply = false;
    }

    /**
     * If isReply is passed as false, the comment still posts to the plain path, and replyName and
     * replyRoleId travel only inside thrdes.
     */
    public PostCommentScene(String targetId, String content, int source, String parentId, String replyName, long replyRoleId, boolean isReply) {
        this(targetId, content, source);
        this.parentId = parentId;
        this.isReply = isReply;
        this.replyName = replyName;
        this.replyRoleId = replyRoleId;
    }

    @Override
    protected String getCmdPath() {
        if (isReply) {
            // For example, parentId "c42" gives "/article/comment/to/c42".
            return "/article/comment/to/" + parentId;
        }
        return "/article/comment";
    }

    @Override
    public String getFullUrl() {
        // Overrides the full URL so the command path is joined to the comment-service host.
        return "https://comment-service.example" + getCmdPath();
    }

    @Override
    protected Map<String, Object> getParams() {
        Map<String, Object> param = new HashMap<>();
        AccountMgr.PlatformAccountInfo accountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();

        // thrdes is sent only when a platform account exists; a JSON failure drops thrdes but the
        // rest of the map is still filled.
        if (accountInfo != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("userId", accountInfo.userId);
                if (gameItem != null) {
                    jsonObject.put("gameId", gameItem.f_gameId);
                }
                // Both reply fields are written even for a top-level comment. A null replyName is
                // omitted by JSONObject.put, and replyRoleId is then 0.
                jsonObject.put("replyName", replyName);
                jsonObject.put("replyRoleId", replyRoleId);

                param.put("thrdes", jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        param.put("content", content);
        param.put("targetid", targetId);
        param.put("_method", "PUT");
        param.put("code", 0);
        param.put("source", source);
        // computeGtk returns -1 when there is no token, and that -1 is still sent.
        param.put("g_tk", computeGtk());
        // Concatenating with "" turns a null mid into the string "null".
        String mid = "" + MidService.getMid(PushManager.getInstance().getContext());
        param.put("deviceid", mid);
        // A loginType other than 1 or 2 sends no logintype field at all.
        if (this.accountInfo != null) {
            if (this.accountInfo.loginType == 1) {
                param.put("logintype", 0);                  // qq
            } else if (this.accountInfo.loginType == 2) {
                param.put("logintype", 1);                  // wx
                param.put("appid", ShareAppIds.getAppIdByPackage(PushManager.getInstance().getContext().getPackageName()));
                param.put("access_token", GlobalPreferences.getInstance().getWxAccessToken(this.accountInfo.uin));
                param.put("openid", GlobalPreferences.getInstance().getWxOpenId(this.accountInfo.uin));
            }
        }
        return param;
    }

    @Override
    protected int parseResult(int errCode, int errorType, String msg, JSONObject retObject) {
        return 0;
    }

    @Override
    public byte[] encodeRequestBody() {
        // Returns null only for an empty map, which cannot happen here because getParams always
        // adds content, targetid and the other fixed keys.
        byte[] body = null;
        Map<String, Object> params = getParams();
        if (!params.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Each pair is written as key=encodedValue followed by &, so the body ends with a
                // trailing &; keys are sent unencoded.
                builder.append(entry.getKey() + "=" + urlEncode(entry.getValue().toString()) + "&");
            }
            // getBytes uses the platform default charset.
            body = builder.toString().getBytes();
        }
        return body;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        JSONObject retObject = null;

        // Only status 200 reads the body as JSON. Any other status is reported as (-1, -1) with
        // the raw body text as the message.
        if (statusCode == HttpStatus.SC_OK) {
            // An empty 200 reply is reported as (-1, -1, "", null), and the method returns early.
            if (responseBody == null) {
                parseResult(-1, -1, "", retObject);
                if (listener != null) {
                    listener.onNetEnd(-1, -1, "", retObject, callbackTag);
                }
                return;
            } else {
                try {
                    String s = new String(responseBody);
                    retObject = new JSONObject(s);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Unparseable JSON leaves retObject null and is reported the same way as an empty
            // body.
            if (retObject == null) {
                parseResult(-1, -1, "", retObject);
                if (listener != null) {
                    listener.onNetEnd(-1, -1, "", retObject, callbackTag);
                }
            } else {
                // The server's errCode becomes the code with type 0, and a reply without errCode
                // reports -1; for example, {"errCode":0} gives (0, 0).
                int ret = retObject.optInt("errCode", -1);
                parseResult(ret, 0, "", retObject);
                if (listener != null) {
                    listener.onNetEnd(ret, 0, "", retObject, callbackTag);
                }
            }
        } else {
            String error = responseBody == null ? "" : new String(responseBody);
            parseResult(-1, -1, error, retObject);
            if (listener != null) {
                listener.onNetEnd(-1, -1, error, retObject, callbackTag);
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // Transport failures pass the HTTP status as the second value and no JSON; the Throwable
        // is not forwarded.
        parseResult(-1, statusCode, "", null);
        if (listener != null) {
            listener.onNetEnd(-1, statusCode, "", null, callbackTag);
        }
    }

    @Override
    public void setListener(OnNetEndListener listener) {
        this.listener = listener;
    }

    @Override
    public void setUserData(Object object) {
        this.callbackTag = object;
    }

    @Override
    public String getCookie() {
        // Builds "uin=o<account name>; skey=<ticket signature>" from the stored account name and
        // the local ticket fetched with 4096; without a ticket, skey is left empty.
        String uin = GlobalPreferences.getInstance().getString("account_name");
        Ticket ticket = GlobalPreferences.getInstance().getLocalTicket(uin, 4096);
        String skey = ticket != null ? new String(ticket._sig) : "";
        StringBuilder builder = new StringBuilder();
        builder.append("uin=");
        builder.append("o");
        builder.append(uin);
        builder.append("; ");
        builder.append("skey=");
        builder.append(skey);
        return builder.toString();
    }

    /**
     * Hashes the login token into a non-negative int. QQ logins use the local ticket signature,
     * WeChat logins use the stored access token, and with no token the result is -1.
     */
    private int computeGtk() {
        String uin = GlobalPreferences.getInstance().getString("account_name");

        String token = "";
        if (accountInfo != null) {
            if (accountInfo.loginType == 1) {
                Ticket ticket = GlobalPreferences.getInstance().getLocalTicket(uin, 4096);
                token = ticket != null ? new String(ticket._sig) : "";
            } else if (accountInfo.loginType == 2) {
                token = GlobalPreferences.getInstance().getWxAccessToken(accountInfo.uin);
            }
        }
        if (TextUtils.isEmpty(token)) {
            return -1;
        }

        int hash = 2013;
        // Each step adds the masked hash<<5 to hash and the char code, roughly hash*33 + char. For
        // example, the token "a" from seed 2013 gives 64416 + 2013 + 97 = 66526.
        for (int i = 0, len = token.length(); i < len; i++) {
            int code = token.charAt(i);
            hash = ((hash << 5) & 2147483647) + hash + code;
        }
        // The final mask clears the sign bit, so the result is never negative even if the sum
        // overflowed.
        return hash & 2147483647;
    }
}
