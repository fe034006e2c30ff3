/*
 * Sends a free gift in a live group and writes the outcome into the given MsgInfo, which is then
 * saved with MsgStorage.updateByMsgId whether the call succeeded or not. On success f_status
 * becomes 0, and the message takes the server's messageId, possibly the server time, and the
 * gift's new remain and countdown values. On failure f_status becomes 2 and the error is toasted.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendFreeGiftNetScene extends BaseNetScene{
    private Map<String, Object> params = new HashMap<>();
    private MsgInfo message;

    public SendFreeGiftNetScene(int gameId, long giftId, int number, long groupId, long anchor, long roleId, MsgInfo message){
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
        return "/live/sendfreegift";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errType, int errCode, String errMsg, JSONObject jsonObject) {
        if(errType == 0 && errCode == 0){
            message.f_status = 0;

            JSONObject data = jsonObject.optJSONObject("data");
            if(data != null){
                try {
                    // A failure reading messageId is printed, and the rest of the update still
                    // runs.
                    message.f_svrId = StringUtils.getJsonLong(data, "messageId");
                } catch (Exception e){
                    e.printStackTrace();
                }

                if(data.has("time")) {
                    long time = StringUtils.getJsonLong(data, "time");
                    // Only a gap above 3 replaces the local time. Local 100 with server 105 gives
                    // 5, so 105 is kept; server 102 gives 2, so 100 stays.
                    if(Math.abs(message.f_createTime - time) > 3) { //与服务器时间相差较大时，以服务器时间为准。
                        message.f_createTime = time;
                    }
                }

                int remain = data.optInt("remain");
                int countdown = data.optInt("countdown");
                // 更新消息中免费礼物的剩余数量和倒计时
                try {
                    JSONArray jsonArray=new JSONArray(message.f_emojiLinks);
                    // The gift entry is the object at index 3 of the first inner array of
                    // f_emojiLinks. If the JSON fails to parse or lacks that shape, f_emojiLinks
                    // is left unchanged.
                    JSONObject gift=jsonArray.getJSONArray(0).getJSONObject(3);
                    gift.put("remain",remain);
                    gift.put("countdown",countdown);
                    message.f_emojiLinks=jsonArray.toString();
                } catch (JSONException e) {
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
