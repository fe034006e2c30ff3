/*
 * Drives one user's home page for a single game. It keeps the viewed user's roles in roleList,
 * tracks which one is current through currentRoleIndex, and fills displayItems for the fragment to
 * show. Roles arrive through init or updateRoleList as a map keyed by game type, or are loaded
 * through the RoleListHelper. Results come back through setRolesAndRefresh, which posts to the
 * PushManager handler and then either shows the empty state or runs bindRoleData to put the role
 * card item at the front of displayItems. Paging runs through loadPageData, and the subclasses
 * returned by create supply page loading, response handling, footer reset and item building.
 */
package com.tencent.gamehelper.ui.personhomepage.presenter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.tencent.common.log.TLog;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.HomePagePlayGameInfo;
import com.tencent.gamehelper.entity.PlaceholderEntity;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.ui.contact.RoleContactList;
import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;
import com.tencent.gamehelper.ui.personhomepage.model.RoleListHelper;
import com.tencent.gamehelper.ui.personhomepage.model.HomePageInfo;
import com.tencent.gamehelper.ui.personhomepage.model.ListItem;
import com.tencent.gamehelper.ui.personhomepage.model.RoleInfoItem;
import com.tencent.gamehelper.ui.personhomepage.view.commonview.BaseRoleCardFragment;
import com.tencent.gamehelper.ui.personhomepage.winstreak.WinStreakAnimator;
import com.tencent.gamehelper.ui.rolecard.JsonCallback;
import com.tencent.gamehelper.ui.rolecard.ResultCallback;
import com.tencent.gamehelper.utils.RoleCardUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ResultCallback so a role picker can report the chosen entry through onResult. Fields
 * are protected so subclasses share the role list, the display items and the paging flags.
 */
public abstract class HomePagePresenter implements ResultCallback {

    /**
     * Does nothing when getHandler returns null, which happens when no fragment is attached. The
     * rest runs later on the handler, not in the caller's frame.
     */
    public void setRolesAndRefresh(final List<Role> roles, final Object state) {
        if (getHandler() != null) {
            getHandler().post(new Runnable() {

                @Override
                public void run() {
                    // Copies roles before roleList is cleared. Several callers pass roleList
                    // itself, and clearing first would empty the argument too.
                    List newRoleList = new ArrayList();
                    newRoleList.addAll(roles);
                    roleList.clear();
                    roleList.addAll(newRoleList);
                    // On another user's page, emptiness is judged by roleListByType for the
                    // current game, not by roles. An empty roles list can therefore still reach
                    // bindRoleData if the map holds roles for that game.
                    if (!isSelfPage) {
                        List<Role> typeRoleList = roleListByType.get(gameType);
                        if (typeRoleList == null || typeRoleList.size() <= 0) {
                            fragment.onSwitchOut();
                            onShowEmpty();
                            showNoDataFooter();
                            return;
                        }
                    }
                    if (isSelfPage && roleList.size() <= 0) {
                        fragment.onSwitchOut();
                        onShowEmpty();
                        showNoDataFooter();
                    } else {
                        bindRoleData(state);
                    }
                }

            });
        }
    }

    protected boolean stateFlag;

    protected BaseRoleCardFragment roleCardFragment;

    /**
     * A single instance that getPageParams refills and returns on every call.
     */
    protected RoleInfoItem pageParams = new RoleInfoItem();

    /**
     * 自己个人页时：targetUserId=hostUserId
     */
    protected long hostUserId = -1, targetUserId = -1;// 用户ID
    protected boolean isSelfPage = true;
    /**
     * 标记页面是否已经加载完，如果加载完，将不再加地
     */
    protected boolean isLoadFinished = true;

    /**
     * Calls getPlayGameInfoList first so that playGameInfoList is non-null before loadPageData or
     * loadPlayGameInfoPage use it. currentRoleId is 0 when the account has no current role.
     */
    public HomePagePresenter(Context context, HomePageBaseFragment homePageFragment) {
        getPlayGameInfoList();
        this.context = context;
        this.fragment = homePageFragment;
        dataModel = new RoleListHelper(this);
        Role curRole = AccountMgr.getInstance().getCurrentRole();
        currentRoleId = curRole == null ? 0 : curRole.f_roleId;
    }

