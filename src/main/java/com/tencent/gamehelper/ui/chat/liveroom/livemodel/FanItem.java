package com.tencent.gamehelper.ui.chat.liveroom.livemodel;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a live room's fan ranking; the trailing "loading more" row is a FanItem too, with
 * isLoadingItem set.
 */
public class FanItem {
    public boolean isLoadingItem;
    public long f_userId;
    public String f_roleName;
    public String f_roleIcon;
    public int f_userSex;
    public String roleText;
    public List<String> scoreList = new ArrayList<>();
}
