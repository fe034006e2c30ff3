/*
 * Pulls offline group messages for one game and stores the new ones. The constructor sends the
 * caller's maxMessageId along with the highest offline message id already stored for that game.
 * saveOfflineMessages treats each returned entry as either an official-account message or an
 * ordinary one. It applies version, duplicate and type rules before saving.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.OfficialAccountManager;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.OfficialAccountsItem;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.device.DeviceInfo;
import com.tencent.gamehelper.ui.chat.ChatMsgHelper;
import com.tencent.gamehelper.ui.chat.ChatUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 拉取离线群消息
 */
public class OfflineGroupMessageNetScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<String, Object>();
    /**
     * Kept so official messages are handled against the game the request was made for.
     */
    private int gameId;

    public OfflineGroupMessageNetScene(int gameId, long maxMessageId) {
        AccountMgr.PlatformAccountInfo accountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", accountInfo.userId);
        params.put("gameId", gameId);
        params.put("maxMessageId", maxMessageId);
        params.put("maxOffMessageId", MsgStorage.getInstance().getGameOffMaxMsgId(gameId));
        this.gameId = gameId;
    }

    @Override
    protected int parseResult(int errorCode, int serviceErrorCode, String msg, JSONObject jsonResp) {
        if (errorCode == 0 && serviceErrorCode == 0) {
            JSONArray jsonArray = jsonResp.optJSONArray("data");
            if (jsonArray != null) {
                saveOfflineMessages(jsonArray);
            }
        }
        return 0;
    }

    private void saveOfflineMessages(JSONArray jsonArray) {
        List<MsgInfo> msgList = new ArrayList<MsgInfo>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject != null) {
                    int highVer = jsonObject.optInt("highVer");
                    // Same version cutoff as the chat-room pull: an entry whose positive highVer
                    // is at or below the app's version code is skipped.
                    if (highVer > 0 && DeviceInfo.getInstance().getVersionCode() >= highVer) {
                        //当前版本不低于 highVer 时不接收此类消息
                        continue;
                    }
                }
                boolean needAdd = false;
                // Entries carrying accountId are official-account messages; everything else is
                // parsed as an ordinary chat message.
                if (jsonObject.has("accountId")) {
                    //官方账号消息
                    MsgInfo msgInfo = ChatMsgHelper.parseOfficialMsg(jsonObject);
                    if (msgInfo != null) {
                        // When ChatUtil handles the message by its type, it is not stored here.
                        if (ChatUtil.handleMsgByType(msgInfo, jsonObject, this.gameId)) {
                            continue;
                        }

                        //存在这条消息就不再保存
                        if (MsgStorage.getInstance().exist(msgInfo)) {
                            continue;
                        }
                        // An official message is kept only if the user's own contact exists and
                        // OfficialAccountManager already knows the sending account. The account's
                        // icon and name are then copied onto the message; otherwise the message is
                        // dropped for this pull.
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
                            msgList.add(msgInfo);
                        }
                    }
                } else {
                    MsgInfo systemMsgInfo = ChatMsgHelper.parseChatMsg(jsonObject);
                    if (systemMsgInfo != null) {
                        //存在这条消息就不再保存
                        if (MsgStorage.getInstance().exist(systemMsgInfo)) {
                            continue;
                        }
                        // Types 3 and 15 are written one at a time right away. Every other new
                        // message waits for the single batch save at the end.
                        if (systemMsgInfo.f_type == 3 ||
                                systemMsgInfo.f_type == 15) {
                            MsgStorage.getInstance().addOrUpdate(systemMsgInfo);
                            continue;
                        }

                        msgList.add(systemMsgInfo);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (msgList.size() > 0) {
            MsgStorage.getInstance().addOrUpdateList(msgList);
        }
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected String getCmdPath() {
        return "/game/offlinegroupmessage";
    }
}
