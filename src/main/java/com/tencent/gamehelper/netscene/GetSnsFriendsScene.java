/*
 * Fetches the social-network friend list for a role and an openId. Each returned contact and its
 * ordered friendship link are written to local storage. Stored links for that openId whose role is
 * missing from the new list are then deleted. An optional tip text for an empty list is kept in
 * preferences keyed by openId, and openId itself is never sent as a request parameter.
 */
package com.tencent.gamehelper.netscene;

import android.text.TextUtils;

import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.SnsFriendShipManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.SnsFriendShip;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.SnsFriendShipStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetSnsFriendsScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();
    /**
     * Used only to key local data: the empty-list tip preference and each SnsFriendShip row belong
     * to this openId.
     */
    private String openId;
    public GetSnsFriendsScene(long roleId, String openId, int sort){
        params.put("roleId", roleId);
        params.put("sort", sort);
        // apiVersion is fixed at 2 for every request.
        params.put("apiVersion", 2);
        this.openId = openId;
    }


    @Override
    protected String getCmdPath() {
        return "/game/snsfriends";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errCode, int errSubCode, String errMsg, JSONObject s2cPack) {
        if (errCode == 0 && errSubCode == 0) {
            if (s2cPack != null) {
                JSONObject data = s2cPack.optJSONObject("data");

                if(data != null) {
                    JSONArray list = data.optJSONArray("list");
                    String tip = data.optString("tip");
                    /**
                     * 没有数据的提醒文字
                     */
                    if(!TextUtils.isEmpty(tip)) {
                        GlobalPreferences.getInstance().putString("SNS_EMPTY_TIP_" + openId, tip);
                    }

                    // When the response has no list, no rows are added or deleted, so existing
                    // links stay.
                    if (list != null) {
                        List<Contact> contactList = new ArrayList<>();
                        List<SnsFriendShip> snsFriendShipList = new ArrayList<>();
                        // Entries that Contact.parseContact rejects are skipped, but i still
                        // advances, so f_order keeps the server position. For example, if entry 1
                        // of 3 fails, the kept entries get orders 0 and 2.
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject item = list.optJSONObject(i);
                            Contact contact = Contact.parseContact(item);
                            if (contact != null) {
                                contactList.add(contact);
                                String snsName = item.optString("snsName");

                                SnsFriendShip snsFriendShip = new SnsFriendShip();
                                snsFriendShip.f_openId = openId;
                                snsFriendShip.f_roleId = contact.f_roleId;
                                snsFriendShip.f_snsName = snsName;
                                snsFriendShip.f_order = i;
                                snsFriendShipList.add(snsFriendShip);
                            }
                        }

                        // Contacts are written before friendship rows. Both writes are
                        // add-or-update calls.
                        if (contactList.size() > 0) {
                            ContactStorage.getInstance().addOrUpdateList(contactList);
                        }

                        if (snsFriendShipList.size() > 0) {
                            SnsFriendShipStorage.getInstance().addOrUpdateList(snsFriendShipList);
                        }

                        /**
                         * 这里要删除不在列表里了的人
                         */
                        List<SnsFriendShip> cursList = SnsFriendShipManager.getInstance().getSnsFriendShipList(openId);
                        if(cursList != null && cursList.size() > 0){
                            List<SnsFriendShip> deleteSnsFriendShipList = new ArrayList<>();
                            for(SnsFriendShip oldShip:cursList){
                                boolean exsit = false;
                                for(SnsFriendShip newShip:snsFriendShipList){
                                    if(newShip.f_roleId == oldShip.f_roleId){
                                        exsit = true;
                                        break;
                                    }
                                }

                                if(!exsit){
                                    deleteSnsFriendShipList.add(oldShip);
                                }
                            }

                            if(deleteSnsFriendShipList.size() > 0){
                                SnsFriendShipStorage.getInstance().delList(deleteSnsFriendShipList);
                            }
                        }
                    }
                }
            }
        }
        return 0;
    }
}
