/*
 * Sends an online setting for the given roles in a group, then stores the group contact that the
 * server returns. The group id passed to the constructor is kept so that it can fill a reply that
 * lacks one.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.storage.ContactStorage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetGroupOnlineScene extends BaseNetScene {
    private Map<String, Object> params = new HashMap<String, Object>();
    private long groupId = 0;
    public SetGroupOnlineScene(String roleIds,long groupId, int online, int type, int gameId, long subGroupId, int force){
        AccountMgr.PlatformAccountInfo account = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", account.userId);
        params.put("token", account.token);
        params.put("roleIds", roleIds);
        params.put("online", online);
        params.put("groupId", groupId);
        params.put("type", type);
        params.put("gameId", gameId);
        // Kept so parseResult can supply the id when the response data omits it.
        this.groupId = groupId;
        params.put("subGroupId", subGroupId);
        params.put("force", force);

    }

    @Override
    protected String getCmdPath() {
        return "/game/setgrouponline";
    }
    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errType, int errCode, String errMsg, JSONObject retJson) {
        // Only a fully successful reply with a body updates storage; any other reply is ignored.
        if(errType == 0 && errCode == 0 && retJson != null) {
            JSONObject data = retJson.optJSONObject("data");
            if(data != null) {
                // An id that is already present is never overwritten; the request's groupId is
                // only added when the key is absent, so Contact.parseGroupContact still sees a
                // group id.
                if (!data.has("groupId")) {
                    try {
                        data.put("groupId", groupId);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
                Contact contact = Contact.parseGroupContact(data);
                // parseGroupContact may return null here, in which case nothing is stored.
                if (contact != null) {
                    ContactStorage.getInstance().addOrUpdate(contact);
                }
            }
        }
        // Returns 0 on every path, whether or not a contact was saved.
        return 0;
    }
}
