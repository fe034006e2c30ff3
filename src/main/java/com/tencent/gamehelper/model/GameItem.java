/*
 * Stores one game's settings as a database row matched by f_gameId. initGameType derives
 * f_gameType from the id.
 */
package com.tencent.gamehelper.model;

public class GameItem extends DBItem {

    public static DBInfo dbInfo = DBItem.initAutoDBInfo(GameItem.class);
    public static String CREATE_TABLE = getCreateSql(dbInfo);

    @DBFieldAnnotation(primaryKey = 1, defValue = "")
    public long f_Id = -1;
    public int f_order;
    public int f_gameId;
    public String f_gameName;
    public String f_gameLogo;
    public String f_bigGameLogo;
    public String f_shortDesc;
    @Deprecated
    public String f_contactOrder;
    public String f_parentContactOrder;
    public int f_gameType;
    public boolean f_menu;
    public boolean f_chat;
    public boolean f_role;
    public String f_param;
    public String f_gameConfig;
    public String f_background;

    public String f_menuConfig;
    public String f_slideConfig;
    public String f_friendMenuConfig;
    public String f_chatText;

    public boolean f_isSelected = false;

    public GameItem() {
    }

    public DBInfo getDBInfo() {
        return dbInfo;
    }

    public void setRowId(long id) {
        this.f_Id = id;
    }

    public long getRowId() {
        return this.f_Id;
    }

    public String[] getWhereArgs() {
        return new String[]{"f_gameId"};
    }

    public void initGameType() {
        // Both ranges are exclusive: ids 10001 to 19998 give 0 and 20001 to 29998 give 1. Every
        // other id, including 10000, 19999 and 20000, gives -1.
        if (this.f_gameId > 10000 && this.f_gameId < 19999) {
            this.f_gameType = 0;
        } else if (this.f_gameId > 20000 && this.f_gameId < 29999) {
            this.f_gameType = 1;
        } else {
            this.f_gameType = -1;
        }
    }
}
