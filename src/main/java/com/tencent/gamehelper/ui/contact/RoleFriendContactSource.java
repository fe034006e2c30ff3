/*
 * Section for role friend groups built from RoleFriendShip items. parseCategories makes one
 * category for each ship whose contact is cached, or only the ship named in the category id when
 * the type is 2. Counts come from the callback only when it holds that ship's data.
 * getPrimaryItems returns the callback's contacts for the category's ship, and requestData sends
 * one of two net scenes depending on the ship type.
 */
package com.tencent.gamehelper.ui.contact;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.ContactCategory;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.netscene.GetNextGradeGroupsNetScene;
import com.tencent.gamehelper.netscene.GroupOnlinesNetScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RoleFriendContactSource extends BaseContactAdapter<RoleFriendShip> {
    @Override
    public boolean isSectionEnabled() {
        return false;
    }

    @Override
    public boolean isMultiSelect() {
        return true;
    }

    @Override
    public String getEmptyText() {
        return PushManager.getInstance().getContext().getString(R.string.meet_contact_empty_text);
    }

    @Override
    public void addItem(RoleFriendShip item) {
        items.add(item);
    }

    @Override
    public List<ContactCategory> parseCategories(JSONObject data) {
        List<ContactCategory> list = new ArrayList<>();

        for(RoleFriendShip ship : items) {
            // for type 2 only the ship whose role id follows the "_" in the category id is listed
            if(data.optInt("type") == 2) {
                String groupId = data.optString("id");
                if(groupId != null) {
                    // The role id is whatever follows the first "_": "g_123" becomes "123" and
                    // matches a ship with f_roleId 123. With no "_", indexOf gives -1, so the
                    // whole string is used.
                    groupId = groupId.substring(groupId.indexOf("_") + 1);
                    if(ship.f_roleId == Integer.valueOf(groupId)) {
                        Contact con = ContactManager.getInstance().getContact(ship.f_roleId);
                        if (con != null) {
                            int friendCount = 0;
                            int onlineCount = 0;
                            // Counts are taken only when the callback currently holds this ship's
                            // data; otherwise both stay 0.
                            if (callback.matchesFriendShip(ship)) {
                                friendCount = callback.getContactCount();
                                onlineCount = callback.getOnlineCount();
                            }
                            // Both counts are raised to at least 1, so a group with no loaded data
                            // shows 1/1 rather than 0/0.
                            friendCount = friendCount <= 0 ? 1 : friendCount;
                            onlineCount = onlineCount <= 0 ? 1 : onlineCount;
                            ContactCategory item = new ContactCategory(con.f_roleName, onlineCount, friendCount, data.optInt("type"), ship.f_order);
                            item.con = con;
                            list.add(item);
                        }
                    }
                }
            } else {
                // Without type 2, every ship with a cached contact becomes a category.
                Contact con = ContactManager.getInstance().getContact(ship.f_roleId);
                if (con != null) {
                    int friendCount = 0;
                    int onlineCount = 0;
                    if (callback.matchesFriendShip(ship)) {
                        friendCount = callback.getContactCount();
                        onlineCount = callback.getOnlineCount();
                    }
                    friendCount = friendCount <= 0 ? 1 : friendCount;
                    onlineCount = onlineCount <= 0 ? 1 : onlineCount;
                    ContactCategory item = new ContactCategory(con.f_roleName, onlineCount, friendCount, data.optInt("type"), ship.f_order);
                    item.con = con;
                    list.add(item);
                }
            }
        }

        return list;
    }

    @Override
    public String getTitleFor(String header) {
        // The title is the contact's stored group count string, so category and its con must be
        // set when this is called.
        return category.con.f_friendGroupCountStr;
    }

    @Override
    public List<Object> getPrimaryItems() {
        List<Object> contacts = new ArrayList<>();
        Contact contact = category.con;
        if (contact != null) {
            // The ship is found again from the role and contact id, and contacts are returned only
            // if the callback's data belongs to that ship.
            RoleFriendShip ship = RoleFriendShipManager.getInstance().getShipByRoleContact(role, contact.f_roleId);
            if (callback.matchesFriendShip(ship)) {
                contacts.addAll(callback.getContacts());
            }
        }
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
        // Search items are cast straight to Contact, so any other object throws
        // ClassCastException.
        return ((Contact) contact).f_roleName;
    }

    @Override
    public void requestData(int timestamp, OnNetEndListener listener) {
        Contact contact = category.con;
        if (role == null || contact == null) {
            return;
        }
        RoleFriendShip ship = RoleFriendShipManager.getInstance().getShipByRoleContact(role, contact.f_roleId);
        // With no matching ship no request is sent and the listener is not called.
        if (ship == null) {
            return;
        }
        // Ship type 14 asks for next-grade groups by role and contact id; any other type asks for
        // group online data built from the ship. Both attach the ship as user data.
        if(ship.f_type == 14) {
            GetNextGradeGroupsNetScene scene = new GetNextGradeGroupsNetScene(role.f_roleId, contact.f_roleId, timestamp);
            scene.setUserData(ship);
            scene.setListener(listener);
            SceneCenter.getInstance().send(scene);
        } else {
            GroupOnlinesNetScene scene = new GroupOnlinesNetScene(ship, timestamp);
            scene.setUserData(ship);
            scene.setListener(listener);
            SceneCenter.getInstance().send(scene);
        }

    }
}
