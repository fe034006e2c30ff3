/*
 * Pulls the user's pending offline messages and routes them by kind. getParams adds the current
 * user id and token on each call. parseResult sorts entries with accountId into official messages
 * and entries with c2c into private ones, and ignores the rest. dispatchMessages saves the
 * official ones and reports their ids as read, while private ones go to
 * ChatMessageNetScene.processMessages. Type-40 messages get a cleanup pass at the end of dispatch.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.OfficialAccountManager;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.OfficialAccountsItem;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.ui.chat.ChatMsgHelper;
import com.tencent.gamehelper.ui.chat.ChatUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfflineMessageNetScene extends BaseNetScene
{

    private Map<String, Object> params = new HashMap<String, Object>();

    @Override
    protected int parseResult(int errorCode, int serviceErrorCode, String msg, JSONObject jsonResp)
    {
        if (errorCode == 0 && serviceErrorCode == 0)
        {
            JSONArray jsonArray = jsonResp.optJSONArray("data");
            if (jsonArray != null)
            {

                JSONArray officialMsgs = new JSONArray();
                JSONArray c2cMsgs = new JSONArray();
                for (int i=0; i<jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    if(jsonObject != null){
                        // The checks run in this order, so an entry with both accountId and c2c
                        // counts as official. Entries with only fromUserId fall into the empty
                        // branch and are dropped.
                        if(jsonObject.has( "accountId" ))   {
                            officialMsgs.put(jsonObject );
                        }else if(jsonObject.has("c2c")) {
                            c2cMsgs.put(jsonObject );
                        }else if( jsonObject.has( "fromUserId"  ) )   {

                        }
                    }
                }
                if(officialMsgs.length() > 0) {
                    dispatchMessages(officialMsgs);
                }

				//处理私聊消息
                if(c2cMsgs.length() > 0) {

                    // A fresh scene instance is used here only for its processMessages routine; it
                    // is not sent here.
                    ChatMessageNetScene netscene = new ChatMessageNetScene();
                    netscene.processMessages(false ,c2cMsgs ,true ,0 );
                }
            }
        }
        return 0;
    }

    private void dispatchMessages(JSONArray jsonArray)
    {
        // infoList holds new official messages to store, and hasreadMsgList holds those ChatUtil
        // handled by type. combineMsgList gets every parsed type-40 message, filled before the
        // handled and duplicate checks, so it includes both kinds.
        List<MsgInfo> infoList = new ArrayList<MsgInfo>();
        List<MsgInfo> hasreadMsgList = new ArrayList<MsgInfo>();

        List<MsgInfo> combineMsgList = new ArrayList<MsgInfo>();

        for (int i = 0; i < jsonArray.length(); i++)
        {
            try
            {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject == null)
                {
                    continue;
                }
                if( jsonObject.has( "accountId" ) ) {
                    boolean needAdd = false;
                    MsgInfo msgInfo = ChatMsgHelper.parseOfficialMsg(jsonObject);
                    if (msgInfo != null) {

                        if(msgInfo.f_type == 40){
                            combineMsgList.add( msgInfo );
                        }

                        // The gameId comes from each entry itself and defaults to 0 when absent.
                        if (ChatUtil.handleMsgByType(msgInfo, jsonObject, jsonObject.optInt("gameId"))) {
                            hasreadMsgList.add(msgInfo);
                            continue;
                        }

                        //存在这条消息就不再保存
                        if (MsgStorage.getInstance().exist(msgInfo)) {
                            continue;
                        }
                        // Same rule as the group pull: the message is kept only when the user's
                        // own contact exists and the account is known, and it takes that account's
                        // icon and name.
                        if (AppContactManager.getInstance().getMySelfContact() != null) {
                            //需要判断有没有下载官方账号信息，没有官方账号信息暂时先不保存
                            OfficialAccountsItem item = OfficialAccountManager.getInstance().getOfficialAccountById(msgInfo.f_fromRoleId);
                            if (item != null) {
                                msgInfo.f_fromUserIcon = item.f_icon;
                                msgInfo.f_fromRoleName = item.f_name;
                                needAdd = true;
                            }
                        }

                        if (needAdd) {
                            infoList.add(msgInfo);
                        }
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        StringBuilder msgIds = new StringBuilder();
        if (infoList.size() > 0)
        {
            //f_type 为 6 且 f_msgType 为 2 的消息不入库
            List<MsgInfo> storedList = new ArrayList<MsgInfo>();
            for (MsgInfo info : infoList)
            {
                // These messages stay out of storage, but their ids are still reported as read
                // below.
                if (info.f_type == 6 && info.f_msgType == 2){
                    continue;
                }
                storedList.add(info);
            }
            MsgStorage.getInstance().addOrUpdateList(storedList);

            //加入infolist的这些消息需要向服务器标记已读
            for (int i = 0; i < infoList.size(); i++)
            {
                MsgInfo msgInfo = infoList.get(i);
                msgIds.append(msgInfo.f_svrId);
                if (i < infoList.size() - 1)
                    msgIds.append("|");
            }
        }

        if (hasreadMsgList.size() > 0)
        {
            // The separator is added only when stored ids came first; for example, 11|12 plus
            // handled id 13 gives 11|12|13.
            if (msgIds.length() > 0)
            {
                msgIds.append("|");
            }
            for (int i = 0; i < hasreadMsgList.size(); i++)
            {
                MsgInfo msgInfo = hasreadMsgList.get(i);
                msgIds.append(msgInfo.f_svrId);
                if (i < hasreadMsgList.size() - 1)
                    msgIds.append("|");
            }
            MessageReadNetScene netScene = new MessageReadNetScene(msgIds.toString());
            SceneCenter.getInstance().send(netScene);
        }

        if (msgIds.length() > 0)
        {
            MessageReadNetScene netScene = new MessageReadNetScene(msgIds.toString());
            SceneCenter.getInstance().send(netScene);
        }

        // This runs only when at least two type-40 messages arrived in this pull. Those whose link
        // payload does not set isLocalCombineMsg to true are deleted from storage.
        if (combineMsgList.size() > 1)
        {

            List<MsgInfo> tmpClearMsgList = new ArrayList<>();
            for (MsgInfo msgInfo : combineMsgList)
            {
                JSONObject contentJsonObject = ChatUtil.parseLinkPayload(msgInfo);
                if (!contentJsonObject.optBoolean("isLocalCombineMsg"))
                {
                    tmpClearMsgList.add(msgInfo);
                }
            }

            if (tmpClearMsgList.size() > 0)
            {
                MsgStorage.getInstance().delList( tmpClearMsgList, false);
            }
        }

    }

    @Override
    protected Map<String, Object> getParams()
    {
        // Reads the platform account on every call and overwrites userId and token in the shared
        // map, so the values match the account at the time getParams runs.
        AccountMgr.PlatformAccountInfo accountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId",accountInfo.userId);
        params.put("token",accountInfo.token);
        return params;
    }

    @Override
    protected String getCmdPath()
    {
        return "/game/offlinemessage";
    }
}
