/*
 * Drives a profile page's battle-record list: it chooses the list layout mode, requests a role
 * card and pages of match history for the selected role, and rebuilds the display list from the
 * replies. Role-card replies arrive in onResponse and match pages in battleListCallback; both are
 * posted to the handler and drop data for a role other than the current one. fragment.onReady
 * fires from onLoadData only after both replies have set their ready flags, which onBeforeRefresh
 * clears again. Scrolling to the footer asks for the next page, and onItemClick shares a record's
 * battle id with the role card.
 */
package com.tencent.gamehelper.ui.personhomepage.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.tencent.gamehelper.entity.HomePagePlayGameInfo;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.netscene.NzMatchListScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;
import com.tencent.gamehelper.ui.personhomepage.model.HomePageInfo;
import com.tencent.gamehelper.ui.personhomepage.model.ListItem;
import com.tencent.gamehelper.ui.personhomepage.view.BaseBattleTitleView;
import com.tencent.gamehelper.ui.personhomepage.view.BaseBattleView;
import com.tencent.gamehelper.ui.personhomepage.view.BaseHonorView;
import com.tencent.gamehelper.utils.RoleCardUtils;
import com.tencent.gamehelper.view.TGTToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 战绩presenter
 */
public class BattleRecordPresenter extends HomePagePresenter {
    /**
     * Layout mode, also returned as the page size: 8 for your own page with a bound role, 9 for
     * another user's page or no bound role, 10 when login is needed, 7 once the empty state is
     * shown.
     */
    private int listMode = 8;

    public BattleRecordPresenter(Context applicationContext, HomePageBaseFragment fragment) {
        super(applicationContext, fragment);
        // The footer is hidden at construction, so no loading footer shows before any request is
        // sent.
        hideFooterAtOnce();
    }

    @Override
    public void onSelfPageLoaded() {
        // Only your own page loads the role list and refreshes the role card first; the rest
        // matches onOtherPageLoaded.
        loadRoleList();
        onRoleCardRefresh();

        fragment.onSwitchIn();
        loadPrimaryRoles();
        loadAllRoles();
        refreshCurrentPage();
    }

    @Override
    public void onOtherPageLoaded() {
        fragment.onSwitchIn();
        loadPrimaryRoles();
        loadAllRoles();
        refreshCurrentPage();
    }

    /**
     * Both flags must be set: isCacheReady comes from onResponse and isFooterReady from
     * battleListCallback, so this runs twice and the second of the two replies triggers onReady.
     */
    @Override
    public void onLoadData() {
        if (isCacheReady && isFooterReady) {
            fragment.onReady();
        }
    }

    @Override
    protected ListItem buildPageItem(List<String> extras, Object tag) {
        // tag is ignored; the item takes listMode as its mode, so the header follows the current
        // layout.
        return new ListItem(1, listMode, extras);
    }

    @Override
    protected void resetFooter() {
        //在战绩第一页footer减少，重新设置显示在前面
        List temp = new ArrayList<>();
        // With at least four items and a non-empty mode, the first four are kept. Otherwise a
        // fixed set of four is rebuilt: page item, types 32, 4 and 15.
        if (displayItems.size() >= 4 && listMode != 7) {
            for (int i = 0; i < 4; i++) {
                Object o = displayItems.get(i);
                temp.add(o);
            }
        } else {
            List<String> extras = null;
            // In empty mode the page item gets a one-element extras list; in other modes extras
            // stays null.
            if (listMode == 7) {
                extras = new ArrayList<>();
                extras.add("");
            }
            temp.add(new ListItem(1, listMode, extras));
            temp.add(new ListItem(32));
            temp.add(new ListItem(4));
            temp.add(new ListItem(15));
        }
        displayItems.clear();
        displayItems.addAll(temp);
    }

