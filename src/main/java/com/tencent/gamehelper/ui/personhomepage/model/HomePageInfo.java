package com.tencent.gamehelper.ui.personhomepage.model;

import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;

/**
 * What the person home page shows: whose page it is (userId) and who looks at it (myUserId), the
 * game and role in view, what the server allows (chat, add friend, menu), and the state of the
 * page's parts. The controller keeps one; views read and write it through the fragment.
 */
public class HomePageInfo {
    public long userId;                 // owner of the page
    public long myUserId;               // the signed-in user looking at it
    public long roleId;
    public int gameId;
    public int gameType;
    public String gameName;
    public int menuId;
    public int scene;
    public HomePageBaseFragment.HomePageType pageType;
    public boolean enterFromBottom;
    public boolean mainTab;

    // what the server allows towards the owner
    public boolean canChat;
    public boolean canAdd;
    public boolean hasMenuList;
    public String menuList;
    public boolean isStranger;
    public boolean needsCheck = true;
    public boolean showSendMsg = true;
    public boolean showAddGameFriend = true;
    public boolean showEditEntry;

    // game selection
    public boolean singleGame;
    public boolean useOverride;
    public boolean overrideResult;
    public boolean restrictToCurrent;
    public int previousGameId;
    public int selectedGameId;
    public int defaultGameId;
    public long selectedRoleId;
    public long defaultRoleId;

    // page state
    public boolean roleListFailed;
    public boolean loading;
    public boolean loadFailed;
    public boolean refreshable = true;
    public boolean hasMoment;
    public boolean momentReady;
    public boolean hideAreaServer;
    public boolean hasAreaInfo;
    public String areaInfo;
    public String roleInfo;
    public String reportParam;
    public String showEventParam;
    public String hideEventParam;
}
