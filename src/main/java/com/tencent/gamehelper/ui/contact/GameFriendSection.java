/*
 * Game-friend section that shows only a primary list of the current role's friends from
 * ContactManager (list type 0). parseCategories builds one category with online and total counts
 * from that friend list. getTitleFor recounts the online/total pair from the search matches.
 * Records passed to addItem are kept in items, but the shown list is always reloaded from
 * ContactManager.
 */
package com.tencent.gamehelper.ui.contact;

import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.ContactCategory;
import com.tencent.gamehelper.model.RoleFriendShip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameFriendSection extends BaseContactAdapter<RoleFriendShip> {

    @Override
    public void addItem(RoleFriendShip item) {
        items.add(item);
    }

    @Override
    public List<ContactCategory> parseCategories(JSONObject json) {
        // Null entries are skipped; any nonzero f_onlineStatus counts as online.
        int contactCount = 0;
        int onlineCount = 0;
        List<Contact> contacts = ContactManager.getInstance().getFriendsByRole(role);
        for (Contact contact : contacts) {
            if (contact != null) {
                contactCount++;
                if (contact.f_onlineStatus != 0) {
                    onlineCount++;
                }
            }
        }
        List<ContactCategory> sections = new ArrayList<>();
        String name = json.optString("name", "");
        // The online count goes before the total, e.g. 3 online of 10 gives (name, 3, 10, type).
        ContactCategory section = new ContactCategory(name, onlineCount, contactCount, json.optInt("type"));
        // sortKeys handling is the same as in AppContactSection: optional, non-objects skipped,
        // missing id or name become 0 or "".
        JSONArray sortKeies = json.optJSONArray("sortKeys");
        int len = sortKeies != null ? sortKeies.length() : 0;
        if (len > 0) {
            section.sortItems = new ArrayList<>();
            for (int i = 0; i < len; ++i) {
                JSONObject obj = sortKeies.optJSONObject(i);
                if (obj != null) {
                    ContactCategory.SortItem item = new ContactCategory.SortItem(obj.optInt("id", 0), obj.optString("name", ""));
                    section.sortItems.add(item);
                }
            }
        }
        sections.add(section);
        return sections;
    }

    @Override
    public String getTitleFor(String searchText) {
        int contactCount = 0;
        int onlineCount = 0;
        List<Object> contacts = collectItems(searchText);
        for (Object item : contacts) {
            // getPrimaryItems adds only Contact objects, which this cast relies on. For example, 2
            // online among 5 matches gives "2/5".
            Contact contact = (Contact) item;
            if (contact.f_onlineStatus != 0) {
                onlineCount++;
            }
            contactCount++;
        }
        return onlineCount + "/" + contactCount;
    }

    @Override
    public List<Object> getPrimaryItems() {
        List<Object> comingItems = new ArrayList<>();
        List<Contact> friends = ContactManager.getInstance().getFriendsByRole(role);
        comingItems.addAll(friends);
        return comingItems;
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
    protected int getListType() {
        // 0 makes ContactSectionBuilder.collectItems search only the primary list and only when a
        // role is set.
        return 0;
    }

    @Override
    public String getSearchText(Object object) {
        return ((Contact) object).f_roleName;
    }

}