    public void setRoleCardHolder(HomePageBaseFragment.RoleCardProvider holder) {
        roleCardHolder = holder;
    }

    public void setRoleUpdateListener(HomePageBaseFragment.RoleListener listener) {
        roleUpdateListener = listener;
    }

    public void setRefreshListener(HomePageBaseFragment.ViewCallback listener) {
        refreshListener = listener;
    }

    protected HomePageBaseFragment fragment;
    protected RoleListHelper dataModel;
    /**
     * Every entry is cast to RoleModel by getCurrentRole, bindRoleData, onResult and selectRole,
     * so only RoleModel instances may be stored here.
     */
    protected List<Role> roleList = new ArrayList();
    /**
     * bindRoleData only replaces index 0 of this list. A role card item is shown only if some
     * earlier step has already put an item here.
     */
    protected List<Object> displayItems = new ArrayList();
    /**
     * Holds roles keyed by game type. init and updateRoleList replace the reference with the
     * caller's map rather than copying it.
     */
    protected SparseArray<List<Role>> roleListByType = new SparseArray();
    /**
     * Sent as the second argument of each role detail request and copied into pageParams.gameId.
     */
    protected long currentRoleId;

    /**
     * Returns the shared PushManager handler, so posted work runs on whatever looper backs that
     * handler.
     */
    public Handler getHandler() {
        return fragment == null ? null : PushManager.getInstance().getHandler();
    }

    public BaseRoleCardFragment getRoleCardFragment() {
        return roleCardHolder == null ? null : roleCardHolder.getRoleCard();
    }

