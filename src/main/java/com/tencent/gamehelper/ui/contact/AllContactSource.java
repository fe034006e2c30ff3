/*
 * Builds the complete contact list for the current role. refresh() loads person, app, SNS and
 * small-group ships, copies game group ships not yet in storage into small-group ships, and merges
 * the section maps from the inherited builders into one map keyed by category type. Any category
 * type still missing gets an empty default section. getCategories() then walks the role's stored
 * contact order and asks the section for each listed type to turn its entry into categories, so it
 * depends on the sections map that refresh() last assigned.
 */
package com.tencent.gamehelper.ui.contact;

import com.tencent.gamehelper.manager.AppFriendShipManager;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.manager.SnsFriendShipManager;
import com.tencent.gamehelper.model.AppFriendShip;
import com.tencent.gamehelper.model.ContactCategory;
import com.tencent.gamehelper.model.GameRoleShip;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.model.SnsFriendShip;
import com.tencent.gamehelper.storage.GameRoleShipStorage;
import com.tencent.gamehelper.storage.RoleFriendShipStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllContactSource extends ContactSectionBuilder {
    @Override
    public void refresh() {
        // Person and small-group ships are looked up by the role's f_roleId, app ships by the
        // inherited roleId, and SNS ships by the role object itself.
        List<RoleFriendShip> personShips = RoleFriendShipManager.getInstance().getPersonShipByRole(role.f_roleId);
        List<AppFriendShip> appShips = AppFriendShipManager.getInstance().getAppShipByUserId(roleId);
        List<SnsFriendShip> snsShips = SnsFriendShipManager.getInstance().getSnsFriendShipList(role);
        List<RoleFriendShip> smallGroupShips = RoleFriendShipManager.getInstance().getSmallGroupByRole(role.f_roleId);
        List<GameRoleShip> gameGroupShips = GameRoleShipStorage.getInstance().getSelfGroupShipByGameId(role.f_gameId);
        // A null or empty game group list skips the sync, so only ships already known to the
        // manager are used.
        if (gameGroupShips != null && gameGroupShips.size() > 0) {
            for (GameRoleShip ship : gameGroupShips) {
                // Game role ships are turned into small group ships, but only those not yet in
                // storage are saved and added.
                RoleFriendShip smallGroupShip = ship.toRoleFriendShip(role.f_roleId);
                if (!RoleFriendShipStorage.getInstance().exist(smallGroupShip)) {
                    RoleFriendShipStorage.getInstance().addOrUpdate(smallGroupShip);
                    // Appending to the list already loaded means newly saved groups appear in this
                    // refresh's sections without reading the manager again.
                    smallGroupShips.add(smallGroupShip);
                }
            }
        }

        // The maps are merged in a fixed order and later puts replace earlier ones: if person
        // ships and small-group ships both produced a section for the same type, the small-group
        // one, merged last, is kept.
        Map<Integer, BaseContactAdapter> tmpMap = new HashMap<>();
        Map<Integer, BaseContactAdapter> roleSectionMap = buildRoleSections(personShips);
        if (roleSectionMap != null) {
            for (int i : roleSectionMap.keySet()) {
                tmpMap.put(i, roleSectionMap.get(i));
            }
        }
        Map<Integer, BaseContactAdapter> appSectionMap = buildAppSections(appShips);
        if (appSectionMap != null) {
            for (int i : appSectionMap.keySet()) {
                tmpMap.put(i, appSectionMap.get(i));
            }
        }
        Map<Integer, BaseContactAdapter> snsSectionMap = buildSnsSections(snsShips);
        if (snsSectionMap != null) {
            for (int i : snsSectionMap.keySet()) {
                tmpMap.put(i, snsSectionMap.get(i));
            }
        }
        // Small-group ships go through the same buildRoleSections as person ships, so their type
        // keys come from that builder.
        Map<Integer, BaseContactAdapter> smallGroupSectionMap = buildRoleSections(smallGroupShips);
        if (smallGroupSectionMap != null) {
            for (int i : smallGroupSectionMap.keySet()) {
                tmpMap.put(i, smallGroupSectionMap.get(i));
            }
        }

        // every category type without ships still gets an empty default section
        if (!tmpMap.containsKey(ContactCategory.TYPE_FRIENDS)) {
            BaseContactAdapter section = new GameFriendSection();
            initSection(section);
            tmpMap.put(ContactCategory.TYPE_FRIENDS, section);
        }

        // App friends, strangers and blacklist each get their own AppContactSection instance; they
        // are never shared between types.
        if (!tmpMap.containsKey(ContactCategory.TYPE_APPFRIENDS)) {
            BaseContactAdapter section = new AppContactSection();
            initSection(section);
            tmpMap.put(ContactCategory.TYPE_APPFRIENDS, section);
        }
        if (!tmpMap.containsKey(ContactCategory.TYPE_STRANGER)) {
            BaseContactAdapter section = new AppContactSection();
            initSection(section);
            tmpMap.put(ContactCategory.TYPE_STRANGER, section);
        }
        if (!tmpMap.containsKey(ContactCategory.TYPE_BLACKLIST)) {
            BaseContactAdapter section = new AppContactSection();
            initSection(section);
            tmpMap.put(ContactCategory.TYPE_BLACKLIST, section);
        }
        if (!tmpMap.containsKey(ContactCategory.TYPE_SNS_FRIENDS)) {
            // The SNS default is a SnsFriendContactSource, which reads friends from its manager
            // rather than from items, so it can still list contacts.
            BaseContactAdapter section = new SnsFriendContactSource();
            initSection(section);
            tmpMap.put(ContactCategory.TYPE_SNS_FRIENDS, section);
        }

        if (!tmpMap.containsKey(ContactCategory.TYPE_GROUP)) {
            BaseContactAdapter section = new GroupSection();
            initSection(section);
            tmpMap.put(ContactCategory.TYPE_GROUP, section);
        }
        if (!tmpMap.containsKey(ContactCategory.TYPE_MEET)) {
            // The meet default is a RoleFriendContactSource with no items, so its parseCategories
            // yields no categories.
            BaseContactAdapter section = new RoleFriendContactSource();
            initSection(section);
            tmpMap.put(ContactCategory.TYPE_MEET, section);
        }
        if (!tmpMap.containsKey(ContactCategory.TYPE_GROUP_SELFBUILD)) {
            BaseContactAdapter section = new SmallGroupSection();
            initSection(section);
            tmpMap.put(ContactCategory.TYPE_GROUP_SELFBUILD, section);
        }

        // sections is replaced as a whole only after every type has been filled, rather than being
        // changed in place.
        sections = tmpMap;
    }

    @Override
    public List<ContactCategory> getCategories() {
        List<ContactCategory> categories = new ArrayList<>();
        // Each element of the stored order is a group; mapOrderItem turns it into the array of
        // keys whose "type" selects a section.
        JSONArray contactGroups = loadContactOrder(role);
        for (int i = 0;i < contactGroups.length();i ++) {
            try {
                JSONObject contactGroup = contactGroups.getJSONObject(i);
                JSONArray contactKeys = mapOrderItem(contactGroup);

                List<ContactCategory> tmps = new ArrayList<>();
                for (int j = 0;j < contactKeys.length();j ++) {
                    JSONObject contactKey = contactKeys.getJSONObject(j);
                    // optInt gives 0 when "type" is absent; a type with no section in the map is
                    // skipped without error.
                    BaseContactAdapter section = sections.get(contactKey.optInt("type"));
                    if (section != null) {
                        List<ContactCategory> cs = section.parseCategories(contactKey);
                        tmps.addAll(cs);
                    }
                }
                // Sorting happens per group, so groups keep their stored order and only the
                // categories inside one group are reordered by orderComparator.
                Collections.sort(tmps, orderComparator);
                categories.addAll(tmps);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return categories;
    }
}
