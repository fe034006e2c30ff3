/*
 * One adapter per group category. parseCategories takes the group id from the order entry's id and
 * matches it against the records added through addItem. For each match it builds a category
 * holding the group Contact, its member count and its online count from GroupMemberShipManager.
 * The list shows that group's members, and the title is online over f_friendGroupCount. category
 * must be set to a parsed category before getTitleFor or getPrimaryItems run, since both read
 * category.con.
 */
package com.tencent.gamehelper.ui.contact;

import android.text.TextUtils;

import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.GroupMemberShipManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.ContactCategory;
import com.tencent.gamehelper.model.RoleFriendShip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GroupSection extends BaseContactAdapter<RoleFriendShip> {

    @Override
    public void addItem(RoleFriendShip item) {
        items.add(item);
    }

    @Override
    public List<ContactCategory> parseCategories(JSONObject json) {
        List<ContactCategory> sections = new ArrayList<>();
        for (RoleFriendShip ship : items)  {
            String id = json.optString("id");
            if (id != null) {
                int index = id.indexOf("_");
                // Takes the text after the first underscore, e.g. "groupId_12345" gives "12345";
                // with no underscore indexOf is -1 and the whole id is used.
                String groupIdStr = id.substring(index + 1);
                // Every record whose id equals the parsed number adds a category, so two records
                // for one group give two categories; ship.f_order is carried into each one.
                if (ship.f_roleId == Integer.valueOf(groupIdStr)) {
                    Contact group = ContactManager.getInstance().getContact(ship.f_roleId);
                    if (group != null) {
                        int count = GroupMemberShipManager.getInstance().getGroupMemberCount(group.f_roleId);
                        int onlineCount = GroupMemberShipManager.getInstance().getGroupMemberOnlineCount(group.f_roleId);
                        ContactCategory category = new ContactCategory(json.optString("name"), onlineCount, count, json.optInt("type"), ship.f_order);
                        category.con = group;
                        sections.add(category);
                    }
                }
            }
        }
        return sections;
    }

    @Override
    public String getTitleFor(String searchText) {
        int onlineCount = 0;
        // Without a keyword the online count stored in the category at parse time is used; with
        // one, it is recounted from the matches.
        if(TextUtils.isEmpty(searchText)) {
            onlineCount = category.currOnline;
        }else {
            List<Object> items = collectItems(searchText);
            for (Object item : items) {
                Contact contact = (Contact) item;
                if (contact.f_onlineStatus != 0) {
                    onlineCount++;
                }
            }
        }
        String onlineText;
        // Zero online shows "?" instead of 0, e.g. "?/8".
        if (onlineCount > 0) {
            onlineText = String.valueOf(onlineCount);
        } else {
            onlineText = "?";
        }
        return onlineText + "/" + category.con.f_friendGroupCount;
    }

    @Override
    public List<Object> getPrimaryItems() {
        List<Object> list = new ArrayList<>();
        Contact group = category.con;
        if (group != null) {
            List<Contact> friends = GroupMemberShipManager.getInstance().getGroupMemberByGroup(group.f_roleId);
            if (friends != null) {
                list.addAll(friends);
            }
        }
        return list;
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
    public String getSearchText(Object object) {
        return ((Contact) object).f_roleName;
    }
}
