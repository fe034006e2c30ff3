/*
 * Pulls chat-room messages newer than the highest stored id for one group and saves the ones not
 * yet stored. The constructor reads that id from MsgStorage, fills the request parameters, clears
 * the group's offline-message preference flag and records the start time. parseResult logs the
 * elapsed time, filters the returned entries and batch-saves the rest.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.device.DeviceInfo;
import com.tencent.gamehelper.ui.chat.ChatMsgHelper;
import com.tencent.gamehelper.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfflineChatRoomMessageNetScene extends BaseNetScene
{
    private Map<String, Object> params = new HashMap<String, Object>();
    /**
     * Set in the constructor, so the logged duration spans from construction to reply parsing.
     */
    private long lastRequestTime = 0;

    public OfflineChatRoomMessageNetScene(long groupId)
    {
        // Defaults to type 0.
        this(groupId, 0);
    }

    public OfflineChatRoomMessageNetScene(long groupId, int type)
    {
        long maxMessageId = 0;
        // Type 0 starts from the guest-side maximum id and type 1 from the host-side one. Any
        // other type sends 0 as maxMessageId.
        if (type == 0)
        {
            maxMessageId = MsgStorage.getInstance().getGroupMaxMsgIdWithGuest(groupId);
        }else if(type == 1)
        {
            maxMessageId = MsgStorage.getInstance().getGroupMaxMsgIdWithHost(groupId);
        }
        AccountMgr.PlatformAccountInfo platformAccountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", platformAccountInfo.userId);
        params.put("groupId", groupId);
        params.put("maxMessageId", maxMessageId);
        params.put("type", type);
        // The flag is cleared as soon as the request is built, before any reply arrives.
        GlobalPreferences.getInstance().putBoolean("CHATROOM_OFFLINE_MESSAGE_" + groupId, false);
        lastRequestTime = System.currentTimeMillis();
    }

    @Override
    protected int parseResult(int errorCode, int serviceErrorCode, String msg, JSONObject jsonResp)
    {
        LogUtil.d("test", "OfflineChatRoomMessage 网络耗时：" + (System.currentTimeMillis() - lastRequestTime) + "ms");
        if (errorCode == 0 && serviceErrorCode == 0)
        {
            List<MsgInfo> msgList = new ArrayList<MsgInfo>();
            JSONArray jsonArray = jsonResp.optJSONArray("data");
            if (jsonArray != null)
            {
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    try
                    {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        if (jsonObject != null)
                        {
                            int highVer = jsonObject.optInt("highVer");
                            // A positive highVer sets a version cutoff. With highVer 120, a
                            // version code of 120 or above skips the entry, while highVer 0 never
                            // skips anything.
                            if (highVer > 0 && DeviceInfo.getInstance().getVersionCode() >= highVer)
                            {
                                //当前版本不低于 highVer 时不接收此类消息
                                continue;
                            }
                        }
                        MsgInfo msgInfo = ChatMsgHelper.parseChatMsg(jsonObject);
                        if (msgInfo != null)
                        {
                            //存在这条消息就不再保存
                            if (MsgStorage.getInstance().exist(msgInfo))
                            {
                                continue;
                            }

                            msgList.add(msgInfo);
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                if (msgList.size() > 0)
                {
                    MsgStorage.getInstance().addOrUpdateList(msgList);
                }
            }
        }
        return 0;
    }

    @Override
    protected Map<String, Object> getParams()
    {
        return params;
    }

    @Override
    protected String getCmdPath()
    {
        return "/game/groupmessage";
    }
}
