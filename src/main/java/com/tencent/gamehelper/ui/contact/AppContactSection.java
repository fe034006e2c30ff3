/*
 * Supplies the contact-list sections for the three category types TYPE_APPFRIENDS, TYPE_STRANGER
 * and TYPE_BLACKLIST, and switches on the inherited category.type in each method that reads it.
 * The primary list holds role contacts from ContactManager, for strangers and blacklist only. The
 * secondary list holds AppContactManager entries looked up by contactId, and for app friends a
 * limit notice row is appended. getListType tells ContactSectionBuilder.collectItems which of
 * these lists a search reads. With no category set, both lists are empty and the base class
 * defaults apply.
 */
package com.tencent.gamehelper.ui.contact;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.ContactCategory;
import com.tencent.gamehelper.model.DBItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 联系人列表
 */
public class AppContactSection extends BaseContactAdapter<DBItem> {

    @Override
    protected String getEmptyText() {
        // -1 means no resource was picked, so a type outside the three below falls through to the
        // base class text.
        int res = -1;
        if (category != null) {
            // Each type has two wordings: the search-mode one for "no matches" and the other for
            // an empty list.
            switch (category.type) {
                case ContactCategory.TYPE_APPFRIENDS:
                    res = searchMode ? R.string.app_search_contact_empty_text : R.string.app_contact_empty_text;
                    break;
                case ContactCategory.TYPE_STRANGER:
                    res = searchMode ? R.string.stranger_search_contact_empty_text : R.string.stranger_contact_empty_text;
                    break;
                case ContactCategory.TYPE_BLACKLIST:
                    res = searchMode ? R.string.blacklist_search_contact_empty_text : R.string.blacklist_contact_empty_text;
                    break;
            }
        }
        // Android resource ids are positive, so res > 0 separates a picked string from the -1
        // marker; the string is resolved through the context held by PushManager.
        return res > 0 ? PushManager.getInstance().getContext().getString(res) : super.getEmptyText();
    }

    @Override
    public List<Object> getPrimaryItems() {
        List<Object> contacts = new ArrayList<>();
        if (category != null) {
            // Only strangers and blacklist return role contacts; app friends and other types get
            // an empty list here.
            List<Contact> items = loadRoleContacts(category.type);
            contacts.addAll(items);
        }
        return contacts;
    }

    @Override
    public List<Object> getSecondaryItems() {
        List<Object> contacts = new ArrayList<>();
        if (category != null) {
            // May end with a HeaderItem, so consumers of this list must handle non-contact rows.
            List<Object> items = loadAppContacts(category.type);
            contacts.addAll(items);
        }
        return contacts;
    }

    @Override
    public List<Object> getTertiaryItems() {
        return null;
    }

    @Override
    protected int getListType() {
        // The value drives ContactSectionBuilder.collectItems: 1 searches only the secondary (app)
        // list, 2 searches secondary then primary. So strangers combine app and role strangers,
        // while the blacklist search reads only the app blacklist.
        if (category != null) {
            switch (category.type) {
                case ContactCategory.TYPE_APPFRIENDS:
                    return 1;
                case ContactCategory.TYPE_STRANGER:
                    return 2;
                case ContactCategory.TYPE_BLACKLIST:
                    return 1;
            }
        }
        return super.getListType();
    }

    @Override
    public String getSearchText(Object object) {
        String text = "";
        if (object instanceof AppContact) {
            text = ((AppContact) object).f_nickname;
        } else if (object instanceof Contact) {
            text = ((Contact) object).f_roleName;
        } else if (object instanceof HeaderItem) {
            text = "";
        } else {
            throw new ClassCastException("object must be AppContact Or Contact instance");
        }
        return text;
    }

    @Override
    public void addItem(DBItem item) {
        items.add(item);
    }

