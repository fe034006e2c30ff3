package com.tencent.gamehelper.ui.personhomepage.model;

/**
 * One row of the role manage list: a title row (account head, name, type) or a role row.
 */
public class RoleItem {
    public boolean isTitle;
    public String headUrl;
    public String userName;
    public String accountType;
    public long roleId;
    public String roleName;
    public String roleIcon;
    public int jobId;
    public boolean isMainRole;
    public String[] areaNames;
}
