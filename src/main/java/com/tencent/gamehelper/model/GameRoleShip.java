/*
 * Links a role to a game as a database row matched on role and game. It can convert itself into a
 * RoleFriendShip for a given owning role.
 */
package com.tencent.gamehelper.model;

import java.io.Serializable;

public class GameRoleShip extends DBItem implements Serializable{

    public static DBInfo dbInfo = DBItem.initAutoDBInfo(GameRoleShip.class);
    public static String CREATE_TABLE = getCreateSql(dbInfo);
    @DBFieldAnnotation(primaryKey = 1, defValue = "")
    public long f_id;
    public int f_order;
    public long f_roleId;
    public int f_belongToGameId;
    public int f_type;          // 自己的角色(0)还是在自己分组下的角色(1)

    public DBInfo getDBInfo() {
        return dbInfo;
    }

    public void setRowId(long id) {
        this.f_id = id;
    }

    public long getRowId() {
        return this.f_id;
    }

    public String[] getWhereArgs() {
        return new String[]{"f_roleId", "f_belongToGameId"};
    }

    public RoleFriendShip toRoleFriendShip(long belongToRoleId) {
        // Copies the role id and order and takes the owning role from the argument. f_type 0
        // becomes 7, and any other value, not only 1, becomes 8.
        RoleFriendShip roleFriendShip = new RoleFriendShip();
        roleFriendShip.f_belongToRoleId = belongToRoleId;
        roleFriendShip.f_roleId = f_roleId;
        roleFriendShip.f_order = f_order;
        if (f_type == 0) {
            roleFriendShip.f_type = 7;
        } else {
            roleFriendShip.f_type = 8;
        }
        return roleFriendShip;
    }

    public static boolean isSelfGroupShip(int shipType) {
        // True for exactly the two f_type values getSelfGroupShip produces, 0 and 1.
        return shipType == 0 || shipType == 1;
    }

    public static GameRoleShip getSelfGroupShip(int gameId, long roleId, boolean isSelf) {
        // The returned ship has f_order and f_id left at 0. isSelf picks f_type 0, otherwise 1.
        GameRoleShip ship = new GameRoleShip();
        ship.f_roleId = roleId;
        ship.f_belongToGameId = gameId;
        if (isSelf) {
            ship.f_type = 0;
        } else {
            ship.f_type = 1;
        }
        return ship;
    }

}
