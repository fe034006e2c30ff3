/*
 * Section for the role's SNS friends. parseCategories builds a single category named by data or by
 * account type, with online and total counts of the manager's friend list and optional sort
 * options from "sortKeys". getPrimaryItems returns those same friends. getTitleFor shows
 * "online/total" for the items under a header, and the empty text comes from a tip stored per open
 * id.
 */
package com.tencent.gamehelper.ui.contact;

import android.text.TextUtils;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.SnsFriendShipManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.ContactCategory;
import com.tencent.gamehelper.model.SnsFriendShip;
import com.tencent.gamehelper.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SnsFriendContactSource extends BaseContactAdapter<SnsFriendShip> {

    @Override
    public List<ContactCategory> parseCategories(JSONObject data) {
        int onlineCount = 0;
        int friendCount = 0;
        List<Contact> onlines = SnsFriendShipManager.getInstance().getSnsFriend(role);
        // Null entries are skipped; a friend counts as online when f_onlineStatus is non-zero.
        // Three friends with one online give 1 and 3.
        for (Contact contact : onlines) {
            if (contact != null) {
                friendCount++;
                if (contact.f_onlineStatus != 0) {
                    onlineCount++;
                }
            }
        }

        List<ContactCategory> list = new ArrayList<>();
        String name = data.optString("name");
        // A missing or empty "name" falls back to a label chosen by whether the role's uin is a QQ
        // account.
        if (TextUtils.isEmpty(name)) {
            name = ViewUtils.isQqAccount(role.f_uin) ? "QQ好友" : "微信好友";
        }
        ContactCategory item = new ContactCategory(name, onlineCount, friendCount, data.optInt("type"));

        JSONArray array = data.optJSONArray("sortKeys");
        // Without "sortKeys", sortItems keeps its default value; entries that are not objects are
        // skipped.
        int length = array != null ? array.length() : 0;
        if (length > 0) {
            item.sortItems = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj == null) {
                    continue;
                }
                // A sort key missing "id" or "name" gets 0 or an empty string.
                ContactCategory.SortItem sortItem = new ContactCategory.SortItem(obj.optInt("id", 0), obj.optString("name", ""));
                item.sortItems.add(sortItem);
            }
        }

        list.add(item);

        return list;
    }

    @Override
    public String getTitleFor(String header) {
        // The raw List cast treats every collected item under the header as a Contact; two online
        // out of five gives "2/5".
        List<Contact> contacts = (List<Contact>) (List) collectItems(header);
        int friendCount = 0;
        int onlineCount = 0;
        for (Contact contact : contacts) {
            if (contact.f_onlineStatus != 0) {
                onlineCount++;
            }
            friendCount++;
        }
        return onlineCount + "/" + friendCount;
    }

    @Override
    public List<Object> getPrimaryItems() {
        List<Object> contacts = new ArrayList<>();
        List<Contact> onlines = SnsFriendShipManager.getInstance().getSnsFriend(role);
        contacts.addAll(onlines);
        return contacts;
    }

    @Override
    public List<Object> getSecondaryItems() {
        return null;
    }

    @Override
    public List<Object> getTertiaryItems() {
        return null;
    }

    @Override
    public String getSearchText(Object contact) {
        return ((Contact) contact).f_roleName;
    }

    @Override
    public void addItem(SnsFriendShip item) {
        items.add(item);
    }

    @Override
    protected int getListType() {
        return 0;
    }

    @Override
    protected String getEmptyText() {
        // The stored tip is looked up per open id, with a fixed default when none is stored.
        String content = GlobalPreferences.getInstance().getString("SNS_EMPTY_TIP_" + role.f_openId);
        if (TextUtils.isEmpty(content)) {
            content = "英雄！启动游戏后再来试试~";
        }

        // In search mode a shared search-empty string replaces the stored tip.
        return searchMode ? PushManager.getInstance().getContext().getString(R.string.normal_search_contact_empty_text) : content;
    }
}
