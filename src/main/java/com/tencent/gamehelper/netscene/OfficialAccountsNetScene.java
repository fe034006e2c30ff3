/*
 * Fetches the official accounts for one game and makes local storage mirror the reply. On success
 * each returned entry is parsed, given the locally stored settings of the same account, and saved.
 * Stored rows of this game whose account id was not returned are then deleted. Last, each followed
 * account that has no session yet gets a one-time welcome session. The gameId field keeps the
 * parse, the purge query and the welcome pass on the game the request was made for.
 */
package com.tencent.gamehelper.netscene;

import android.text.TextUtils;

import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.SessionMgr;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.OfficialAccountsItem;
import com.tencent.gamehelper.model.Session;
import com.tencent.gamehelper.storage.OfficialAccountsStorage;
import com.tencent.gamehelper.storage.SessionStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取游戏的官方账号列表
 */
public class OfficialAccountsNetScene extends BaseNetScene
{

    private Map<String, Object> params = new HashMap<String, Object>();
    private int gameId = 0;
    public OfficialAccountsNetScene(String userId,int gameId)
    {
        this.gameId = gameId;
        params.put("userId", userId);
        params.put("gameId",gameId);
    }

    @Override
    protected int parseResult(int errorCode, int serviceErrorCode, String msg, JSONObject jsonResp)
    {
        if (errorCode == 0 && serviceErrorCode == 0)
        {
            // A missing data array skips all work, so nothing is deleted. An empty array, by
            // contrast, saves nothing and then deletes every stored account of this game.
            JSONArray jsonArray = jsonResp.optJSONArray("data");
            if (jsonArray != null)
            {
                List<OfficialAccountsItem> itemList = new ArrayList<OfficialAccountsItem>();
                for (int index = 0;index < jsonArray.length();index++)
                {
                    // Null parse results are skipped, which also keeps them out of the id set used
                    // for deletion below.
                    OfficialAccountsItem item = OfficialAccountsItem.initFromJson(jsonArray.optJSONObject(index),gameId);
                    if (item != null)
                    {
                        //将本地已有的设置信息也保存下来
                        List<OfficialAccountsItem> itemsettingList = OfficialAccountsStorage.getInstance().getSelectItemList("f_accountId = ?",new String[]
                                {
                                        item.f_accountId + ""
                                });
                        // f_settings is copied from the first stored row with the same account id,
                        // so the save below does not replace the local value with the parsed one.
                        // Accounts with no stored row keep the parsed value.
                        if (itemsettingList != null && itemsettingList.size() > 0)
                        {
                            OfficialAccountsItem itemsetting = itemsettingList.get(0);
                            item.f_settings = itemsetting.f_settings;
                        }

                        itemList.add(item);
                    }
                }
                //保存官方账号
                if (itemList.size() > 0)
                {
                    OfficialAccountsStorage.getInstance().addOrUpdateList(itemList);
                }
                //清除本地有而返回列表中没有的官方账号
                HashSet<Integer> accountidset = new HashSet<Integer>();
                for (OfficialAccountsItem offItem : itemList)
                {
                    accountidset.add(offItem.f_accountId);
                }
                List<OfficialAccountsItem> needDelList = new ArrayList<OfficialAccountsItem>();
                List<OfficialAccountsItem> storageList =  OfficialAccountsStorage.getInstance().getSelectItemList("f_gameId = ?",new String[]{gameId+""});
                for (OfficialAccountsItem item : storageList)
                {
                    if (!accountidset.contains(item.f_accountId))
                    {
                       needDelList.add(item);
                    }
                }
                OfficialAccountsStorage.getInstance().delList(needDelList);

                //设置官方账号关注的话 需要向官方账号session中插入一条欢迎消息
                List<OfficialAccountsItem> filterList = OfficialAccountsStorage.getInstance().getSelectItemList("f_gameId = ?",new String[]{gameId+""});
                AppContact contact = AppContactManager.getInstance().getMySelfContact();
                // Without the user's own contact there is no owner id for a session, so no welcome
                // is added.
                if (filterList != null && filterList.size() > 0 && contact != null)
                {
                    for (OfficialAccountsItem item : filterList)
                    {
                        // Only f_follow values 1 and 2 count here.
                        if (item.f_follow == 1 || item.f_follow == 2)
                        {
                            //判断account 有没有对应的session
                            Session session = SessionMgr.getInstance().getSession(3, item.f_accountId, contact.f_userId);
                            // The flag is per user and account; for example, user 100 and account
                            // 7 give a key ending in 100_7. Once the flag is set, no welcome is
                            // created again for that pair, even when no session is found.
                            String sessionkey = "KEY_OFFICIAL_SESSION_ALREADY_ADD__" + contact.f_userId + "_" + item.f_accountId;
                            if (session == null && !GlobalPreferences.getInstance().getBooleanOrDefault(sessionkey,false))
                            {
                                //没有session就创建一个
                                session = new Session();
                                session.f_belongRoleId = contact.f_userId;
                                session.f_roleId = item.f_accountId;
                                session.f_groupId = 0;
                                // Uses a default greeting prefix plus the account name when the
                                // account has no welcome text.
                                session.f_msgContent = TextUtils.isEmpty(item.f_welcome) ? "欢迎进入" + item.f_name : item.f_welcome;
                                session.f_showContent = TextUtils.isEmpty(item.f_welcome) ? "欢迎进入" + item.f_name : item.f_welcome;
                                session.f_msgStatus = 0;
                                session.f_sessionType = 3;
                                session.f_newMsg = 1;
                                session.f_roleName = item.f_name;
                                // The timestamp is in seconds, not milliseconds.
                                session.f_lastMsgUpdateTime = System.currentTimeMillis() / 1000;
                                //每个账号只加一次欢迎信息
                                GlobalPreferences.getInstance().putBoolean(sessionkey,true);
                                SessionStorage.getInstance().addOrUpdate(session);
                            }
                        }
                    }
                }
            }
        }
        return 0;
    }

    @Override
    protected String getCmdPath()
    {
        return "/user/offaccs";
    }

    @Override
    protected Map<String, Object> getParams()
    {
        return params;
    }
}
