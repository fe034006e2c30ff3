/*
 * Drives the default home page from the inherited role list: roles come either from the per-game
 * cache (roleListByType) or from dataModel, and a refresh posted on the handler cuts displayItems
 * down to a single type 2 item. A card is then requested for each distinct positive role id.
 * Answers reach onResponse on the handler, where the card JSON is stored on the matching roles,
 * copied into the card fragment's view and profile map, and posted as
 * ON_COMMON_ROLE_CARD_DATA_UPDATE. pageSize is shared state, and its value 4 switches resetFooter
 * to the empty layout. fragment.onReady runs through onLoadData only after isCacheReady is set.
 */
package com.tencent.gamehelper.ui.personhomepage.presenter;

import android.content.Context;
import android.widget.Toast;

import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;
import com.tencent.gamehelper.ui.personhomepage.model.CheckableItem;
import com.tencent.gamehelper.ui.personhomepage.model.ListItem;
import com.tencent.gamehelper.ui.rolecard.BaseRoleCardView;
import com.tencent.gamehelper.view.TGTToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultHomePresenter extends HomePagePresenter {

    /**
     * Returned by getPageSize and read by resetFooter. It is 5 at start and after onClearItems,
     * and 4 after onShowEmpty or when a refresh of one's own page finds no roles.
     */
    private int pageSize = 5;

    public DefaultHomePresenter(Context context, HomePageBaseFragment fragment) {
        super(context, fragment);
        fragment.isActive();
        displayItems.clear();
        ListItem headerItem = new ListItem(2);
        displayItems.add(headerItem);
    }

    @Override
    public void onSelfPageLoaded() {
        if (useCachedRoles) {
            applyCachedRoles();
        } else {
            loadRoles();
        }
    }

    @Override
    public void onOtherPageLoaded() {
        // applyCachedRoles copies the cached roles into roleList right away, so the card requests
        // that follow see them even though the refresh it posts runs later on the handler.
        applyCachedRoles();
        // another's roles are those of the page's role list: each one's card is asked for
        onDataChanged();
    }

    @Override
    public int getPageSize() {
        return pageSize;
    }

    @Override
    public void onShowEmpty() {
        pageSize = 4;
    }

    @Override
    public void onClearItems() {
        pageSize = 5;
    }

    @Override
    protected void onLoadRoles(long roleId, int gameId, int pageIndex) {

    }

    @Override
    protected void onLoadPage(long roleId, int gameId, int pageIndex, int infoId) {

    }

    @Override
    public void onLoadData() {
        // Until onResponse or the empty branch of onDataChanged sets isCacheReady, this call does
        // nothing.
        if (isCacheReady) {
            fragment.onReady();
        }
    }

    @Override
    protected ListItem buildPageItem(List<String> pageList, Object roleId) {
        return null;
    }

    @Override
    protected void resetFooter() {
        List list = new ArrayList<>();
        // With at least one item and pageSize other than 4, only the first item is kept, so five
        // items become one. Otherwise a new type 2 item is built from pageSize, carrying a
        // one-entry list holding an empty string only when pageSize is 4.
        if (displayItems.size() >= 1 && pageSize != 4) {
            for (int i = 0; i < 1; i++) {
                list.add(displayItems.get(i));
            }
        } else {
            List<String> pageList = null;
            if (pageSize == 4) {
                pageList = new ArrayList<>();
                pageList.add("");
            }
            list.add(new ListItem(2, pageSize, pageList));
        }
        displayItems.clear();
        displayItems.addAll(list);
    }

    @Override
    public void onResponse(final int retCode, final int subCode, final String msg, final JSONObject result, final Object userData) {
        // An answer without a data object is dropped before anything is posted, so it neither sets
        // isCacheReady nor reaches onLoadData.
        if (result == null || result.optJSONObject("data") == null) {
            return;
        }
        if (getHandler() != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    fragment.onDataLoaded(result);
                    isCacheReady = true;
                    fragment.hideFooter();
                    if (userData != null && userData instanceof Long) {
                        final Long personId = (Long) userData;
                        if (retCode == 0 && subCode == 0) {
                            // the role keeps its card, for a card list built after the answer (a main role's marked so)
                            for (Role role : roleList) {
                                if (role.f_roleId == personId) {
                                    if (((RoleModel) role).f_isMainRole) {
                                        try {
                                            result.optJSONObject("data").put("isMainRole", true);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    ((RoleModel) role).roleCardJSon = result.toString();
                                }
                            }
                            // The card fragment is fetched again from the holder on every answer.
                            // If there is no fragment, or no view for this role id, the method
                            // stops after onLoadData, and the JSON stored on the roles is the only
                            // result.
                            if (roleCardHolder != null) {
                                roleCardFragment = roleCardHolder.getRoleCard();
                            }
                            if (roleCardFragment == null) {
                                onLoadData();
                                return;
                            }
                            // 显示对应子卡片profile
                            BaseRoleCardView roleCardView = roleCardFragment.getCardView(personId.longValue());
                            if (roleCardView == null) {
                                onLoadData();
                                return;
                            }
                            final RoleModel roleModel = roleCardView.getRoleModel();
                            if (roleModel != null && roleModel.f_isMainRole) {
                                JSONObject data = result.optJSONObject("data");
                                try {
                                    data.put("isMainRole", true);
                                    result.put("data", data);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The profile map is keyed by role id. An existing entry is reused,
                            // its name is overwritten with the full card JSON, and the map is
                            // handed back through setRoleCards.
                            Map<Long, CheckableItem> profiles = roleCardFragment.getRoleCards();
                            if (profiles != null) {
                                CheckableItem checkableItem = profiles.get(personId);
                                if (checkableItem == null) {
                                    checkableItem = new CheckableItem();
                                }
                                checkableItem.name = result.toString();
                                profiles.put(personId, checkableItem);
                                roleCardFragment.setRoleCards(profiles);
                            }
                            roleCardView.bindRole(result.toString(), gameType, roleList.size(), 0);
                            EventCenter.getInstance().postEvent(EventId.ON_COMMON_ROLE_CARD_DATA_UPDATE, result.toString());
                        } else if (subCode != -30087) {
                            TGTToast.showToast(msg, Toast.LENGTH_SHORT);
                        }
                    }
                    // Failed answers and answers without a Long tag also end here, and because
                    // isCacheReady was set above, fragment.onReady runs.
                    onLoadData();
                }
            });
        }
    }

    /**
     * With roles present, roleList is replaced by what dataModel.attachRoleCards returns. With
     * none, roles come from the cache or from loadRoleModels, depending on useCachedRoles, and
     * fragment.onFragmentInit runs only when that source is non-empty.
     */
    public void sortRoleList() {
        if (roleList != null && roleList.size() > 0) {
            roleList = dataModel.attachRoleCards(roleList, gameType);
        } else {
            List<Role> list = null;
            if (useCachedRoles) {
                list = roleListByType.get(gameType);
            } else {
                list = dataModel.loadRoleModels(gameType);
            }
            if (list != null && list.size() > 0) {
                roleList = dataModel.attachRoleCards(list, gameType);
                fragment.onFragmentInit();
            }
        }
    }

    /**
     * checkRole records the ids already sent, so each distinct positive id is requested once:
     * roles 7, 7 and 0 send a single request, for 7.
     */
    public void onDataChanged() {
        if (roleList != null && roleList.size() > 0) {
            Map<Long, Boolean> checkRole = new HashMap<>();
            for (int i = 0; i < roleList.size(); i++) {
                RoleModel roleModel = (RoleModel) roleList.get(i);
                if (roleModel.f_roleId <= 0) {
                    continue;
                }
                Boolean isRequested = checkRole.get(roleModel.f_roleId);
                if (isRequested == null || !isRequested) {
                    checkRole.put(roleModel.f_roleId, true);
                    dataModel.requestRoleCard(roleModel.f_roleId, gameType);
                }
            }
        } else {
            // When the cache is empty, this branch posts an empty refresh and then carries on to
            // the lookup below, which finds no list and posts roleList, marks ready and calls
            // onLoadData a second time.
            if (roleListByType.size() <= 0) {
                setRoleListAndRefresh(new ArrayList<Role>());
                markCacheReady();
                onLoadData();
            }
            List<Role> list = roleListByType.get(gameType);
            if (list == null || list.size() <= 0) {
                setRoleListAndRefresh(roleList);
                markCacheReady();
                onLoadData();
                return;
            }
            // Otherwise roleList is replaced in place by the cached roles, and their cards are
            // requested with the same de-duplication as above.
            roleList.clear();
            roleList.addAll(list);
            Map<Long, Boolean> checkRole = new HashMap<>();
            for (int i = 0; i < roleList.size(); i++) {
                RoleModel roleModel = (RoleModel) roleList.get(i);
                if (roleModel.f_roleId <= 0) {
                    continue;
                }
                Boolean isRequested = checkRole.get(roleModel.f_roleId);
                if (isRequested == null || !isRequested) {
                    checkRole.put(roleModel.f_roleId, true);
                    dataModel.requestRoleCard(roleModel.f_roleId, gameType);
                }
            }
        }
    }

    /**
     * Leaves roleList and the fragment untouched when the cache has no roles for gameType.
     */
    public void refreshRolesFromCache() {
        List<Role> list = roleListByType.get(gameType);
        if (list != null && list.size() > 0) {
            roleList.clear();
            roleList.addAll(list);
            fragment.onFragmentInit();
        }
    }

    @Override
    public void setRoleListAndRefresh(final List<Role> roles) {
        if (getHandler() != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    List<Role> list = new ArrayList<>();
                    list.addAll(roles);
                    roleList.clear();
                    roleList.addAll(list);
                    if (isSelfPage && roleList.size() <= 0) {
                        pageSize = 4;
                    }
                    resetFooter();
                    if (roleUpdateListener != null) {
                        roleUpdateListener.onRoleStateChanged(null, true);
                    }
                    fragment.onFragmentInit();
                }
            });
        }
    }

    private void markCacheReady() {
        isCacheReady = true;
    }

    /**
     * On a first load, roleList is created if needed and filled from loadRoleModels, or cleared
     * when that returns nothing. It is only refreshed on this path, and no cards are requested.
     */
    private void loadRoles() {
        if (roleList == null || roleList.size() <= 0) {
            List<Role> list = dataModel.loadRoleModels(gameType);
            if (roleList == null) {
                roleList = new ArrayList<>();
            }
            if (list != null && list.size() > 0) {
                roleList.clear();
                roleList.addAll(list);
            } else {
                roleList.clear();
            }
            setRoleListAndRefresh(roleList);
        } else {
            // roles loaded before (a reload cleared the page): the page is refreshed with them and
            // each one's card is asked for, as for another's roles
            setRoleListAndRefresh(roleList);
            onDataChanged();
        }
    }

    @Override
    public void refreshCurrentRole(Object object) {
        if (roleCardHolder != null) {
            roleCardFragment = roleCardHolder.getRoleCard();
            if (roleCardFragment != null) {
                roleCardFragment.setPayload(object);
            }
        }
    }

    /**
     * 从缓存里获取Role，并更新到defaultfragment中
     */
    private void applyCachedRoles() {
        // Even when the cache is empty, the refresh is still posted with the current roleList.
        List<Role> list = roleListByType.get(gameType);
        if (list != null && list.size() > 0) {
            roleList.clear();
            roleList.addAll(list);
        }
        setRoleListAndRefresh(roleList);
    }

    @Override
    public void onPageReady() {
        // Without cached roles the fragment is told it is ready at once, without waiting for
        // isCacheReady.
        if (useCachedRoles) {
            onDataChanged();
        } else {
            fragment.onReady();
        }
    }

    @Override
    public void onRoleInfoLoaded(long roleId, String viewInfo) {
        // Uses the card fragment last fetched by onResponse or refreshCurrentRole. Until one of
        // them finds it, the event is dropped.
        if (roleCardFragment != null) {
            roleCardFragment.onRoleEvent(roleId, viewInfo);
        }
    }
}