    @Override
    public List<ContactCategory> parseCategories(JSONObject json) {
        // Counted with an empty keyword when the category is parsed, and passed into the new
        // category as its child count.
        List<Object> parentItems = collectItems("");
        int childCount = parentItems.size();
        List<ContactCategory> sections = new ArrayList<>();
        String name = json.optString("name", "");
        // One category per order entry; a missing "type" becomes 0 through optInt.
        ContactCategory category = new ContactCategory(name, childCount, json.optInt("type"));
        JSONArray sortKeies = json.optJSONArray("sortKeys");
        // sortKeys is optional: sortItems stays unset when the array is absent or empty,
        // non-object entries are skipped, and a missing id or name becomes 0 or "".
        int len = sortKeies != null ? sortKeies.length() : 0;
        if (len > 0) {
            category.sortItems = new ArrayList<>();
            for (int i = 0; i < len; ++i) {
                JSONObject obj = sortKeies.optJSONObject(i);
                if (obj != null) {
                    ContactCategory.SortItem item = new ContactCategory.SortItem(obj.optInt("id", 0), obj.optString("name", ""));
                    category.sortItems.add(item);
                }
            }
        }
        sections.add(category);
        return sections;
    }

    @Override
    public String getTitleFor(String searchText) {
        String text = "";
        if (category != null) {
            // Counted with the current keyword, so during a search the title shows the number of
            // matches.
            List<Object> items = collectItems(searchText);
            switch (category.type) {
                case ContactCategory.TYPE_APPFRIENDS:
                    int count = items.size();
                    int max = GlobalPreferences.getInstance().getInt("MAX_APPFRIEND_NUM");
                    // The count is clamped to the limit for display, e.g. 205 friends with a limit
                    // of 200 gives "200/200", and 150 gives "150/200".
                    if (count >= max) {
                        count = max;
                    }
                    text = count + "/" + max;
                    break;
                case ContactCategory.TYPE_STRANGER:
                    // Strangers and blacklist show only the count followed by a unit suffix.
                    text = items.size() + "人";
                    break;
                case ContactCategory.TYPE_BLACKLIST:
                    text = items.size() + "人";
                    break;
            }
        }
        return text;
    }

    /**
     * Builds the secondary list for one category type from AppContactManager, keyed by contactId;
     * unknown types return an empty list.
     */
    private List<Object> loadAppContacts(int type) {
        List<Object> contacts = new ArrayList<>();
        List<AppContact> items = new ArrayList<>();
        switch (type) {
            case ContactCategory.TYPE_APPFRIENDS:
                items = AppContactManager.getInstance().getAppFriendsByUserId(contactId);
                contacts.addAll(items);
                // 添加上限提示
                int max = GlobalPreferences.getInstance().getInt("MAX_APPFRIEND_NUM");
                // The notice is added only once the friend count reaches a positive limit, e.g.
                // 200 friends with a limit of 200 adds it, while a limit of 0 never does.
                if (items.size() >= max && max > 0) {
                    HeaderItem headerItem = new HeaderItem();
                    if (category != null) {
                        // Without a category the header type stays at the int default 0.
                        headerItem.type = category.type;
                    }
                    headerItem.text = max + "好友已达上限";
                    contacts.add(headerItem);
                }
                break;
            case ContactCategory.TYPE_STRANGER:
                items = AppContactManager.getInstance().getAppStrangerByUserId(contactId);
                contacts.addAll(items);
                break;
            case ContactCategory.TYPE_BLACKLIST:
                items = AppContactManager.getInstance().getAppBlacklistByUserId(contactId);
                contacts.addAll(items);
                break;
        }
        return contacts;
    }

    /**
     * Stranger and blacklist types return the manager's list for the current role as is; any other
     * type returns an empty list.
     */
    private List<Contact> loadRoleContacts(int type) {
        List<Contact> contacts = new ArrayList<>();
        switch (type) {
            case ContactCategory.TYPE_STRANGER:
                contacts = ContactManager.getInstance().getStrangersByRole(role);
                break;
            case ContactCategory.TYPE_BLACKLIST:
                contacts = ContactManager.getInstance().getBlacklistByRole(role);
                break;
        }
        return contacts;
    }

    /**
     * Non-contact row mixed into the secondary list: type copies the owning category type and text
     * holds the notice string.
     */
    static class HeaderItem {
        int type;
        String text;
    }

}
