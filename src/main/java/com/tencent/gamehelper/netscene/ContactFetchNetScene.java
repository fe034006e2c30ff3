/*
 * Requests role info for one or more role ids and stores each returned contact in ContactStorage.
 * Both constructors lead into fillParams, which adds the current user's id and token and joins the
 * ids and the requested keys into pipe-separated strings. parseResult walks the returned list and
 * skips items that fail to parse.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.storage.ContactStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
    获取一个或多个联系人信息
 */
public class ContactFetchNetScene extends BaseNetScene {

    private Map<String, Object> params = new HashMap();

    public ContactFetchNetScene(long userId, String[] keys) {
        List<Long> list = new ArrayList<>();
        // The single id is wrapped in a one-element list so both constructors share fillParams.
        list.add(userId);
        fillParams(list, keys);
    }

    public ContactFetchNetScene(List<Long> userIds, String[] keys) {
        fillParams(userIds, keys);
    }

    private void fillParams(List<Long> userIds, String[] keys) {
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("userId", info.userId);
        params.put("token", info.token);

        // Example: ids [10, 20, 30] become "10|20|30" with no trailing pipe; a null or empty list
        // leaves roleIds out entirely, and keys are handled the same way.
        if (userIds != null && userIds.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < userIds.size(); i++) {
                sb.append(userIds.get(i));
                if (i < userIds.size() - 1) {
                    sb.append("|");
                }
            }
            params.put("roleIds", sb.toString());
        }

        if (keys != null && keys.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < keys.length; i++) {
                sb.append(keys[i]);
                if (i < keys.length - 1) {
                    sb.append("|");
                }
            }
            params.put("keys", sb.toString());
        }
    }

    @Override
    protected String getCmdPath() {
        return "/game/roleinfos";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int flowcontrol, int statusCode, String msg, JSONObject data) {
        // Storage is updated only when both codes are zero and the body holds data.list; the
        // method returns 0 in every case.
        if (flowcontrol == 0 && statusCode == 0 && data != null) {
            JSONObject jsonObject = data.optJSONObject("data");
            if (jsonObject != null) {
                JSONArray listJson = jsonObject.optJSONArray("list");
                if (listJson != null && listJson.length() > 0) {
                    for (int i = 0; i < listJson.length(); i++) {
                        try {
                            Contact contact = Contact.parseContact(listJson.getJSONObject(i));
                            if (contact != null) {
                                ContactStorage.getInstance().addOrUpdate(contact);
                            }
                        } catch (Exception ex) {
                            // An entry for which getJSONObject or parseContact throws is skipped,
                            // and the rest of the list is still stored.
                            continue;
                        }
                    }
                }
            }
        }
        return 0;
    }
}
