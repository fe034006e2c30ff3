/*
 * Records a relation from a role (f_roleId) to the role that owns it (f_belongToRoleId) as a
 * DBItem row keyed by that pair. Static helpers convert a contact's group type into the relation
 * type code f_type and then sort codes into self, sub-hall, black, private-chat and chat-group
 * kinds.
 */
package com.tencent.gamehelper.model;

import java.io.Serializable;

/**
 * 角色逻辑关系 目前用于聊天 角色一系
 */
public class RoleFriendShip extends DBItem implements Serializable {
    private static final long serialVersionUID = -2128252704920223592L;

    /**
     * 自动解析的dbInfo,通过@DBFieldAnnotation来注解需要解析的变量
     */
    public static DBInfo dbInfo = initAutoDBInfo(RoleFriendShip.class);
    /**
     * 创表语句
     */
    public static String CREATE_TABLE = getCreateSql(RoleFriendShip.dbInfo);
    /**
     * 满足DBItem的约束条件，bean数据库存储都需要声明id。
     * <p/>
     * 注意：即使id只作为代码里面唯一ID，用途很小，也必须带上。
     */
    @DBFieldAnnotation(primaryKey = 1, defValue = "")
    public long f_id;
    /**
     * 角色id
     */
    public long f_roleId;
    /**
     * 所属用户的角色id
     */
    public long f_belongToRoleId;


    /**
     * Relation type code, as produced by getGroupShipType and tested by the static predicates
     * below.
     */
    public int f_type;

    /**
     * 所属角色关系
     */
    public int f_belongToType;

    /**
     * 好友顺序
     */
    public int f_order;

    /**
     * 不删除
     */
    public int f_notDel;


    public int f_relationType;

    @Override
    public DBInfo getDBInfo() {
        return dbInfo;
    }

    @Override
    public void setRowId(long id) {
        f_id = id;
    }

    @Override
    public long getRowId() {
        return f_id;
    }

    @Override
    public String[] getWhereArgs() {
        return new String[]{"f_roleId", "f_belongToRoleId"};
    }

    /**
     * Builds an unsaved relation from the contact's role id and group type. The contact must be
     * non-null, since its fields are read directly, and f_id stays 0.
     */
    public static RoleFriendShip getGroupShip(Contact contact, long role, boolean isSubHall) {
        RoleFriendShip ship = new RoleFriendShip();
        ship.f_roleId = contact.f_roleId;
        ship.f_belongToRoleId = role;
        ship.f_type = getGroupShipType(contact.f_groupType, isSubHall);
        return ship;
    }

    /**
     * 由群类型换算出关系类型
     */
    public static int getGroupShipType(int groupType, boolean isSubHall) {
        int f_type;

        // Both ranges exclude their ends, so 10001–19999 gives 2, and 20001–29999 gives 3 unless
        // it is one of five exact overrides; for example, 20101 gives 13. Exactly 10000, 20000 and
        // 30000 fall through to 1.
        if (groupType > 10000 && groupType < 20000) {
            f_type = 2;
        } else if (groupType > 20000 && groupType < 30000) {
            f_type = 3;
            if (groupType == 21000) {
                f_type = 9;
            } else if (groupType == 20100) {
                f_type = 11;
            } else if (groupType == 20101) {
                f_type = 13;
            } else if (groupType == 20102) {
                f_type = 14;
            } else if (groupType == 22000) {
                f_type = 16;
            }
        } else if (groupType == 1000) {
            // isSubHall only matters for group type 1000, choosing 7 over 8.
            f_type = isSubHall ? 7 : 8;
        } else if (groupType == 30001) {
            f_type = 6;
        } else if (groupType == 30002) {
            f_type = 15;
        } else {
            f_type = 1;
        }
        return f_type;
    }

    public static boolean isSelfGroup(RoleFriendShip ship) {
        return ship != null && isSelfGroup(ship.f_type);
    }

    /**
     * True for 7 and 8, the two codes group type 1000 maps to.
     */
    public static boolean isSelfGroup(int type) {
        return type == 7 || type == 8;
    }

    /**
     * getGroupShipType never yields 12, so this is true only for relations whose f_type was set
     * some other way.
     */
    public static boolean isSubHall(RoleFriendShip ship) {
        return ship != null && ship.f_type == 12;
    }

    public static boolean isOpenBlackGroup(RoleFriendShip ship) {
        return ship != null && ship.f_type == 13;
    }

    /**
     * Codes 0, 4 and 5 count as private chat, and getGroupShipType yields none of them.
     */
    public static boolean isPrivateChat(int type) {
        return type == 0 || type == 4 || type == 5;
    }

    public static boolean isChatGroup(RoleFriendShip ship) {
        return ship != null ? isChatGroup(ship.f_type) : false;
    }

    /**
     * This set includes 10 and 12, which the mapping never yields. It leaves out 1, 2, 7, 8 and
     * 16, so a 22000 group (code 16) is not treated as a chat group.
     */
    public static boolean isChatGroup(int type) {
        return type == 3 || type == 6 || type == 9 || type == 10 || type == 11
                || type == 12 || type == 13 || type == 14 || type == 15;
    }
}
