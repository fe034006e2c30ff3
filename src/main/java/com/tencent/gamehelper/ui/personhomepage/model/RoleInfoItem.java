package com.tencent.gamehelper.ui.personhomepage.model;

/**
 * One role's ids and name; description starts empty, never null.
 */
public class RoleInfoItem {
    public long gameId;
    public long roleId;
    public String name;
    public String description = "";
    public boolean primary;
    // the "watch" text of the battle list: a live game of the role can be watched
    public String watchTip;
}
