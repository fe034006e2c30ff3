/*
 * Fetches the info for a single role and stores the parsed contact in ContactStorage; the request
 * carries the current user's id and token together with the role id.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ContactInfoRequest extends BaseNetScene {

    private Map<String, Object> params = new HashMap();

    public ContactInfoRequest(long roleId) {
        LogUtil.d("test", "roleId = "+roleId);
        // The account info is read at construction, so the token sent is the one current at that
        // moment.
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", info.userId);
        params.put("token", info.token);
        params.put("roleId", roleId);
    }

    @Override
    protected String getCmdPath() {
        return "/game/roleinfo";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int flowcontrol, int statusCode, String msg, JSONObject data) {
        // Only when both codes are zero is the "data" object parsed and stored, and a contact that
        // parses to null is dropped; the return value is 0 regardless.
        if (flowcontrol == 0 && statusCode == 0) {
            JSONObject jsonObject = data.optJSONObject("data");
            if (jsonObject != null) {
                Contact contact = Contact.parseContact(jsonObject);
                if (contact != null) {
                    ContactStorage.getInstance().addOrUpdate(contact);
                }
            }
        }
        return 0;
    }
}