    /**
     * The work is posted to the handler, so it runs on the handler's thread after the current
     * callback returns.
     */
    @Override
    public void onPageChanged(final int page, final boolean loadAll) {
        if (getHandler() != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Nothing loads while no roles are known or no current role is selected.
                    if (roleList == null || roleList.size() <= 0) {
                        return;
                    }
                    RoleModel roleModel = getCurrentRole();
                    if (roleModel != null) {
                        loadPageData(roleModel.f_roleId, page, loadAll);
                    }
                }
            });
        }
    }

    @Override
    public int getPageSize() {
        return listMode;
    }

    /**
     * Only sets the mode; callers then show the no-data item, which reads listMode.
     */
    @Override
    public void onShowEmpty() {
        listMode = 7;
    }

    /**
     * The login check comes first, so a page that needs login gets mode 10 whatever the user ids
     * are.
     */
    @Override
    public void onClearItems() {
        if (fragment.needsLogin()) {//未登录
            listMode = 10;
            return;
        }

        HomePageInfo pageConfig = fragment.getPageConfig();
        if (pageConfig.userId == pageConfig.myUserId) {//是本人
            if (fragment.isInMainActivity()) {//绑定了游戏角色
                listMode = 8;
            } else {//未绑定游戏角色
                listMode = 9;
            }
        } else {
            listMode = 9;
        }
    }

    @Override
    public void setRolesAndRefresh(final List<Role> roles, final Object data) {
        if (getHandler() != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The incoming list is copied before roleList is cleared, so the caller's list
                    // is never read while roleList is emptied.
                    ArrayList<Role> cacheRoles = new ArrayList<>();
                    cacheRoles.addAll(roles);

                    BattleRecordPresenter.this.roleList.clear();
                    BattleRecordPresenter.this.roleList.addAll(cacheRoles);

                    // An empty role list, on your own page or another's, switches the fragment
                    // out, sets mode 7 and replaces the list with the no-data item. Any other list
                    // goes to bindRoleData.
                    if (!isSelfPage && BattleRecordPresenter.this.roleList.size() <= 0) {//如果是他人页
                        fragment.onSwitchOut();
                        onShowEmpty();
                        showNoDataFooter();
                    } else if (isSelfPage && BattleRecordPresenter.this.roleList.size() <= 0) {//如果是我的页
                        fragment.onSwitchOut();
                        onShowEmpty();
                        showNoDataFooter();
                    } else {
                        bindRoleData(data);
                    }
                }
            });
        }
    }

    @Override
    public void onPageReady() {
        // Without a current role no record request is made, so onReady is called directly rather
        // than waiting for two replies.
        if (getCurrentRole() == null) {//没角色就不请求战绩了
            fragment.onReady();
            return;
        }

        //数据初始化
        onBeforeRefresh();

        // onBeforeRefresh has just cleared the paging and ready flags, so these loads start from
        // page 0.
        loadPrimaryRoles();
        refreshCurrentPage();
    }

    /**
     * isFirstLoad true re-arms the single "no more records" toast in onFooterShown.
     */
    @Override
    protected void onBeforeRefresh() {
        pageIndex = 0;
        isRequesting = false;
        isFirstLoad = true;
        isCacheReady = false;
        isFooterReady = false;
    }

    /**
     * Notifies the role bar and refresh listeners about visibility, based on which row type is at
     * the top of the list and its offset.
     */
    @Override
    public void onScroll(AbsListView listView, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (visibleItemCount <= 0 || totalItemCount <= 0) {
            return;
        }

        // headerOffset is captured once, as the top of the first child while row 0 is visible and
        // the list has top padding. It stays until reset to 0.
        ListView listView2 = (ListView) listView;
        if (firstVisibleItem == 0 && listView2.getChildAt(0) != null
                && this.headerOffset == 0 && listView2.getPaddingTop() > 0) {
            this.headerOffset = listView2.getChildAt(0).getTop();
        }

        View firstVisibleView = listView.getChildAt(0);
        if (firstVisibleView != null) {
            // Example: with headerOffset -20, an honor row at position 1 whose top is -10 or less
            // passes the check (-20 + 10 = -10).
            int top = firstVisibleView.getTop();
            //展示box位置
            if (firstVisibleItem == 1 && top <= this.headerOffset + 10 && firstVisibleView instanceof BaseHonorView) {
                if (refreshListener != null) {
                    refreshListener.onEndIndex(View.GONE);
                }
                if (roleUpdateListener != null) {
                    RoleModel roleModel = getCurrentRole();
                    if (roleModel != null) {
                        roleUpdateListener.onRoleIndexChanged(roleModel, View.VISIBLE);
                    }
                }
            } else if (firstVisibleItem >= 3 && firstVisibleView instanceof BaseBattleView) {
                if (roleUpdateListener != null) {
                    RoleModel roleModel = getCurrentRole();
                    if (roleModel != null) {
                        roleUpdateListener.onRoleIndexChanged(roleModel, View.VISIBLE);
                    }
                }
                if (refreshListener != null) {
                    refreshListener.onEndIndex(View.GONE);
                }
            } else if (firstVisibleItem == 2 && firstVisibleView instanceof BaseBattleTitleView) {
                if (roleUpdateListener != null) {
                    RoleModel roleModel = getCurrentRole();
                    if (roleModel != null) {
                        roleUpdateListener.onRoleIndexChanged(roleModel, View.VISIBLE);
                    }
                }
            }


            // At row 0 a negative top means the header has started to scroll away, so the role bar
            // shows and the method returns. Otherwise it is hidden.
            if (firstVisibleItem == 0) {
                View v = listView.getChildAt(firstVisibleItem);
                if (v != null) {
                    int tempy = v.getTop();
                    if (roleUpdateListener != null) {
                        RoleModel roleModel = getCurrentRole();
                        if (roleModel != null) {
                            if (tempy < 0) {
                                roleUpdateListener.onRoleIndexChanged(roleModel, View.VISIBLE);
                                return;
                            }
                            roleUpdateListener.onRoleIndexChanged(roleModel, View.GONE);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean hasEndItem() {
        // Any one of item types 9, 10 or 11 anywhere in displayItems stops further paging.
        for (int index = 0; index < displayItems.size(); index++) {
            Object item = displayItems.get(index);
            if (item != null && item instanceof ListItem) {
                ListItem listItem = (ListItem) item;
                // This returns true when an error or empty item exists. onFooterShown fetches the
                // next page only when this is false.
                if (listItem.type == 10 || listItem.type == 11 || listItem.type == 9) {//第一页 第二页异常和如果为空了，则不能加载更多
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onFooterShown() {
        if (roleList != null && roleList.size() > 0) {
            Role role = getCurrentRole();
            if (!hasEndItem() && !isRequesting && !isLoadFinished && role != null) {//改变加载页码
                showLoadingFooter();
                // isLoadFinished is set before sending, so later footer events send no second
                // request while this one is in flight. battleListCallback clears it.
                isLoadFinished = true;
                pageIndex++;
                // onLoadRoles passes its arguments on in order, so the scene's second argument is
                // totalPages, the lasteventtime value from the previous reply, not pageIndex.
                onLoadRoles(role.f_roleId, totalPages, pageIndex);
            } else {
                hideFooter();
                showLoadedAllFooter(true);
            }
        }

        // isRequesting is true here when the last reply had hasmore false. The toast shows once
        // per refresh, and only when at least one HomePagePlayGameInfo item is listed.
        if (isRequesting && isFirstLoad) {//如果有加载的item 表示已经加载完全，需要显示没有更多数据了
            boolean isLoadFinish = false;
            for (int index = 0; index < displayItems.size(); index++) {
                Object item = displayItems.get(index);
                if (item instanceof HomePagePlayGameInfo) {//用战绩的数据判断是否有更多数据
                    isLoadFinish = true;
                    break;
                }
            }
            if (isLoadFinish) {
                isFirstLoad = false;
                showLoadedAllFooter(true);
                TGTToast.showToast("没有更多战绩了", Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onResponse(final int errType, final int errCode, final String errMsg, final JSONObject data, final Object userData) {
        if (getHandler() != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    RoleModel cacheRole = getCurrentRole();
                    // The reply carries the requested role id as userData. A positive id that
                    // differs from the current role means the user has switched roles, and the
                    // reply is dropped before any flag changes.
                    if (cacheRole != null && userData != null && userData instanceof Long) {
                        Long queryRoleId = (Long) userData;
                        if (queryRoleId != cacheRole.f_roleId && queryRoleId > 0) {
                            return;
                        }
                    }

                    isCacheReady = true;

                    fragment.onSwitchOut();

                    if (errType == 0 && errCode == 0) {
                        // A success with no data object still calls onLoadData and returns, so
                        // fragment.onDataLoaded is skipped in this case.
                        if (cacheRole == null || data == null || data.optJSONObject("data") == null) {
                            onLoadData();
                            return;
                        }
                        //保存记录
                        JSONObject roleCard = data.optJSONObject("data");
                        String dataString = data.toString();
                        if (!TextUtils.isEmpty(dataString)) {
                            // For a main role an isMainRole flag is written into the data object
                            // before the whole reply is stored as the role's card JSON. On a
                            // JSONException the card is left unchanged.
                            if (cacheRole.f_isMainRole) {
                                try {
                                    roleCard.put("isMainRole", true);
                                    data.put("data", roleCard);
                                    cacheRole.roleCardJSon = data.toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                cacheRole.roleCardJSon = dataString;
                            }
                            RoleModel loadRole = RoleModel.parse(cacheRole, roleCard);
                            // The parsed role replaces the entry at currentRoleIndex, and the
                            // whole list is then re-bound.
                            roleList.set(currentRoleIndex, loadRole);
                            setRoleListAndRefresh(roleList);
                        }
                    } else if (errCode == -30087) {
                        ArrayList<Role> cacheRoles = new ArrayList<>();
                        setRoleListAndRefresh(cacheRoles);
                    } else {
                        TGTToast.showToast(errMsg, Toast.LENGTH_SHORT);
                    }

                    onLoadData();
                    fragment.onDataLoaded(data);
                }
            });
        }
    }

    /**
     * Forwards the arguments in order to onLoadPage, with 0 as the last argument.
     */
    @Override
    protected void onLoadRoles(long heroId, int beginTime, int endTime) {
        onLoadPage(heroId, beginTime, endTime, 0);
    }

    @Override
    protected void onLoadPage(long roleId, int pageIndex, int pageSize, int did) {
        // Marks a request as in flight; battleListCallback clears the mark when a reply arrives.
        isLoadFinished = true;
        HomePageInfo pageConfig = fragment.getPageConfig();
        long targetId = 0;
        // For a role id of 0 or less the page owner's userId is sent as the target; for a real
        // role the target stays 0.
        if (roleId <= 0) {
            targetId = pageConfig.userId;
        }
        NzMatchListScene scene = new NzMatchListScene(roleId, pageIndex, targetId);
        // The role id set here is the userData that the callback compares to drop stale replies.
        scene.setUserData(roleId);
        scene.setListener(battleListCallback);
        SceneCenter.getInstance().send(scene);
    }

    /**
     * Replaces the whole list with a single type 33 item that carries the current listMode (7
     * after onShowEmpty), then re-initialises the fragment.
     */
    @Override
    protected void showNoDataFooter() {//显示无战绩页面调用
        if (getHandler() != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    hideFooter();
                    showLoadedAllFooter(true);
                    List<ListItem> cacheItems = new ArrayList<>();

                    List<String> extras = new ArrayList<>();
                    extras.add("");
                    cacheItems.add(new ListItem(33, listMode, extras));
                    displayItems.clear();
                    displayItems.addAll(cacheItems);

                    fragment.onFragmentInit();
                }
            });
        }
    }

    /**
     * Only match rows with a non-empty battleId act on a click. The role's stored card JSON is
     * parsed and sent with that battle id; a JSONException is printed and ignored.
     */
    @Override
    public void onItemClick(Object data, AdapterView<?> adapterView, View view, int position, long id) {
        HomePagePlayGameInfo info;
        if (data instanceof HomePagePlayGameInfo) {
            info = (HomePagePlayGameInfo) data;
        } else {
            return;
        }

        if (!TextUtils.isEmpty(info.battleId)) {
            RoleModel roleModel = getCurrentRole();
            if (roleModel == null) {
                return;
            }
            String roleCardSource = roleModel.roleCardJSon;
            try {
                JSONObject jsonObject = new JSONObject(roleCardSource);
                // Your own page sends the card together with gameType; another user's page sends
                // it from the data alone.
                if (isSelfPage) {
                    RoleCardUtils.sendRoleCardForGame(gameType, jsonObject, info.battleId);
                } else {
                    RoleCardUtils.sendRoleCardFromData(jsonObject, info.battleId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Pixel top of the first row, captured while the list sits at the top; onScroll compares later
     * tops against it.
     */
    private int headerOffset;

    private OnNetEndListener battleListCallback = new OnNetEndListener() {
        @Override
        public void onNetEnd(final int cmdId, final int errCode, final String errMsg, final JSONObject data, final Object userData) {
            if (getHandler() != null) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // isFooterReady is set and the footer hidden before the stale-role check,
                        // so a dropped reply still counts as ready.
                        isFooterReady = true;
                        //隐藏加载对话框
                        hideFooter();
                        boolean isHasMore = false;
                        RoleModel cacheRole = getCurrentRole();
                        if (cacheRole != null && userData != null && userData instanceof Long) {//校验数据是不是当前角色
                            Long queryRoleId = (Long) userData;
                            if (queryRoleId != cacheRole.f_roleId && queryRoleId > 0) {
                                return;
                            }
                        }
                        if (cmdId == 0 && errCode == 0) {
                            if (data != null && data.optJSONObject("data") != null) {
                                JSONObject dataObj = data.optJSONObject("data");
                                JSONArray array = dataObj.optJSONArray("list");
                                isHasMore = dataObj.optBoolean("hasmore");
                                // lasteventtime is stored in totalPages and becomes the second
                                // argument of the next page request.
                                totalPages = dataObj.optInt("lasteventtime");
                                if (cacheRole == null) {
                                    //获取不到角色信息
                                    showErrorWithCode(11);
                                    return;
                                }
                                long roleId = cacheRole.f_roleId;
                                if (array == null) {
                                    showErrorWithCode(10);
                                    return;
                                }
                                // On success the returned count decides what happens next.
                                // Example: with pageIndex 1 and count 0, pageIndex goes back to 0
                                // and error item 10 shows. With pageIndex 3 it goes back to 2 and
                                // no error item is added.
                                int itemCount = playGameInfoList.addMatchHistory(pageIndex, array, roleId, gameType);
                                isLoadFinished = false;
                                if (itemCount == 0) {
                                    pageIndex = pageIndex > 0 ? pageIndex - 1 : 0;
                                    if (pageIndex == 0) {
                                        showErrorWithCode(10);
                                    }
                                } else {
                                    loadPageFromCurrent(roleId);
                                }
                                // isRequesting ends up true when the server reports no more pages;
                                // onFooterShown reads this to stop paging and show the no-more
                                // message.
                                isRequesting = isHasMore ? false : true;
                            } else {
                                showErrorWithCode(11);
                            }
                        } else if (errCode == -30087) {
                            ArrayList<Role> cacheRoles = new ArrayList<>();
                            setRoleListAndRefresh(cacheRoles);
                        } else {
                            // A failure clears the in-flight mark and rewinds pageIndex, so the
                            // next footer event requests the same page again. An error item
                            // appears only when the index is back at the first page.
                            isLoadFinished = false;
                            pageIndex = pageIndex > 0 ? pageIndex - 1 : 0;
                            if (pageIndex == 0) {
                                showErrorWithCode(11);
                            }
                        }
                    }
                });
            }
        }
    };
}
