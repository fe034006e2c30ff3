/*
 * Sends a money message through /game/sendmoney and writes the outcome back onto the local
 * MsgInfo. On success the server's fields replace the local ones and the status becomes 0. On
 * errCode -30104 the send is retried after a one-second pause. On any other failure the status
 * becomes 2, and the message is either deleted or kept with a toast.
 */
package com.tencent.gamehelper.netscene;

import android.widget.Toast;

import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.ui.chat.ChatMsgHelper;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.view.TGTToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * 消息发送接口
 */
public class MoneySendScene extends BaseNetScene {
    /**
     * This counter is static, so it is shared by every instance and all messages draw on one retry
     * budget. It is reset to 0 on success and on a final failure.
     */
    private static AtomicInteger retryCount = new AtomicInteger(0);
    private MsgInfo msgInfo;
    private int gameId;
    private Map<String, Object> params;
    private boolean deleteOnFail;

    public MoneySendScene(MsgInfo info, int gameId, String orderId, boolean deleteOnFail, String moneyId) {
        this.msgInfo = info;
        this.gameId = gameId;
        this.deleteOnFail = deleteOnFail;
        this.params = new HashMap<>();
        params.put("roleId", info.f_fromRoleId);
        params.put("gameId", gameId);
        params.put("orderId", orderId);
        params.put("moneyId", moneyId);
    }

    @Override
    protected String getCmdPath() {
        return "/game/sendmoney";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int result, int errCode, String errMsg, JSONObject data) {
        if (result == 0 && errCode == 0) {
            retryCount.set(0);
            if (data == null) {
                // A success with no payload returns -1 before the local row is ever updated.
                return -1;
            }

            JSONObject json = data.optJSONObject("data");
            if (json == null) {
                return -1;
            }

            msgInfo.f_emojiLinks = json.optString("links");
            msgInfo.f_status = 0;
            msgInfo.f_svrId = StringUtils.getJsonLong(json, "messageId");
            msgInfo.f_content = json.optString("content");
            msgInfo.f_style = json.optString("style");
            msgInfo.f_extroInfo = json.optString("extInfo");
            msgInfo.f_createTime = StringUtils.getJsonLong(json, "time");
            if (msgInfo.f_groupId == 0) {
                GameStatReporter.reportRoleInfo(21408, 501);
            } else {
                GameStatReporter.reportRoleInfo(21410, 501);
            }
        } else if (errCode == -30104 && retryCount.getAndIncrement() < 0x5) {
            try {
                Thread.sleep(1000);
                ChatMsgHelper.resendMoneyMsg(msgInfo, gameId, deleteOnFail);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            retryCount.set(0);
            msgInfo.f_status = 2;
            if (msgInfo.f_groupId == 0) {
                GameStatReporter.reportRoleCode(errCode, errMsg, 21409, 501);
            } else {
                GameStatReporter.reportRoleCode(errCode, errMsg, 21411, 501);
            }
            // With deleteOnFail the row is removed and the method returns early, which skips the
            // update at the end.
            if (deleteOnFail) {
                MsgStorage.getInstance().deleteByMsgId(msgInfo);
                return 0;
            } else {
                TGTToast.showToast(PushManager.getInstance().getContext(), "" + errMsg, Toast.LENGTH_SHORT);
            }
        }
        // This line runs on success, on the retry path (where msgInfo is unchanged) and on a
        // failure that keeps the message.
        MsgStorage.getInstance().updateByMsgId(msgInfo);
        return 0;
    }
}
