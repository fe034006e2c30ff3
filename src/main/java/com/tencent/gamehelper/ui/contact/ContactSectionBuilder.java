/*
 * Groups relationship records into per-type section adapters and supplies the order in which
 * categories are listed. Each build method maps every record to a section type with
 * mapSectionType. On first sight of a type it creates an adapter with createSection, wires it
 * through initSection with the role, roleId and listener set beforehand, and adds the record.
 * Records whose type yields no adapter are skipped. Category order comes as a JSON array, from the
 * role or a fixed default. mapOrderItem tags each order entry with numeric types, and
 * filterVisibleCategories and collectItems then decide which categories show and which adapter
 * lists a search reads.
 */
package com.tencent.gamehelper.ui.contact;

import android.text.TextUtils;

import com.tencent.gamehelper.model.AppFriendShip;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.ContactCategory;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.model.SnsFriendShip;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 列表数据加载辅助类
 */
public abstract class ContactSectionBuilder {

    /**
     * role, roleId and listener are copied into every section by initSection, so they must be set
     * before any build method runs.
     */
    protected RoleContactList listener;
    /**
     * Left for subclasses; the build methods return fresh local maps of the same name and never
     * write this field.
     */
    protected Map<Integer, BaseContactAdapter> sections = new HashMap<>();
    protected Role role;

    protected int mode;

    protected long roleId;

    /**
     * Sorts categories by ascending order value; equal values compare as 0, so a stable sort such
     * as Collections.sort keeps their input order.
     */
    protected Comparator<ContactCategory> orderComparator = new Comparator<ContactCategory>() {
        @Override
        public int compare(ContactCategory o1, ContactCategory o2) {
            return compareOrder(o1, o2);
        }

        public int compareOrder(ContactCategory c1, ContactCategory c2) {
            int value = 0;
            if (c1.order < c2.order) {
                value = -1;
            } else if (c1.order == c2.order) {
                value = 0;
            } else if (c1.order > c2.order) {
                value = 1;
            }
            return value;
        }
    };

    public Map<Integer, BaseContactAdapter> getSections() {
        return sections;
    }

    /**
     * 返回默认的顺序
     */
    public List<ContactCategory> getDefaultCategories() {
        // Base default is an empty list, so a builder that doesn't override it offers no default
        // categories.
        return new ArrayList<>();
    }

    /**
     * 返回已排序好的顺序
     */
    public List<ContactCategory> getContactCategories(Contact con) {
        return new ArrayList<>();
    }

    /**
     * Base default reports every contact as not shown.
     */
    public boolean isContactShown(Contact other) {
        return false;
    }

    public abstract void refresh();

    public abstract List<ContactCategory> getCategories();

    public void setRole(Role role) {
        this.role = role;
    }