    public void onHeaderShown(){

    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

    public void onRefreshStateChanged(boolean state) {}

    public WinStreakAnimator getWinStreakAnimator() {
        return null;
    }

    public boolean hasHiddenRecordItem() {
        return false;
    }

    public boolean hasEndItem() {
        return false;
    }

    public void onDetach() {}

    public void onStop() {}

    public void requestMoreRoleCard(long roleId, String extra) {}

    public void onDataChanged(boolean isSwitchOut, boolean switchoutAsFinished, long param) {}

    public abstract int getPageSize();

    protected abstract void onLoadPage(long roleId, int gameId, int pageIndex, int option);

    protected abstract void onLoadRoles(long roleId, int gameId, int pageIndex);

    protected abstract ListItem buildPageItem(List<String> contentList, Object tag);

    public void onPageChanged(int newValue, boolean hasInit) {}

    public void onPageReady() {}

    /**
     * Clears displayItems before the subclass hook onClearItems runs. It then hands off to the
     * onSelfPageLoaded or onOtherPageLoaded hook, both empty here.
     */
    public void reloadData() {
        displayItems.clear();
        fragment.onReset();
        onClearItems();
        fragment.setLoading(false);
        fragment.onSwitchOut();
        if (isSelfPage) {
            onSelfPageLoaded();
        } else {
            onOtherPageLoaded();
        }
    }

    public void onSelfPageLoaded() {

    }

    public void onOtherPageLoaded() {

    }

    public abstract void onClearItems();

    protected abstract void resetFooter();

    public abstract void onLoadData();

    public void onRoleCardRefresh() {}

    public void onRoleInfoLoaded(long roleId, String viewInfo) {}

    public void setUseCachedRoles(boolean flag) {
        this.useCachedRoles = flag;
    }

    /**
     * When true, loadRoleList copies roles from roleListByType instead of loading them through
     * dataModel.
     */
    protected boolean useCachedRoles;

    public void init(long targetUserId, long hostUserId, int gameType, SparseArray<List<Role>> roleListMap) {
        this.targetUserId = targetUserId;
        this.hostUserId = hostUserId;
        this.gameType = gameType;
        this.roleListByType = roleListMap;
        // Treats the page as self when the target and host user ids are equal. Both default to -1,
        // so the page counts as self before init runs.
        isSelfPage = (targetUserId == hostUserId);
    }

    /**
     * A null map is ignored. A map with no roles for gameType replaces roleListByType but leaves
     * roleList and the view unchanged.
     */
    public void updateRoleList(SparseArray<List<Role>> roleListMap) {
        if (roleListMap != null) {
            this.roleListByType = roleListMap;
            List currentRoleList = roleListMap.get(gameType);
            if (currentRoleList != null && currentRoleList.size() > 0) {
                List newRoleList = new ArrayList();
                // Read before roleList is cleared at the end of this method, because
                // getCurrentRole depends on roleList.
                Role currentRole = getCurrentRole();
                for (int i = 0; i < currentRoleList.size(); i++) {
                    Role role = (Role) currentRoleList.get(i);
                    // Keeps the existing current RoleModel instance but copies roleTextArray from
                    // the fresh entry. It also moves the index to the role's new slot. Example:
                    // the current role has id 7 and the new list holds ids [5, 7]. The result is
                    // [5, current] with currentRoleIndex 1. If id 7 is absent, the index stays
                    // where it was.
                    if (currentRole != null && currentRole.f_roleId == role.f_roleId) {
                        ((RoleModel) currentRole).roleTextArray = ((RoleModel) role).roleTextArray;
                        newRoleList.add(currentRole);
                        currentRoleIndex = i;
                    } else {
                        newRoleList.add(role);
                    }
                }
                roleList.clear();
                roleList.addAll(newRoleList);

                setRoleListAndRefresh(roleList);
            }
        }
    }

    /**
     * When roles are already held, this only asks dataModel to refresh their cards. Otherwise it
     * builds a new list and publishes it.
     */
    public void loadRoleList() {
        if (roleList != null && roleList.size() > 0) {
            dataModel.updateRoleCard(roleList, this.gameType, this.currentRoleIndex);
        } else {
            List<Role> targetRoleList = null;
            if (this.useCachedRoles) {
                // SparseArray.get with a default returns a new empty list for a game type with no
                // entry, so the copy never fails on a missing key.
                targetRoleList = new ArrayList<>(roleListByType.get(gameType, new ArrayList<Role>()));
            } else {
                targetRoleList = dataModel.loadRoleModels(gameType);
                Role curRole = AccountMgr.getInstance().getCurrentRole();
                int curIndex = 0;
                // Falls back to the first role. If the account's current role is not found,
                // curIndex stays 0 and no swap happens.
                Role tempRole = targetRoleList.size() > 0 ? targetRoleList.get(0) : null;
                if(curRole != null){
                    for(int i = 0; i < targetRoleList.size(); i++){
                        Role role = targetRoleList.get(i);
                        if(curRole.f_roleId == role.f_roleId){
                            curIndex = i;
                            tempRole = role;
                            break;
                        }
                    }
                }
                // Moves the account's current role to the front. Example: [A, B, C] with C current
                // gives curIndex 2 and tempRole C. Then slot 2 gets A and slot 0 gets C, so the
                // list becomes [C, B, A]. currentRoleIndex itself is not changed.
                if(curIndex > 0){
                    targetRoleList.set(curIndex, targetRoleList.get(0));
                    targetRoleList.set(0, tempRole);
                }
            }
            if (targetRoleList != null && targetRoleList.size() > 0) {
                // updateRoleCard receives the new list before roleList is refilled with it.
                dataModel.updateRoleCard(targetRoleList, this.gameType, this.currentRoleIndex);
                roleList.clear();
                roleList.addAll(targetRoleList);
            } else {
                // A new empty list leads setRolesAndRefresh to show the empty state whenever the
                // map also has no roles for this game.
                setRoleListAndRefresh(new ArrayList());
            }
        }
    }

    /**
     * Acts only on a HomePagePlayGameInfo with a non-empty jumpParam. A card string that is not a
     * JSON object raises JSONException, which is printed and sends nothing.
     */
    public void onItemClick(Object data, AdapterView<?> parent, View view, int position, long id) {
        if (data instanceof HomePagePlayGameInfo) {
            HomePagePlayGameInfo cardInfo = ((HomePagePlayGameInfo) data);
            if(!TextUtils.isEmpty(cardInfo.jumpParam)) {
                RoleModel roleModel = getCurrentRole();
                if (roleModel != null) {
                    String roleCardStr = roleModel.roleCardJSon;
                    try {
                        JSONObject params = new JSONObject(roleCardStr);
                        // Sends the card as game role text on the user's own page, and as a role
                        // card on anyone else's page.
                        if (isSelfPage) {
                            RoleCardUtils.sendGameRoleText(gameType, params, cardInfo.jumpParam);
                        } else {
                            RoleCardUtils.sendRoleCard(params, cardInfo.jumpParam);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    protected int gameType;

    public int getGameType() {
        return gameType;
    }

    /**
     * With no roles held, this does a full reload. Otherwise it merges through dataModel. An empty
     * merge result returns with no change, and so does a null current role.
     */
    public void refreshCurrentRole(Object state) {
        fragment.onShow();
        List<Role> roleListTemp = new ArrayList<>();
        roleListTemp.addAll(roleList);
        if (roleListTemp.size() <= 0) {
            onBeforeRefresh();
            reloadData();
            return;
        }
        roleListTemp = dataModel.mergeRoleList(roleListTemp, gameType, currentRoleIndex);
        boolean isRoleExist = false;
        if (roleListTemp == null || roleListTemp.size() <= 0) {
            return;
        }
        RoleModel curRole = getCurrentRole();
        if (curRole != null) {
            for (int i = 0; i < roleListTemp.size(); i++) {
                Role role = roleListTemp.get(i);
                // Matches by role id rather than by position, because the merged list can order
                // roles differently.
                if (role.f_roleId == curRole.f_roleId) {
                    currentRoleIndex = i;
                    setRoleListAndRefresh(roleListTemp);
                    isRoleExist = true;
                    break;
                }
            }
            // The old current role is gone from the merged list, so the first merged role becomes
            // current and the page is rebuilt from scratch.
            if (!isRoleExist) {
                //刷新临时列表里的角色在新的列表中不存在，替换当前列表
                currentRoleIndex = 0;
                roleList.clear();
                roleList.addAll(roleListTemp);
                onBeforeRefresh();
                reloadData();
            }
        }
    }

    /**
     * Has three paths: refresh details of the roles already held, fall back to a default role, or
     * show the empty state. The constant 4 is passed through to dataModel unchanged.
     */
    public void loadPrimaryRoles(){
        if (roleList != null && roleList.size() > 0) {
            dataModel.requestRoleDetail(roleList, gameType, currentRoleId, 4, currentRoleIndex);
        } else {
            if(roleListByType.size() <= 0){
                // After init, the id comparison gives the same result as isSelfPage. Either case
                // leaves the page untouched.
                if (targetUserId == hostUserId || !fragment.isActive()) {
                    return;
                }
                //访问非自己的页面只显示默认角色
                List targetRoleList = new ArrayList();
                // Builds a placeholder role whose only data is the default role id from the page
                // config. It is marked isDefaultRole so later code can tell it apart from real
                // roles.
                RoleModel defaultRole = new RoleModel();
                HomePageInfo pageInfo = fragment.getPageConfig();
                defaultRole.f_roleId = pageInfo.defaultRoleId;
                defaultRole.isDefaultRole = true;
                targetRoleList.add(defaultRole);
                if(roleList == null){
                    roleList = new ArrayList<>();
                }
                roleList.clear();
                roleList.addAll(targetRoleList);
                dataModel.requestRoleDetailWithExtra(gameType, currentRoleId, defaultRole.f_roleId, targetUserId);
            }else{
                List<Role> targetRoleList = roleListByType.get(gameType);
                if(roleList == null){
                    roleList = new ArrayList<>();
                }
                if (targetRoleList != null && targetRoleList.size() > 0) {
                    roleList.clear();
                    roleList.addAll(targetRoleList);
                    dataModel.requestRoleDetail(roleList, gameType, currentRoleId, 4, currentRoleIndex);
                }else{
                    // roleList is empty on this path, so this shows the empty state. markAllLoaded
                    // and onLoadData then finish loading without role data.
                    setRoleListAndRefresh(roleList);
                    markAllLoaded();
                    onLoadData();
                }
            }
        }
    }

    public void loadRoleInfo(long roleId){
        dataModel.requestRoleCardWithFlag(roleId, gameType, true);
    }

    /**
     * Same layout as loadPrimaryRoles but requests role extras for hostUserId. An empty map goes
     * straight to the empty state instead of building a default role.
     */
    public void loadAllRoles() {
        if (roleList != null && roleList.size() > 0) {
            dataModel.requestRoleExtra(roleList, gameType, hostUserId, currentRoleIndex);
        } else {
            if(roleListByType.size() <= 0){
                setRoleListAndRefresh(new ArrayList());
                markAllLoaded();
                onLoadData();
            }else{
                List<Role> targetRoleList = roleListByType.get(gameType);
                if(roleList == null){
                    roleList = new ArrayList<>();
                }
                if (targetRoleList != null && targetRoleList.size() > 0) {
                    roleList.clear();
                    roleList.addAll(targetRoleList);
                    dataModel.requestRoleExtra(roleList, gameType, hostUserId, currentRoleIndex);
                }else{
                    setRoleListAndRefresh(roleList);
                    markAllLoaded();
                    onLoadData();
                }
            }
        }
    }

    /**
     * A PlaceholderEntity means the picker's account entry was chosen, so account management opens
     * instead of a role switch.
     */
    @Override
    public void onResult(Object data, int position) {
        if (data instanceof PlaceholderEntity) {
            fragment.openAccountManage();
        } else {
            RoleModel currentRole = getCurrentRole();
            if (roleList != null && roleList.size() > 0 && currentRole != null) {
                fragment.onShow();
                // The picker's position is one less than the roleList index. The chosen role swaps
                // into currentRoleIndex, and the old current role takes its slot. Example: index 0
                // and position 1 means roleList[2] becomes current and the old current role moves
                // to slot 2.
                RoleModel newRole = (RoleModel) roleList.get(position + 1);
                roleList.set(position + 1, currentRole);
                roleList.set(currentRoleIndex, newRole);

                HomePageInfo pageInfo = fragment.getPageConfig();
                pageInfo.selectedRoleId = newRole.f_roleId;
                fragment.setPageConfig(pageInfo);
                onBeforeRefresh();
                reloadData();
            }
        }
    }

    /**
     * Picking the current index does nothing. Otherwise the selection is stored in the page config
     * as selectedRoleId, and the page reloads.
     */
    public void selectRole(int position) {
        if (position == currentRoleIndex) {
            return;
        }
        if (roleList != null && roleList.size() > 0 && roleList.size() > position) {
            fragment.onShow();
            RoleModel role = (RoleModel) roleList.get(position);
            currentRoleIndex = position;

            HomePageInfo pageInfo = fragment.getPageConfig();
            pageInfo.selectedRoleId = role.f_roleId;
            fragment.setPageConfig(pageInfo);
            onBeforeRefresh();
            reloadData();

            // Reports an ad-show event with the fixed code "23000" and the page's game id.
            GameStatReporter.beginAdShow("23000", pageInfo.gameId);

        }
    }

    public void refreshCurrentPage() {
        // Passes -1 as the tab index when no fragment is attached. refreshPage and refreshWithFlag
        // differ only in where the tab index and the hasInit flag come from.
        onPageChanged(fragment != null ? fragment.getTabIndex() : -1, false);
    }

    public void refreshPage(int tabIndex) {
        onPageChanged(tabIndex, false);
    }

    public void refreshWithFlag(boolean hasInit) {
        onPageChanged(fragment != null ? fragment.getTabIndex() : -1, hasInit);
    }

    public List<Role> getRoleList() {
        return roleList;
    }

    public RoleModel getCurrentRole() {
        // Returns null when the list is empty or currentRoleIndex is past its end, so callers must
        // null-check.
        if (roleList != null && roleList.size() > 0 && roleList.size() > currentRoleIndex) {
            return (RoleModel) roleList.get(currentRoleIndex);
        }
        return null;
    }

    public void setCurrentRole(RoleModel roleModel) {
        // Replaces the entry in place at currentRoleIndex. It does nothing on an empty list.
        if (roleList != null && roleList.size() > 0) {
            int curIndex = getCurrentRoleIndex();
            roleList.set(curIndex, roleModel);
        }
    }

    public void setCurrentRoleIndex(int index) {
        // An out-of-range index is logged and ignored, so the previous index stays current.
        if (index < 0 || index >= roleList.size()) {
            TLog.d("ABC", "IndexOutOfBound in setCurRoleIndex");
            return;
        }
        currentRoleIndex = index;
    }

    /**
     * Switching roles mostly swaps list entries around this index rather than moving it. onResult
     * keeps it fixed, and selectRole moves it.
     */
    protected int currentRoleIndex = 0;

    public int getCurrentRoleIndex() {
        return currentRoleIndex;
    }

    /**
     * Returns an empty string when there is no current role. An empty card is replaced by a
     * minimal {"data": {roleName, roleIcon, roleId}} object, cached on the role, so later calls
     * return that same string.
     */
    public String getRoleCardJson() {
        String strJson = "";
        RoleModel role = getCurrentRole();
        if (role == null) {
            return strJson;
        }
        if (TextUtils.isEmpty(role.roleCardJSon)) {
            JSONObject json = new JSONObject();
            JSONObject data = new JSONObject();
            try {
                json.put("roleName", role.f_roleName);
                json.put("roleIcon", role.f_roleIcon);
                json.put("roleId", role.f_roleId);
                data.put("data", json);
                role.roleCardJSon = data.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return role.roleCardJSon;
    }

    public void setRoleList(List<Role> roleList) {
        // Keeps the caller's list itself. Later clear and addAll calls in this class change that
        // list.
        this.roleList = roleList;
    }

    public void clearRoleList() {
        roleList.clear();
    }

    public RoleInfoItem getPageParams() {
        // Writes targetUserId into roleId and currentRoleId into gameId on the shared instance,
        // then returns it.
        pageParams.roleId = targetUserId;
        pageParams.gameId = currentRoleId;
        return pageParams;
    }

    public List<Object> getDisplayItems() {
        return displayItems;
    }

    public boolean isLoadingState() {
        return false;
    }

    public boolean canLoadMore() {
        return false;
    }

    public void onCustomAction() {

    }

    /**
     * Returns true as soon as one HomePagePlayGameInfo is found in displayItems.
     */
    public boolean hasPlayGameInfo() {
        boolean hasPlayGameInfo = false;
        int count = displayItems.size();
        for (int i = 0; i < count; i++) {
            if (displayItems.get(i) instanceof HomePagePlayGameInfo) {
                hasPlayGameInfo = true;
                break;
            }
        }
        return hasPlayGameInfo;
    }

    public abstract void onResponse(int errType, int errCode, String errMsg, JSONObject json, Object userData);

    /**
     * Set together by markAllLoaded.
     */
    protected boolean isCacheReady;
    protected boolean isListReady;
    protected boolean isFooterReady;
    /**
     * loadPageData starts a first page only while this is false, and resetPaging clears it.
     */
    protected boolean isRequesting;

    public void onPageResult(int gameType, int dwRet, String strMsg, JSONObject json, Object usrData) {

    }

    public String getLoadingMoreText() {
        // Resolves the text through the PushManager context, not the context passed to the
        // constructor.
        return PushManager.getInstance().getContext().getResources().getString(R.string.loading_more_info);
    }

    public String getNoMoreText() {
        return PushManager.getInstance().getContext().getResources().getString(R.string.footer_no_more_info);
    }

    public void onFooterShown() {}

    /**
     * 游戏信息
     */
    protected RoleContactList<HomePagePlayGameInfo> playGameInfoList;

    /**
     * Setting pageIndex back to 0 makes the next loadPageData take its first-page branch.
     * refreshCurrentPage then triggers that load through onPageChanged.
     */
    public void resetPaging() {
        isFirstLoad = true;
        pageIndex = 0;
        isRequesting = false;
        refreshCurrentPage();
    }

    protected boolean isFirstLoad = true;

    public RoleContactList<HomePagePlayGameInfo> getPlayGameInfoList() {
        // Locks on the RoleContactList class object, so every presenter shares this one lock while
        // creating its list lazily.
        synchronized (RoleContactList.class) {
            if (playGameInfoList == null) {
                playGameInfoList = new RoleContactList();
            }
        }
        return playGameInfoList;
    }

    /**
     * 分页加载数据
     */
    protected void loadPageData(final long moduleId, final int tabIndex, final boolean isMove) {
        if (getHandler() != null) {
            getHandler().post(new Runnable() {

                @Override
                public void run() {
                    // A move keeps the current footer. Any other call hides it before loading.
                    if (!isMove) {
                        hideFooter();
                    }
                    // pageIndex is raised to 1 before loading, so this branch always passes 1 to
                    // onLoadPage. It also passes moduleId as the role id, 0 as the game id and
                    // tabIndex as the option.
                    if (pageIndex == 0 && !isRequesting) {
                        pageIndex++;
                        isRequesting = false;
                        // A non-editable fragment on a non-move call first resets the footer. It
                        // then pre-fills cached played games on the user's own page, or shows a
                        // loading footer on anyone else's page. After that it loads and
                        // initialises the fragment.
                        if (!fragment.canEdit() && !isMove) {
                            resetFooter();
                            if (isSelfPage) {
                                loadPlayGameInfoPage(moduleId);
                            }else {
                                showLoadingFooter();
                            }
                            onLoadPage(moduleId, 0, pageIndex, tabIndex);
                            fragment.onFragmentInit();
                        } else {
                            onLoadPage(moduleId, 0, pageIndex, tabIndex);
                        }
                    } else if (!isLoadFinished) {
                        resetFooter();
                        boolean hasData;
                        List<HomePagePlayGameInfo> playGameList = playGameInfoList.getContacts();
                        if (playGameList != null && playGameList.size() > 0) {
                            displayItems.addAll(playGameInfoList.getContacts());
                            hasData = true;
                        } else {
                            hasData = false;
                        }
                        if (hasData) {
                            fragment.onFragmentInit();
                        } else {
                            showErrorWithCode(10);
                        }
                    }
                }

            });
        }
    }

    protected void loadPageFromCurrent(long moduleId) {
        loadPageData(moduleId, fragment.getTabIndex(), false);
    }


    /**
     * Loads played games for roleId and the current game type into playGameInfoList. Whatever is
     * already available is appended at once. If nothing is available yet, the loading footer is
     * shown instead.
     */
    private void loadPlayGameInfoPage(long roleId) {
        playGameInfoList.loadPlayGames(roleId, gameType);
        List<HomePagePlayGameInfo> playGameList = playGameInfoList.getPlayGames();
        if (playGameList != null && playGameList.size() > 0) {
            displayItems.addAll(playGameInfoList.getPlayGames());
        } else {
            showLoadingFooter();
        }
    }


    protected void markAllLoaded() {
        isCacheReady = true;
        isListReady = true;
        isFooterReady = true;
    }


    protected void onBeforeRefresh() {
    }

    public void showLoadingFooter() {
        // Unlike setRolesAndRefresh, this does not check getHandler for null, and neither do
        // hideFooter and showLoadedAllFooter.
        getHandler().post(new Runnable() {

            @Override
            public void run() {
                fragment.showLoadingFooter();
            }

        });
    }

    public void hideFooter() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                fragment.hideFooter();
            }
        });
    }

    public void hideFooterAtOnce() {
        // Calls the fragment directly on the caller's thread instead of posting.
        fragment.hideFooter();
    }

    public void showLoadedAllFooterWithText() {
        showLoadedAllFooter(false);
    }

    /**
     * hideText is true from showNoDataFooter and showErrorMessage, and false from
     * showLoadedAllFooterWithText.
     */
    public void showLoadedAllFooter(final boolean hideText) {
        getHandler().post(new Runnable() {

            @Override
            public void run() {
                fragment.showLoadedAllFooter(hideText);
            }


        });
    }

    public void setRoleListAndRefresh(List<Role> roleList) {
        setRolesAndRefresh(roleList, null);
    }

    /**
     * Does nothing without a current role. The role listener is notified before the card is
     * parsed.
     */
    public void bindRoleData(Object state) {
        RoleModel currentRole = getCurrentRole();
        if (currentRole != null) {
            if (roleUpdateListener != null) {
                roleUpdateListener.onRoleStateChanged(currentRole, false);
            }
            try {
                // Re-parses the current role's card and replaces its entry with the honor model
                // built from the "data" object. On JSONException this step is skipped, but the
                // card strings are still built.
                JSONObject object = new JSONObject(currentRole.roleCardJSon);
                JSONObject data = object.optJSONObject("data");
                RoleModel roleModelHonor = RoleModel.parseHonorModelList(currentRole,data);
                roleList.set(currentRoleIndex, roleModelHonor);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            List<String> list = new ArrayList<>();
            // Builds one card string per role in list order and skips null entries. An empty card
            // gets the same minimal JSON that getRoleCardJson builds, and the string is cached on
            // the role.
            for (Role role : roleList) {
                RoleModel roleModel = (RoleModel) role;
                if (roleModel == null) {
                    continue;
                }
                if (TextUtils.isEmpty(roleModel.roleCardJSon)) {
                    JSONObject json = new JSONObject();
                    JSONObject data = new JSONObject();
                    try {
                        json.put("roleName", roleModel.f_roleName);
                        json.put("roleIcon", roleModel.f_roleIcon);
                        json.put("roleId", roleModel.f_roleId);
                        data.put("data", json);
                        roleModel.roleCardJSon = data.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                list.add(roleModel.roleCardJSon);
            }
            onClearItems();
            if (displayItems.size() <= 0) {
                resetFooter();
            }
            // buildPageItem may return null, which leaves the items unchanged. A non-null item
            // overwrites index 0 and re-initialises the fragment.
            if (displayItems.size() > 0) {
                ListItem listItem = buildPageItem(list, state);
                if (listItem != null) {
                    displayItems.set(0, listItem);
                    fragment.onFragmentInit();
                }
            }
        }
    }

    public void onShowEmpty() {

    }

    protected void showNoDataFooter() {
        if (getHandler() != null) {
            // hideFooter and showLoadedAllFooter post again from inside this runnable, so their
            // effects land after this runnable finishes. The item appended here is a ListItem
            // built with 10, the same code loadPageData passes to showErrorWithCode.
            getHandler().post(new Runnable() {

                @Override
                public void run() {
                    hideFooter();
                    showLoadedAllFooter(true);
                    resetFooter();
                    ListItem vItem = new ListItem(10);
                    displayItems.add(vItem);
                    fragment.onFragmentInit();
                }

            });
        }
    }

    protected void showErrorWithCode(int errorCode) {
        showErrorMessage(errorCode, "");
    }

    /**
     * Follows the same steps as showNoDataFooter, but the appended item carries the given code and
     * message text.
     */
    protected void showErrorMessage(final int errorCode, final String message) {
        if (getHandler() != null) {
            getHandler().post(new Runnable() {

                @Override
                public void run() {
                    hideFooter();
                    showLoadedAllFooter(true);
                    resetFooter();
                    ListItem vItem = new ListItem(errorCode);
                    vItem.setText(message);
                    displayItems.add(vItem);
                    fragment.onFragmentInit();
                }

            });
        }
    }

    /**
     * Counts pages requested, where 0 means the first page is still pending. resetPaging sets it
     * back to 0 and loadPageData raises it.
     */
    protected int pageIndex;
    protected int totalPages;
    protected Context context;
    protected JsonCallback roleCardListener;

    public void setRoleCardListener(JsonCallback roleCardListener) {
        this.roleCardListener = roleCardListener;
    }

    /**
     * Maps the game id to its presenter subclass. Any unlisted id falls back to
     * DefaultHomePresenter.
     */
    public static HomePagePresenter create(Context context, int gameId, HomePageBaseFragment fragment) {
        if (gameId == 20001) {
            return new SmobaBattlePresenter(context, fragment);
        } else if (gameId == 10012) {
            return new BattleRecordPresenter(context, fragment);
        } else if (gameId == 20003) {
            return new TeamHomePresenter(context, fragment);
        } else if (gameId == 10014) {
            return new RankHomePresenter(context, fragment);
        } else {
            return new DefaultHomePresenter(context, fragment);
        }
    }

    /**
     * These three are set only through their setters and may be null. getRoleCardFragment and
     * bindRoleData check them before use.
     */
    protected HomePageBaseFragment.RoleCardProvider roleCardHolder;
    protected HomePageBaseFragment.RoleListener roleUpdateListener;
    protected HomePageBaseFragment.ViewCallback refreshListener;

}
