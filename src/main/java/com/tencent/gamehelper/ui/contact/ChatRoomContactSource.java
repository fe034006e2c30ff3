/*
 * Lists chat rooms for the current role. refresh() builds sections from the role's chat room ships
 * only, and getCategories() asks each section to parse a synthetic group of type 3.
 * getDefaultCategories() makes one TYPE_ROOM category for each custom group ship whose contact is
 * cached. For a single chat room contact, getContactCategories() and isContactShown() read the
 * same JSON string from GlobalPreferences: the first turns its "list" into sub-room categories,
 * and the second returns its "hasMore" flag.
 */
package com.tencent.gamehelper.ui.contact;

import android.text.TextUtils;

import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.ContactCategory;
import com.tencent.gamehelper.model.RoleFriendShip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomContactSource extends ContactSectionBuilder {

    @Override
    public void refresh() {
        List<RoleFriendShip> chatroomShips = RoleFriendShipManager.getInstance().getChatRoomShipByRole(role.f_roleId);

        Map<Integer, BaseContactAdapter> tmpMap = new HashMap<>();
        Map<Integer, BaseContactAdapter> roleSectionMap = buildRoleSections(chatroomShips);
        if (roleSectionMap != null) {
            for (int i : roleSectionMap.keySet()) {
                tmpMap.put(i, roleSectionMap.get(i));
            }
        }

        sections = tmpMap;
    }

    @Override
    public List<ContactCategory> getDefaultCategories() {
        List<ContactCategory> categories = new ArrayList<>();

        List<ContactCategory> newCategories = new ArrayList<>();
        // Ships whose role id has no cached Contact are dropped, so the result can be shorter than
        // the ship list.
        List<RoleFriendShip> groupShips = RoleFriendShipManager.getInstance().getCustomGroupShipByRole(role.f_roleId);
        for (RoleFriendShip ship : groupShips) {
            Contact con = ContactManager.getInstance().getContact(ship.f_roleId);
            if (con != null) {
                ContactCategory cc = new ContactCategory(con.f_roleName, ContactCategory.TYPE_ROOM);
                // The ship's f_order is copied so orderComparator can sort the categories in ship
                // order.
                cc.order = ship.f_order;
                cc.con = con;
                newCategories.add(cc);
            }
        }
        Collections.sort(newCategories, orderComparator);
        categories.addAll(newCategories);

        return categories;
    }

    @Override
    public List<ContactCategory> getCategories() {
        List<ContactCategory> categories = new ArrayList<>();
        try {
            List<ContactCategory> tmps = new ArrayList<>();
            // HashMap key order is unspecified; the sort after the loop sets the final order.
            for (int type : sections.keySet()) {
                BaseContactAdapter section = sections.get(type);
                JSONObject contactGroup = new JSONObject();
                // Every section gets the same kind of object with only "type" set to 3, so no
                // section sees an "id" or "name".
                contactGroup.put("type", 3);
                List<ContactCategory> cs = section.parseCategories(contactGroup);
                tmps.addAll(cs);
            }
            Collections.sort(tmps, orderComparator);
            categories.addAll(tmps);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return categories;
    }

    @Override
    public List<ContactCategory> getContactCategories(Contact con) {
        List<ContactCategory> categories = new ArrayList<>();
        if (con != null) {
            // The key joins the chat room contact's id and the role's id; for contact 100 and role
            // 7 it is "CHAT_ROOM_SUB_CONTACT_100_7".
            String content = GlobalPreferences.getInstance().getString("CHAT_ROOM_SUB_CONTACT_" + con.f_roleId + "_" + role.f_roleId);
            if (!TextUtils.isEmpty(content)) {
                try {
                    JSONObject data = new JSONObject(content);
                    JSONArray array = data.optJSONArray("list");
                    // A stored object without "list" makes array null, and then no
                    // categories are read.
                    for (int i = 0;array != null && i < array.length();i ++) {
                        // Entries that do not parse into a contact are skipped, but i still
                        // advances, so order values keep each entry's position in the stored
                        // array.
                        Contact curCon = Contact.parseGroupContact(array.optJSONObject(i));
                        if (curCon != null) {
                            RoleFriendShip ship = new RoleFriendShip();
                            ship.f_roleId = curCon.f_roleId;
                            ship.f_belongToRoleId = 0;
                            ship.f_type = RoleFriendShip.getGroupShipType(curCon.f_groupType, true);
                            ship.f_order = i;
                            ContactCategory cc = new ContactCategory(curCon.f_roleName, ContactCategory.TYPE_ROOM);
                            // The room type comes from the parent contact's group type, so every
                            // category from one call has the same chatRoomType.
                            cc.chatRoomType = chatRoomTypeOf(con.f_groupType);
                            cc.con = curCon;
                            categories.add(cc);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        return categories;
    }

    @Override
    public boolean isContactShown(Contact con) {
        // The result stays false for a null contact, a missing or empty stored string, a missing
        // "hasMore" key, or text that does not parse.
        boolean hasMore = false;

        if (con != null) {
            String content = GlobalPreferences.getInstance().getString("CHAT_ROOM_SUB_CONTACT_" + con.f_roleId + "_" + role.f_roleId);
            if (!TextUtils.isEmpty(content)) {
                try {
                    JSONObject data = new JSONObject(content);
                    hasMore = data.optBoolean("hasMore");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        return hasMore;
    }

    // group type 20102 maps to chat room type 2, every other group type to 1
    private int chatRoomTypeOf(int groupType) {
        // For example, a group type of 20102 gives 2, and 20101 or 0 gives 1.
        return groupType == 20102 ? 2 : 1;
    }
}