    public void setRoleId(long roleId) {
        this.roleId = roleId;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setListener(RoleContactList listener) {
        this.listener = listener;
    }

    public RoleContactList getListener() {
        return listener;
    }

    /**
     * The same numeric type means different sections depending on the record class. For example, 1
     * is TYPE_GROUP for a RoleFriendShip but TYPE_STRANGER for an AppFriendShip, and SNS records
     * ignore the type. Unlisted codes, such as 6 or 8 for role records or 3 and above for app
     * records, and any other class give -1.
     */
    public int mapSectionType(Object item, int type) {
        int sectionType = -1;
        if (item instanceof RoleFriendShip) {
            switch (type) {
                case 0:
                    sectionType = ContactCategory.TYPE_FRIENDS;
                    break;
                case 1:
                    sectionType = ContactCategory.TYPE_GROUP;
                    break;
                case 2:
                    sectionType = ContactCategory.TYPE_MEET;
                    break;
                case 3:
                case 9:
                case 11:
                case 14:
                case 16:
                    sectionType = ContactCategory.TYPE_ROOM;
                    break;
                case 4:
                    sectionType = ContactCategory.TYPE_STRANGER;
                    break;
                case 5:
                    sectionType = ContactCategory.TYPE_BLACKLIST;
                    break;
                case 7:
                    sectionType = ContactCategory.TYPE_GROUP_SELFBUILD;
                    break;
            }
        } else if (item instanceof AppFriendShip) {
            switch (type) {
                case 0:
                    sectionType = ContactCategory.TYPE_APPFRIENDS;
                    break;
                case 1:
                    sectionType = ContactCategory.TYPE_STRANGER;
                    break;
                case 2:
                    sectionType = ContactCategory.TYPE_BLACKLIST;
                    break;
            }
        } else if (item instanceof SnsFriendShip) {
            //社交关系
            sectionType = ContactCategory.TYPE_SNS_FRIENDS;
        }
        return sectionType;
    }

    /**
     * Returns a new adapter on every call. Several types share one class (AppContactSection serves
     * three), which then branches on its category type. An unlisted type gives null, which the
     * build methods take as "skip this record".
     */
    public BaseContactAdapter createSection(int type) {
        BaseContactAdapter adapter = null;
        switch (type) {
            case ContactCategory.TYPE_FRIENDS:
                adapter = new GameFriendSection();
                break;
            case ContactCategory.TYPE_GROUP:
                adapter = new GroupSection();
                break;
            case ContactCategory.TYPE_MEET:
            case ContactCategory.TYPE_ROOM:
                adapter = new RoleFriendContactSource();
                break;
            case ContactCategory.TYPE_APPFRIENDS:
            case ContactCategory.TYPE_STRANGER:
            case ContactCategory.TYPE_BLACKLIST:
                adapter = new AppContactSection();
                break;
            case ContactCategory.TYPE_NEARBY:
                //附近的人
                adapter = new NearbyContactSource();
                break;
            case ContactCategory.TYPE_SNS_FRIENDS:
                //社交关系
                adapter = new SnsFriendContactSource();
                break;
            case ContactCategory.TYPE_GROUP_SELFBUILD:
                //小群
                adapter = new SmallGroupSection();
                break;
        }
        return adapter;
    }

    /**
     * A null list gives an empty map. Records of one type accumulate in one adapter in list order,
     * and initSection runs again for every record, re-applying the same values.
     */
    public Map<Integer, BaseContactAdapter> buildRoleSections(List<RoleFriendShip> relations) {
        Map<Integer, BaseContactAdapter> sections = new HashMap<>();
        if (relations == null) {
            return sections;
        }
        for (RoleFriendShip ship : relations) {
            int type = mapSectionType(ship, ship.f_type);
            BaseContactAdapter section = sections.get(type);
            if (section == null) {
                section = createSection(type);
                if (section != null) {
                    sections.put(type, section);
                }
            }
            if (section != null) {
                initSection(section);
                section.addItem(ship);
            }
        }
        return sections;
    }

    /**
     * 创建社交关系的item
     */
    public Map<Integer, BaseContactAdapter> buildSnsSections(List<SnsFriendShip> relations) {
        Map<Integer, BaseContactAdapter> sections = new HashMap<>();
        if (relations == null) {
            return sections;
        }
        for (SnsFriendShip ship : relations) {
            // SNS records always pass 0 because mapSectionType ignores the type for them.
            int type = mapSectionType(ship, 0);
            BaseContactAdapter section = sections.get(type);
            if (section == null) {
                section = createSection(type);
                if (section != null) {
                    sections.put(type, section);
                }
            }
            if (section != null) {
                initSection(section);
                section.addItem(ship);
            }
        }
        return sections;
    }

    /**
     * Null-safe; copies whatever role, roleId and listener the builder holds at this moment, so
     * setters called after building don't reach existing sections.
     */
    public void initSection(BaseContactAdapter section) {
        if (section != null) {
            section.setRole(role);
            section.setContactId(roleId);
            section.setCallback(listener);
        }
    }

    /**
     * Same grouping as buildRoleSections, except that each record is added before initSection
     * runs.
     */
    public Map<Integer, BaseContactAdapter> buildAppSections(List<AppFriendShip> relations) {
        Map<Integer, BaseContactAdapter> sections = new HashMap<>();
        if (relations == null) {
            return sections;
        }
        for (AppFriendShip ship : relations) {
            int type = mapSectionType(ship, ship.f_type);
            BaseContactAdapter section = sections.get(type);
            if (section == null) {
                section = createSection(type);
                if (section != null) {
                    sections.put(type, section);
                }
            }
            if (section != null) {
                section.addItem(ship);
                initSection(section);
            }
        }
        return sections;
    }

    /**
     * 读取联系人分组
     */
    public static JSONArray loadContactOrder(Role role) {
        JSONArray array = null;
        try {
            if (role != null) {
                array = new JSONArray(role.f_contactOrder);
            } else {
                array = defaultContactOrder();
            }
        } catch (Exception e) {
            array = defaultContactOrder();
        }
        return array;
    }

    /**
     * Six entries in display order, each with a name and an id that mapOrderItem recognises. Each
     * entry is built in its own try block, so a failure drops only that entry.
     */
    public static JSONArray defaultContactOrder() {
        JSONArray array = new JSONArray();
        try {
            JSONObject object = new JSONObject();
            object.put("name", "游戏好友");
            object.put("id", "friends");
            array.put(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            JSONObject object = new JSONObject();
            object.put("name", "助手好友");
            object.put("id", "appFriends");
            array.put(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            JSONObject object = new JSONObject();
            object.put("name", "我的群组");
            object.put("id", "groups");
            array.put(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            JSONObject object = new JSONObject();
            object.put("name", "陌生人");
            object.put("id", "appStrangers");
            array.put(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            JSONObject object = new JSONObject();
            object.put("name", "黑名单");
            object.put("id", "appBlacklist");
            array.put(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            //附近的人加到默认顺序最后
            JSONObject obj_nearby = new JSONObject();
            obj_nearby.put("name", "附近的人");
            obj_nearby.put("id", "appNearby");
            array.put(obj_nearby);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * 将排序项映射为本地分组类型
     *
     * @param json 原始排序项
     * @return 本地可支持的排序
     */
    public JSONArray mapOrderItem(JSONObject json) {
        JSONArray sections = new JSONArray();
        String id = json.optString("id");
        try {
            if (TextUtils.equals(id, "appFriends")) {
                // 助手好友
                sections.put(copyJson(json).put("type", 4));
            } else if (TextUtils.equals(id, "friends")) {
                // 游戏好友
                sections.put(copyJson(json).put("type", 0));
            }
            else if (TextUtils.equals(id, "groupType_1000") || TextUtils.equals(id, "groups")) {// 小群组
                sections.put(copyJson(json).put("type", 10));
            } else if (id != null && id.contains("groupId_")) {
                // 群组需要二级显示
                sections.put(copyJson(json).put("type", 1));
                sections.put(copyJson(json).put("type", 2));
            } else if (TextUtils.equals(id, "appStrangers")) {
                // 陌生人
                sections.put(copyJson(json).put("type", 5));
            } else if (TextUtils.equals(id, "appBlacklist")) {
                // 黑名单
                sections.put(copyJson(json).put("type", 6));
            } else if (TextUtils.equals(id, "appNearby")) {
                // 附近的人
                sections.put(copyJson(json).put("type", 7));
            } else if (TextUtils.equals(id, "snsFriends")) {
                //社交关系
                sections.put(copyJson(json).put("type", 8));
            } else if (TextUtils.equals(id, "offAccs")) {
                sections.put(copyJson(json).put("type", 9));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sections;
    }

    /**
     * Shallow copy: each value is stored by reference, so nested objects or arrays stay shared
     * with the source, but adding keys to the copy leaves the source unchanged.
     */
    private JSONObject copyJson(JSONObject json) {
        JSONObject object = new JSONObject();
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                object.put(key, json.opt(key));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    /**
     * Keeps a category only if a section of its type was built and reports itself enabled,
     * preserving the input order.
     */
    public List<ContactCategory> filterVisibleCategories(Map<Integer, BaseContactAdapter> sections, List<ContactCategory> categories) {
        List<ContactCategory> filter = new ArrayList<>();
        for (ContactCategory category : categories) {
            if (sections.containsKey(category.type) && sections.get(category.type).isSectionEnabled()) {
                filter.add(category);
            }
        }
        return filter;
    }

    /**
     * Which lists are searched follows the adapter's list type: 0 reads primary only, and 1 reads
     * secondary only. 2 resets the page index, then returns secondary matches followed by primary
     * ones. Any other value gives an empty list.
     */
    public List<Object> collectItems(BaseContactAdapter adapter, ContactCategory category, String keyword) {
        List<Object> items = new ArrayList<>();
        switch (adapter.getListType()) {
            case 0:
                items = collectPrimaryItems(adapter, keyword);
                break;
            case 1:
                items = collectSecondaryItems(adapter, keyword);
                break;
            case 2:
                adapter.resetPageIndex();
                List<Object> secondaryItems = collectSecondaryItems(adapter, keyword);
                items.addAll(secondaryItems);
                List<Object> primaryItems = collectPrimaryItems(adapter, keyword);
                items.addAll(primaryItems);
                break;
        }

        return items;
    }

    private List<Object> collectPrimaryItems(BaseContactAdapter adapter, String keyword) {
        List<Object> items = new ArrayList<>();
        // Primary search needs a role; without one the result is empty.
        if (adapter.getRole() != null) {
            items = adapter.searchPrimary(keyword);
        }
        return items;
    }

    private List<Object> collectSecondaryItems(BaseContactAdapter adapter, String keyword) {
        List<Object> items = new ArrayList<>();
        // Secondary search needs a positive contact id; 0 or below gives an empty result.
        if (adapter.getContactId() > 0) {
            items = adapter.searchSecondary(keyword);
        }
        return items;
    }

}
