/*
 * Builds the bottom-menu buttons for the account's current game and shows one content fragment per
 * button in the content frame. A game's stored JSON menu config, or a built-in default, becomes
 * ButtonInfo entries, then id/name pairs. showFragment uses those pairs to create fragments on
 * first use and then hides and shows them. fragmentInfos tracks each created fragment with flags
 * for which one is in front and whether it must refresh. refresh stores the FragmentManager, which
 * showFragment needs before it will run a transaction. When the game changes, refresh keeps
 * fragments whose button name is still in the new menu and removes the rest. The instance is a
 * lazy singleton that is null while there is no current game and is dropped by reset.
 */
package com.tencent.gamehelper.ui.main;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.entity.IdNamePair;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.ui.auxiliary.AuxiliaryFragment;
import com.tencent.gamehelper.ui.chat.MessageFragment;
import com.tencent.gamehelper.ui.discover.DiscoverFragment;
import com.tencent.gamehelper.ui.information.InfoFragment;
import com.tencent.gamehelper.ui.moment.MomentMainFragment;
import com.tencent.gamehelper.ui.personhomepage.HomePageFragmentV2;
import com.tencent.gamehelper.ui.rolecard.RoleCardFragment;
import com.tencent.gamehelper.ui.toolbox.ToolboxFragment;
import com.tencent.gamehelper.ui.window.BattleInfoGuideFragment;
import com.tencent.gamehelper.ui.window.PreventFragment;
import com.tencent.gamehelper.ui.xuanwu.XuanWuFragment;
import com.tencent.gamehelper.webview.WebViewFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameMenuManager {
    /**
     * The current game's parsed menu; getFirstAvailableId also overwrites it with the menu of the
     * game it is asked about.
     */
    private List<ButtonInfo> menuItems;
    /**
     * Id/name pairs for the current game's menu; showFragment and findButtonInfo look up buttons
     * here.
     */
    private List<IdNamePair> buttonInfos;
    private int containerId = R.id.content_frame;
    /**
     * fragment管理
     */
    private List<FragmentInfo> fragmentInfos = new ArrayList<FragmentInfo>();

    private FragmentManager fragmentManager;

    private int gameId;

    /**
     * The button id last shown by showFragment; it is set only when a FragmentManager is present.
     */
    private int selectedId;

    /**
     * Volatile so the double-checked locking in getInstance never shows a half-built instance to
     * another thread.
     */
    private static volatile GameMenuManager instance;

    /**
     * Returns null while the account has no current game. After reset, the next call builds a new
     * instance for whatever game is then current.
     */
    public static GameMenuManager getInstance() {
        if (instance == null) {
            synchronized (GameMenuManager.class) {
                if (instance == null) {
                    instance = createInstance();
                }
            }
        }
        return instance;
    }

    private static GameMenuManager createInstance() {
        GameItem curGame = AccountMgr.getInstance().getCurrentGameInfo();
        return curGame != null ? new GameMenuManager() : null;
    }

    private GameMenuManager() {
        reloadGameData();
    }

    /**
     * Reparses both menu lists from storage for the account's current game.
     */
    private void reloadGameData() {
        gameId = AccountMgr.getInstance().getCurrentGameInfo().f_gameId;
        menuItems = getMenuItems(gameId);
        buttonInfos = getButtonInfos(gameId);
    }

    /**
     * The FragmentManager is stored even on the early return, so later showFragment calls can use
     * it.
     */
    public void refresh(FragmentManager supportFragmentManager) {
        this.fragmentManager = supportFragmentManager;
        int curGameId = AccountMgr.getInstance().getCurrentGameInfo().f_gameId;
        // The old game id is saved before reloadGameData overwrites gameId; the comparison below
        // needs it to detect a game switch.
        int prev = gameId;
        // 重新获取菜单信息
        reloadGameData();

        // 没有fragment或者游戏没切换的话
        if (curGameId == prev || fragmentInfos.size() == 0) {
            return;
        }

        // Holds indices into fragmentInfos. Example: old fragments [home_btn id0, msg_btn id1,
        // role_btn id2] and new buttons [home_btn id0, webview_btn id1] keep index 0 with id 0 and
        // remove the other two. The contains check stops two buttons with the same name from
        // claiming one fragment.
        List<Integer> reuseFragment = new ArrayList<>();
        // 获取新游戏的菜单
        // 比较一下旧菜单
        for (IdNamePair buttonInfo : buttonInfos) {
            for (int i = 0; i < fragmentInfos.size(); i++) {
                FragmentInfo fragmentInfo = fragmentInfos.get(i);
                // 名字相同的fragment保留下来
                if (TextUtils.equals(buttonInfo.name, fragmentInfo.name) && !reuseFragment.contains(i)) {
                    reuseFragment.add(i);
                    // Clearing loaded makes the next showFragment for this fragment call
                    // onContentRefresh if it was shown before, so it reloads for the new game.
                    fragmentInfo.loaded = false;
                    // 使用新的菜单id
                    fragmentInfo.id = buttonInfo.id;
                    // tabIndex is kept equal to the button id, which getButton relies on to find a
                    // tab's button.
                    fragmentInfo.fragment.tabIndex = buttonInfo.id;
                    break;
                }
            }
        }

        // 复用和不复用的fragment分开
        List<FragmentInfo> oldFragmentInfos = fragmentInfos;
        fragmentInfos = new ArrayList<>();
        List<FragmentInfo> reuseFragmentInfos = new ArrayList<>();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        boolean executeTransaction = false;
        // Fragments that are not reused are removed only if they are added; removed entries are
        // dropped from tracking either way.
        for (int i = 0; i < oldFragmentInfos.size(); i++) {
            FragmentInfo fragmentInfo = oldFragmentInfos.get(i);
            // 复用保留，不复用的删了
            if (reuseFragment.contains(i)) {
                reuseFragmentInfos.add(fragmentInfo);
            } else {
                if (fragmentInfo.fragment.isAdded()) {
                    fragmentInfo.fragment.onLazyInit();
                    fragmentTransaction.remove(fragmentInfo.fragment);
                    executeTransaction = true;
                }
            }
        }
        // 有删除的时候才提交
        if (executeTransaction) {
            // commitAllowingStateLoss lets the removal go through after the activity's state is
            // saved; an IllegalStateException is still caught and only printed.
            try {
                fragmentTransaction.commitAllowingStateLoss();
            } catch (IllegalStateException ise) {
                ise.printStackTrace();
            }
        }
        // Reused entries keep their selected flag. If the fragment in front was removed, no entry
        // is selected, so the next showFragment takes the no-previous-fragment path.
        fragmentInfos = reuseFragmentInfos;
    }

    /**
     * 展示菜单
     *
     * @param buttonId 按钮ID
     */
    public BaseContentFragment showFragment(Integer buttonId) {
        FragmentInfo fragmentInfo = null;
        FragmentInfo prevFragmentInfo = getCurrentFragmentInfo();
        // 菜单按钮数据都在这里，以这个为参考来取fragment
        if (prevFragmentInfo != null && prevFragmentInfo.id == buttonId) {
            fragmentInfo = prevFragmentInfo;
        } else {
            IdNamePair buttonInfo = findButtonInfo(buttonId);
            // 找不到就新建一个
            fragmentInfo = findFragmentInfo(buttonId);
            if (fragmentInfo == null && buttonInfo != null) {
                BaseContentFragment fragment = createFragment(buttonInfo.name);
                fragment.tabIndex = buttonInfo.id;
                fragmentInfo = new FragmentInfo(buttonInfo.id, buttonInfo.name, fragment);
                fragmentInfos.add(fragmentInfo);
            }
        }
        if (fragmentInfo != null && fragmentManager != null) {
            selectedId = buttonId;
            // When the fragment is already in front, no transaction is built, but the visible hint
            // below is still set.
            if (!fragmentInfo.selected) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                if (prevFragmentInfo != null) {
                    if (fragmentInfo.fragment.isAdded()) {
                        fragmentTransaction.hide(prevFragmentInfo.fragment).show(fragmentInfo.fragment);
                    } else {
                        fragmentTransaction.hide(prevFragmentInfo.fragment).add(containerId, fragmentInfo.fragment);
                    }
                    prevFragmentInfo.fragment.setUserVisibleHint(false);
                } else {
                    if (fragmentInfo.fragment.isAdded()) {
                        fragmentTransaction.show(fragmentInfo.fragment);
                    } else {
                        fragmentTransaction.add(containerId, fragmentInfo.fragment);
                    }
                }
                // Called after the new entry has been added to fragmentInfos, so exactly the shown
                // entry ends up selected.
                markSelected(buttonId);
                try {
                    fragmentTransaction.commitAllowingStateLoss();
                    fragmentManager.executePendingTransactions();
                } catch (IllegalStateException ise) {
                    ise.printStackTrace();
                }
            }
            // The first show sets both loaded and resumed without refreshing. After refresh clears
            // loaded on a reused fragment, the next show finds resumed true and calls
            // onContentRefresh.
            if (!fragmentInfo.loaded) {
                fragmentInfo.loaded = true;
                // 第一次只做标记，之后再加载时刷新
                if (!fragmentInfo.resumed) {
                    fragmentInfo.resumed = true;
                } else {
                    fragmentInfo.fragment.onContentRefresh();
                    fragmentInfo.fragment.setNeedsRefresh(true);
                }
            }
            fragmentInfo.fragment.setUserVisibleHint(true);
        }
        if (fragmentInfo == null) {
            throw new NullPointerException("fragmentInfo is null.");
        }
        return fragmentInfo.fragment;
    }

    /**
     * 获取菜单数据
     */
    public List<ButtonInfo> getMenuItems(int game_id) {
        List<ButtonInfo> menus = new ArrayList<>();
        GameStorage gameStorage = GameStorage.getInstance();
        GameItem gameItem = gameStorage.getItemByGameId(game_id);
        if (gameItem != null) {
            String menuString = gameItem.f_menuConfig;
            JSONArray menuArr = new JSONArray();
            if (!TextUtils.isEmpty(menuString)) {
                try {
                    menuArr = new JSONArray(menuString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!gameItem.f_menu || menuArr.length() == 0) {
                // With f_menu false the default is only the home button; with f_menu true but no
                // usable config it is home, chat and me.
                menuArr = buildDefaultMenu(gameItem.f_menu);
            }

            // Caps the menu at five buttons, e.g. a config of seven entries yields the first five.
            for (int i = 0; i < menuArr.length() && i < 5; i++) {
                try {
                    menus.add(new ButtonInfo(menuArr.get(i)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return menus;
    }

    /**
     * Parses the stored config again on each call and turns each button's type into a fragment
     * name.
     */
    public List<IdNamePair> getButtonInfos(int game_id) {
        List<IdNamePair> list = new ArrayList<IdNamePair>();
        for (ButtonInfo info : getMenuItems(game_id)) {
            int id = info.buttonId;
            String name = buttonTypeToName(info.type);
            IdNamePair buttonInfo = new IdNamePair(id, name);
            list.add(buttonInfo);
        }
        return list;
    }

    /**
     * Applies the same default-menu test as getMenuItems, without building any buttons.
     */
    public boolean usesDefaultMenu(int game_id) {
        GameStorage gameStorage = GameStorage.getInstance();
        GameItem gameItem = gameStorage.getItemByGameId(game_id);
        String menuString = gameItem.f_menuConfig;
        JSONArray menuArr = new JSONArray();
        if (!TextUtils.isEmpty(menuString)) {
            try {
                menuArr = new JSONArray(menuString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return !gameItem.f_menu || menuArr.length() == 0;
    }

    /**
     * Returns the first button with this id in the game's menu, or null when there is none.
     */
    public ButtonInfo getMenuItem(int game_id, int buttonId) {
        ButtonInfo info = null;
        List<ButtonInfo> menus = getMenuItems(game_id);
        for (int i = 0; i < menus.size(); i++) {
            ButtonInfo buttonInfo = menus.get(i);
            if (buttonInfo.buttonId == buttonId) {
                info = buttonInfo;
                break;
            }
        }
        return info;
    }

    /** The menu button of a tab (a fragment's tabIndex is its button id). */
    public ButtonInfo getButton(int game_id, int buttonId) {
        return getMenuItem(game_id, buttonId);
    }

    /**
     * fragmentId is compared with button ids; returns null when no button matches.
     */
    public IdNamePair getButtonInfo(int game_id, int fragmentId) {
        IdNamePair buttonInfo = null;
        List<IdNamePair> buttons = getButtonInfos(game_id);
        if (buttons != null && buttons.size() > 0) {
            for (int i = 0; i < buttons.size(); i++) {
                if (fragmentId == buttons.get(i).id) {
                    buttonInfo = buttons.get(i);
                    break;
                }
            }
        }
        return buttonInfo;
    }

    /**
     * buttonTypeToName maps these types to webview_btn, msg_btn and role_btn.
     */
    public List<Integer> getDefaultButtonTypes() {
        return Arrays.asList(new Integer[]{10009, 10011, 10012});
    }

    /**
     * Returns the id of the first button whose type is not in getDefaultButtonTypes, or 0 if there
     * is none. Example: types [10009 id0, 10013 id3] give 3.
     */
    public int getFirstAvailableId(int game_id) {
        menuItems = GameMenuManager.getInstance().getMenuItems(game_id);
        List<Integer> defaultType = getDefaultButtonTypes();
        if (menuItems != null && menuItems.size() > 0) {
            for (Iterator<ButtonInfo> iter = menuItems.iterator(); iter.hasNext(); ) {
                ButtonInfo buttonInfo = iter.next();
                if (defaultType.contains(buttonInfo.type)) {
                    continue;
                }
                return buttonInfo.buttonId;
            }
        }

        return 0;
    }

    public int getSelectedId() {
        return  selectedId;
    }

    /**
     * Clears the refresh flag that showFragment sets on each tracked fragment.
     */
    public void dispatchPause() {
        if (fragmentInfos != null && fragmentInfos.size() > 0) {
            for (FragmentInfo fragmentInfo : fragmentInfos) {
                if (fragmentInfo.fragment.needsRefresh) {
                    fragmentInfo.fragment.setNeedsRefresh(false);
                }
            }
        }
    }

    /**
     * Clears tracking and drops the singleton; the fragments are not removed from the
     * FragmentManager here.
     */
    public void reset() {
        if (instance != null) {
            fragmentInfos.clear();
            instance = null;
        }
    }

    private IdNamePair findButtonInfo(Integer buttonId) {
        IdNamePair buttonInfo = null;
        if (buttonInfos != null && buttonInfos.size() > 0) {
            for (int i = 0; i < buttonInfos.size(); i++) {
                if (buttonId == buttonInfos.get(i).id) {
                    buttonInfo = buttonInfos.get(i);
                    break;
                }
            }
        }
        return buttonInfo;
    }

    public FragmentInfo findFragmentInfo(int buttonId) {
        FragmentInfo fragmentInfo = null;
        for (FragmentInfo info : fragmentInfos) {
            if (info.id == buttonId) {
                fragmentInfo = info;
                break;
            }
        }
        return fragmentInfo;
    }

    /**
     * markSelected leaves at most one entry selected; null means none is in front.
     */
    public FragmentInfo getCurrentFragmentInfo() {
        FragmentInfo fragmentInfo = null;
        for (FragmentInfo info : fragmentInfos) {
            if (info.selected) {
                fragmentInfo = info;
            }
        }
        return fragmentInfo;
    }

    /**
     * Only tracked entries are marked, so showFragment adds a new entry before calling this.
     */
    private void markSelected(Integer buttonId) {
        for (FragmentInfo info : fragmentInfos) {
            if (buttonId == info.id) {
                info.selected = true;
            } else {
                info.selected = false;
            }
        }
    }

    private BaseContentFragment createFragment(String name) {
        BaseContentFragment fragment = null;
        // These names must match those returned by buttonTypeToName. An unknown name returns null,
        // and showFragment then fails on tabIndex.
        if (TextUtils.equals(name, "home_btn")) {
            fragment = new SlideMenuContentFragment();
        } else if (TextUtils.equals(name, "msg_btn")) {
            fragment = new MessageFragment();
        } else if (TextUtils.equals(name, "my_btn")) {
            fragment = new MyFragment();
        } else if (TextUtils.equals(name, "role_btn")) {
            fragment = new RoleCardFragment();
        } else if (TextUtils.equals(name, "webview_btn")) {
            fragment = new WebViewFragment();
        } else if (TextUtils.equals(name, "toolbox_btn")) {
            fragment = new ToolboxFragment();
        } else if (TextUtils.equals(name, "info_btn")) {
            fragment = new InfoFragment();
        } else if (TextUtils.equals(name, "xuanwu_btn")) {
            fragment = new XuanWuFragment();
        } else if (TextUtils.equals(name, "homepage_btn")) {
            fragment = new HomePageFragmentV2();
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_enter_from_bottom", true);
            fragment.setArguments(bundle);
        } else if (TextUtils.equals(name, "empty_btn")) {
            fragment = new EmptyFragment();
        } else if (TextUtils.equals(name, "discover_btn")) {
            fragment = new DiscoverFragment();
        } else if (TextUtils.equals(name, "battle_info_guide")) {
            fragment = new BattleInfoGuideFragment();
        } else if (TextUtils.equals(name, "prevent_call_notification")) {
            fragment = new PreventFragment();
        } else if (TextUtils.equals(name, "auxiliary")) {
            fragment = new AuxiliaryFragment();
        }else if (TextUtils.equals(name,"moment")){
            fragment = new MomentMainFragment();
        }
        return fragment;
    }

    /**
     * Any type not listed maps to empty_btn, which createFragment turns into an EmptyFragment.
     * Types 10003, 10004 and 10009 all map to the web view.
     */
    private String buttonTypeToName(int type) {
        String name;
        switch (type) {
            case 10010:
                name = "home_btn";
                break;
            case 10011:
                name = "msg_btn";
                break;
            case 10012:
                name = "role_btn";
                break;
            case 10003:
            case 10004:
            case 10009:
                name = "webview_btn";
                break;
            case 10013:
                name = "toolbox_btn";
                break;
            case 10002:
                name = "info_btn";
                break;
            case 10014:
                name = "xuanwu_btn";
                break;
            case 10015:
                name = "homepage_btn";
                break;
            case 10017:
                name = "discover_btn";
                break;
            case 10022:
                name = "battle_info_guide";
                // 映射到战报导入时上报一次
                GameStatReporter.reportRoleJob508("22197", null);
                break;
            case 10023:
                name = "prevent_call_notification";
                break;
            case 10024:
                name = "auxiliary";
                break;
            case 10025:
                name = "moment";
                break;
            default:
                name = "empty_btn";
                break;
        }
        return name;
    }

    /**
     * The home button is always id 0. With isUnify, id 1 has type 10011 and id 2 has type 10012,
     * which buttonTypeToName maps to msg_btn and role_btn. A JSON error is printed and the buttons
     * built so far are returned.
     */
    private JSONArray buildDefaultMenu(boolean isUnify) {
        JSONArray menuArr = new JSONArray();
        try {
            JSONObject home = new JSONObject();
            home.put("buttonId", 0);
            home.put("type", 10010);
            home.put("name", "首页");
            home.put("icon", "session_home_selector");
            menuArr.put(home);

            if (isUnify) {
                JSONObject msg = new JSONObject();
                msg.put("buttonId", 1);
                msg.put("type", 10011);
                msg.put("name", "聊天");
                msg.put("icon", "session_msg_selector");
                menuArr.put(msg);

                JSONObject me = new JSONObject();
                me.put("buttonId", 2);
                me.put("type", 10012);
                me.put("name", "我");
                me.put("icon", "session_me_selector");
                menuArr.put(me);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return menuArr;
    }

    /**
     * fragment详细信息
     */
    public static class FragmentInfo {
        /**
         * 按钮ID
         */
        public int id;
        /**
         * 按钮名字
         */
        public String name;
        /**
         * 是否已经加载过了，不代表在前台
         */
        public boolean loaded;
        /**
         * 是否在前台
         */
        public boolean selected;
        /**
         * 是否已经加载过一次，之后再加载时刷新
         */
        public boolean resumed;

        /**
         * The fragment shown for this button; showFragment and refresh keep its tabIndex equal to
         * id.
         */
        public BaseContentFragment fragment;

        /**
         * Every flag starts false; showFragment sets selected, loaded and resumed when the
         * fragment is first shown.
         */
        public FragmentInfo(int id, String name, BaseContentFragment fragment) {
            this.id = id;
            this.name = name;
            this.loaded = false;
            this.selected = false;
            this.resumed = false;
            this.fragment = fragment;
        }
    }
}
