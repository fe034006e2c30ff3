/*
 * Loads one group's member list from "/game/groupmembers". Each parsed member gets its position in
 * this group merged into its per-group position data and a membership row in server order. All
 * members go to GroupMemberShipManager in one batch. The online count is then written as a text
 * summary onto the group contact passed to the constructor.
 */
package com.tencent.gamehelper.netscene;

import android.text.TextUtils;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.GroupMemberShipManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GroupMemberShip;
import com.tencent.gamehelper.model.Role;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

//群成员列表
public class GroupMembersScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<>();
    /**
     * This is the caller's own contact object. parseResult writes f_friendGroupCountStr into it,
     * so the caller sees the online summary after the reply is handled.
     */
    private Contact group;

    public GroupMembersScene(Role role, Contact group){
        this.group = group;
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();;
        params.put("userId", info.userId);
        params.put("token", info.token);
        params.put("gameId", role.f_gameId);
        params.put("areaId", role.f_areaId);
        params.put("serverId", role.f_serverId);
        params.put("groupType", group.f_groupType);
        // The group contact's f_roleId is sent as the group id. It is also reused as the
        // membership key and as the key in each member's position map.
        params.put("groupId", group.f_roleId);
        params.put("apiVersion", 2);
    }

    @Override
    protected String getCmdPath() {
        return "/game/groupmembers";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errType, int errCode, String msg, JSONObject data) {
        // On an error reply, no member is saved and the group's online summary is left unchanged.
        if(errType == 0 && errCode == 0) {
            //群成员
            List<Contact> listContact = new ArrayList<>();
            List<GroupMemberShip> listShip = new ArrayList<>();
            JSONArray jsonArray = data.optJSONArray("data");
            if(jsonArray != null) {
                int l = jsonArray.length();
                int onlineCount = 0;
                for(int i = 0; i < l; i++) {
                    JSONObject jsonContact = null;

                    try {
                        jsonContact = jsonArray.getJSONObject(i);
                        Contact contact = Contact.parseContact(jsonContact);
                        if(contact != null) {
                            // Any nonzero f_onlineStatus counts as online.
                            if(contact.f_onlineStatus != 0){
                                //在线
                                onlineCount++;
                            }

                            JSONObject posObj = null;
                            // f_teamPosData holds a JSON object keyed by group id, so one contact
                            // can keep positions for several groups. For example, {"5":"1"}
                            // becomes {"5":"1","9":"3"} after a reply for group 9 gives pos "3". A
                            // missing pos is stored as "".
                            if(TextUtils.isEmpty(contact.f_teamPosData)){
                                posObj = new JSONObject();
                            }
                            else {
                                // A malformed stored string throws JSONException here. The catch
                                // below then leaves this member out of the batch.
                                posObj = new JSONObject(contact.f_teamPosData);
                            }

                            posObj.put(""+group.f_roleId, jsonContact.optString("pos"));
                            contact.f_teamPosData = posObj.toString();

                            listContact.add(contact);
                            GroupMemberShip groupMemberShip = new GroupMemberShip();
                            groupMemberShip.f_roleId = contact.f_roleId;
                            groupMemberShip.f_belongToGroupId = group.f_roleId;
                            groupMemberShip.f_order = i;
                            groupMemberShip.f_type = 0;
                            listShip.add(groupMemberShip);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                GroupMemberShipManager.getInstance().updateGroupMemberAndGroupMemberShip(group.f_roleId, listContact, listShip);
                // Counts only members parsed without error. It is set after the batch is handed
                // over, and only when the reply has a data array.
                group.f_friendGroupCountStr = onlineCount+"人在线";
            }
        }
        return 0;
    }
}
