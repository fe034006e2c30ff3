package com.tencent.gamehelper.ui.contact;

import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.ContactCategory;
import com.tencent.gamehelper.model.RoleFriendShip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Self-built group section that discards added records and asks ContactManager for the role's
 * groups on each call, both for its list and for its title, which is just the group count.
 */
public class SmallGroupSection extends BaseContactAdapter<RoleFriendShip> {

    @Override
    public void addItem(RoleFriendShip item) {
    }

    @Override
    public List<ContactCategory> parseCategories(JSONObject json) {
        List<ContactCategory> sections = new ArrayList<>();
        // The category name is fixed here; only "type" is read from the order entry.
        sections.add(new ContactCategory("我的群组", json.optInt("type")));
        return sections;
    }

    @Override
    public String getTitleFor(String searchText) {
        String title = "";
        // Empty without a role or when the manager returns null; otherwise the group count, e.g.
        // "3".
        if (role != null) {
            List<Contact> list = ContactManager.getInstance().getSmallGroupBuildByRole(role.f_roleId);
            if (list != null) {
                title += list.size();
            }
        }
        return title;
    }

    @Override
    public List<Object> getPrimaryItems() {
        List<Object> list = new ArrayList<>();
        if (role != null) {
            List<Contact> contacts = ContactManager.getInstance().getSmallGroupBuildByRole(role.f_roleId);
            if (contacts != null) {
                list.addAll(contacts);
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

    @Override
    protected String getEmptyText() {
        return "还没有加入任何群组";
    }

}
