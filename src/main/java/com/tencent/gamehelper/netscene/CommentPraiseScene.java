/*
 * Sends an up-vote for a comment target within one article and reports the outcome to a
 * DataCallback on the thread that built the scene. It builds a form-style body from getParams,
 * attaches a cookie made from the stored account name and its ticket, and adds a g_tk hash plus
 * fields that depend on the login type. onSuccess and onFailure turn the HTTP outcome into a code
 * and optional JSON, and parseResult posts the callback through the Handler created in the
 * constructor.
 */
package com.tencent.gamehelper.netscene;

import android.os.Handler;
import android.text.TextUtils;

import com.tencent.gamehelper.device.DataCallback;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.ui.share.ShareAppIds;
import com.tencent.mid.api.MidService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import oicq.wlogin_sdk.request.Ticket;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentPraiseScene extends BaseNetScene {
    private DataCallback<JSONObject> callback;
    private int requestCode;
    private String targetId;
    private String articleId;
    private int upType;
    private final AccountMgr.PlatformAccountInfo accountInfo;
    private Handler handler;

    public CommentPraiseScene(int requestCode, DataCallback<JSONObject> callback, String targetId, String articleId, int upType){
        this.requestCode = requestCode;
        this.targetId = targetId;
        this.articleId = articleId;
        this.upType = upType;
        this.callback = callback;
        // new Handler() binds to the Looper of the constructing thread, so the constructor must
        // run on a thread that has a Looper, and both callbacks then run on that thread.
        this.handler = new Handler();
        // Captured once; getParams and computeGtk read this snapshot, not the account current at
        // send time.
        this.accountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
    }

    @Override
    protected String getCmdPath() {
        return "/article/comment/up/to/" + articleId;
    }

    @Override
    public String getFullUrl() {
        return "https://comments.example" + getCmdPath();
    }

    @Override
    protected Map<String, Object> getParams() {
        // A fresh map is built on each call, so g_tk and the access token are read from
        // preferences again whenever the body is encoded.
        Map map = new HashMap();
        map.put("targetid", targetId);
        map.put("source", 31);
        map.put("uptype", upType);
        map.put("g_tk", computeGtk());
        map.put("deviceid", ""+MidService.getMid(PushManager.getInstance().getContext()));
        if (accountInfo != null) {
            // Login type 1 is sent as logintype 0, and type 2 as logintype 1 with appid,
            // access_token and openid; for any other type, or a null account, no logintype is
            // sent.
            if (accountInfo.loginType == 1) {
                map.put("logintype", 0);
            } else if (accountInfo.loginType == 2) {
                map.put("logintype", 1);
                map.put("appid", ShareAppIds.getWxAppId(PushManager.getInstance().getContext().getPackageName()));
                map.put("access_token", GlobalPreferences.getInstance().getWxAccessToken(accountInfo.uin));
                map.put("openid", GlobalPreferences.getInstance().getWxOpenId(accountInfo.uin));
            }
        }
        return map;
    }

    @Override
    protected int parseResult(final int code, int subcode, String msg, final JSONObject data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Code 0 goes to onData with the message as passed; any other code goes to
                // onResult with the whole response JSON as text, or an empty string when there is
                // none.
                if (code == 0) {
                    callback.onData(requestCode, data, msg);
                } else {
                    String errMsg = data == null ? "" : data.toString();
                    callback.onResult(requestCode, code, errMsg);
                }
            }
        });
        return 0;
    }

    @Override
    public byte[] encodeRequestBody() {
        byte[] request = null;
        Map map = getParams();
        // Each entry becomes key=value followed by &, so two params give "a=1&b=2&"; values are
        // written with toString as they are.
        if (!map.isEmpty()) {
            Iterator i = map.entrySet().iterator();
            StringBuilder sb = new StringBuilder();
            while (i.hasNext()) {
                Entry entity = (Entry) i.next();
                sb.append(entity.getKey() + "=" + entity.getValue().toString() + "&");
            }
            request = sb.toString().getBytes();
        }
        return request;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
        // An HTTP 200 body that parses as JSON yields the code from its "errCode" field (default
        // -1) and subcode 0; an empty or unparsable body, or any other status, yields code -1 and
        // subcode -1.
        if (statusCode == HttpStatus.SC_OK) {
            JSONObject response = null;
            if (bytes != null) {
                try {
                    String json = new String(bytes);
                    response = new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (response == null) {
                parseResult(-1, -1, "", null);
            } else {
                int errCode = response.optInt("errCode", -1);
                parseResult(errCode, 0, "", response);
            }
        } else {
            parseResult(-1, -1, bytes == null ? "" : new String(bytes), null);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
        // The status code travels only as subcode; the callback itself receives code -1 and an
        // empty message.
        parseResult(-1, statusCode, "", null);
    }

    @Override
    public String getCookie() {
        // The cookie reads "uin=o" plus the stored account name, then "; skey=" plus the ticket
        // signature, with nothing after skey= when no ticket is stored.
        String gtkKey = GlobalPreferences.getInstance().getString("account_name");
        Ticket ticket = GlobalPreferences.getInstance().getLocalTicket(gtkKey, 4096);
        StringBuilder sb = new StringBuilder();
        sb.append("uin=");
        sb.append("o"+gtkKey);
        sb.append("; skey=");
        sb.append(ticket != null ? new String(ticket._sig) : "");
        return sb.toString();
    }

    // g_tk: 由 skey 或 access_token 计算出的哈希值，为空时返回 -1
    private int computeGtk() {
        String gtkKey = GlobalPreferences.getInstance().getString("account_name");
        String skeyValue = "";
        if (accountInfo != null) {
            if (accountInfo.loginType == 1) {
                Ticket ticket = GlobalPreferences.getInstance().getLocalTicket(gtkKey, 4096);
                skeyValue = ticket != null ? new String(ticket._sig) : "";
            } else if (accountInfo.loginType == 2) {
                // With login type 2 the stored access token is hashed instead of a ticket; any
                // other type, or no account, leaves the value empty and gives -1.
                skeyValue = GlobalPreferences.getInstance().getWxAccessToken(accountInfo.uin);
            }
        }

        int hash;
        if (!TextUtils.isEmpty(skeyValue)) {
            hash = 2013;
            int N = skeyValue.length();
            for (int i = 0; i < N; i++) {
                // Each step adds the hash shifted left five bits and masked to 31 bits, plus the
                // char code; for "a" (97) this gives 2013 + 64416 + 97 = 66526.
                hash += (hash << 5 & 0x7fffffff) + (int) skeyValue.charAt(i);
            }
            // The final mask clears the sign bit, so a non-empty key never yields a negative value
            // and -1 stays distinct.
            hash = hash & 0x7fffffff;
        } else {
            hash = -1;
        }
        return hash;
    }
}
