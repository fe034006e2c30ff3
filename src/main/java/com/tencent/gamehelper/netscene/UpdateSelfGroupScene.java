/*
 * Renames a group for one role through /game/updateselfgroup. Once the server accepts, the new
 * name is written into the locally cached group contact and session. The constructor keeps the
 * group id, role id and name as fields because parseResult needs them to find those local records.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.SessionMgr;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.Session;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.SessionStorage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 更新个人群名称
 */

public class UpdateSelfGroupScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap<>();
    private long groupId;
    private long roleId;
    private String groupName;

    public UpdateSelfGroupScene(long roleId, long groupId, String groupName) {
        params.put("roleId", roleId);
        params.put("groupId", groupId);
        params.put("groupName", groupName);
        // userId is added only when platform account info exists; otherwise the request goes
        // without it.
        AccountMgr.PlatformAccountInfo platformAccountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        if (platformAccountInfo != null) {
            params.put("userId", platformAccountInfo.userId);
        }

        this.groupId = groupId;
        this.roleId = roleId;
        this.groupName = groupName;
    }

    @Override
    protected String getCmdPath() {
        return "/game/updateselfgroup";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int result, int errCode, String errMsg, JSONObject data) {
        if (result == 0 && errCode == 0) {
            Contact contact = ContactManager.getInstance().getContact(groupId);
            // The session is looked up with a first argument of 0, together with the group and
            // role ids.
            Session session = SessionMgr.getInstance().getSession(0, groupId, roleId);
            // The contact and the session are updated independently, and either one is skipped if
            // it is missing. On failure, nothing local changes.
            if (contact != null) {
                contact.f_roleName = groupName;
                ContactStorage.getInstance().update(contact);
            }
            if (session != null) {
                session.f_roleName = groupName;
                SessionStorage.getInstance().update(session);
            }
        }
        return 0;
    }
}
