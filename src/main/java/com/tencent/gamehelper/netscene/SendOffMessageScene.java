/*
 * Sends a message to an offline recipient and writes the outcome back into the given MsgInfo. The
 * constructor takes the target role id, content and emoji links from the message and keeps the
 * message itself for parseResult. On success parseResult sets status 0 and copies the server's
 * message id, links, style, extra info and possibly text and time into it; on failure it sets
 * status 2 and shows the error text in a toast. Either way the updated message is saved through
 * MsgStorage.
 */
package com.tencent.gamehelper.netscene;

import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.view.TGTToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 发离线消息
 */
public class SendOffMessageScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();
    /**
     * The same object the caller passed in; parseResult mutates it in place before storing it.
     */
    private MsgInfo msgInfo;

    public SendOffMessageScene(MsgInfo msgInfo) {
        params.put("accountId", msgInfo.f_toRoleId);
        params.put("message", msgInfo.f_content);
        params.put("links",msgInfo.f_emojiLinks);
        this.msgInfo = msgInfo;
    }

    @Override
    protected String getCmdPath() {
        return "/user/sendoffmessage";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    // 解析发离线消息返回的内容
    @Override
    protected int parseResult(int status, int errorCode, final String errorMsg, JSONObject dataObject) {
        if (status == 0 && errorCode == 0) {
            this.msgInfo.f_status = 0;

            JSONObject data = dataObject.optJSONObject("data");
            if (data != null ) {
                try {
                    // Only type-0 messages take the server's message text, and only when it is
                    // non-empty.
                    if(msgInfo.f_type == 0){
                        String content = data.optString("message");
                        if(!TextUtils.isEmpty(content)){
                            msgInfo.f_content = content;
                        }
                    }

                    msgInfo.f_svrId = StringUtils.getJsonLong(data,"messageId");
                    // links is overwritten only when the reply has it, while style and extInfo are
                    // always set, as empty strings when absent because of optString.
                    if(data.has("links")){
                        msgInfo.f_emojiLinks = data.optString("links");
                    }
                    msgInfo.f_style = data.optString("style");
                    msgInfo.f_extroInfo = data.optString("extInfo");

                    if(data.has("time")){
                        long svrTime = StringUtils.getJsonLong(data, "time");
                        // The server time replaces the local create time only when they differ by
                        // more than 3, e.g. local 100 with server 104 becomes 104, with server 102
                        // it stays 100.
                        if (Math.abs(msgInfo.f_createTime - svrTime) > 3) {
                            msgInfo.f_createTime = svrTime;
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            this.msgInfo.f_status = 2;
            // Appending an empty string turns a null message into the text "null" instead of
            // passing null to the toast.
            TGTToast.showToast(PushManager.getInstance().getContext(), errorMsg + "", Toast.LENGTH_SHORT);
        }
        MsgStorage.getInstance().updateByMsgId(msgInfo);
        return 0;
    }
}
