/*
 * Sends a paid gift in a live group and records the result in the supplied MsgInfo, saving it
 * through MsgStorage.updateByMsgId on both outcomes. Success sets f_status to 0 and copies the
 * server's messageId and, when it differs enough, the server time. Failure sets f_status to 2 and
 * toasts the server message.
 */
package com.tencent.gamehelper.netscene;

import android.widget.Toast;

import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.view.TGTToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SendGiftNetScene extends BaseNetScene{
    private Map<String, Object> params = new HashMap<>();
    /**
     * The message is changed in place, so the caller's MsgInfo object sees the new status and ids.
     */
    private MsgInfo message;

    public SendGiftNetScene(int gameId, long giftId, int number, long groupId, long anchor, long roleId, MsgInfo message){
        params.put("userId", "" + ViewUtils.getCurrentUserId());
        params.put("gameId", "" + gameId);
        params.put("giftId", giftId);
        params.put("number", number);
        params.put("groupId", groupId);
        params.put("anchor", anchor);
        params.put("roleId", roleId);
        this.message = message;
    }

    @Override
    protected String getCmdPath() {
        return "/live/sendgift";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errType, int errCode, String errMsg, JSONObject jsonObject) {
        if(errType == 0 && errCode == 0){
            message.f_status = 0;

            // optJSONObject gives null when the reply has no data object, in which case only the
            // status change is saved.
            JSONObject data = jsonObject.optJSONObject("data");
            if(data != null){
                try {
                    message.f_svrId = StringUtils.getJsonLong(data, "messageId");
                } catch (Exception e){
                    e.printStackTrace();
                }

                if(data.has("time")) {
                    long time = StringUtils.getJsonLong(data, "time");
                    // A difference of 3 or less keeps the local time; for example, local 50 with
                    // server 54 gives 4, so 54 is used.
                    if(Math.abs(message.f_createTime - time) > 3) { //与服务器时间相差较大时，以服务器时间为准。
                        message.f_createTime = time;
                    }
                }
            }
        } else {
            message.f_status = 2;
            TGTToast.showToast(PushManager.getInstance().getContext(), errMsg + "", Toast.LENGTH_SHORT);
        }

        MsgStorage.getInstance().updateByMsgId(message);
        return 0;
    }
}
