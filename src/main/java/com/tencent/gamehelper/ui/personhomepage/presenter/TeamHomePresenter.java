/*
 * Runs a team home page built around the first role in roleList. Besides the card answer in
 * onResponse, it pages match history. onFooterShown raises pageIndex and sends a CfmMatchListScene
 * through onLoadRoles and onLoadPage. netListener then hands the battles to playGameInfoList,
 * rolling pageIndex back on empty or failed pages. isLoadFinished marks a page request in flight
 * and isRequesting that no more pages exist. fragment.onReady needs both isCacheReady from
 * onResponse and isFooterReady from netListener, and onBeforeRefresh clears all of these.
 */
package com.tencent.gamehelper.ui.personhomepage.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.gamehelper.entity.HomePagePlayGameInfo;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.netscene.CfmMatchListScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;
import com.tencent.gamehelper.ui.personhomepage.model.ListItem;
import com.tencent.gamehelper.view.TGTToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamHomePresenter extends HomePagePresenter {

    private int pageSize = 3;

    /**
     * Only onLoadData is posted to the handler. Everything else, roleList changes included, runs
     * on whichever thread delivers onNetEnd.
     */
    private OnNetEndListener netListener = new OnNetEndListener() {
        @Override
        public void onNetEnd(int flag, int errCode, String msg, JSONObject jsonObject, Object object/*请求时传入的userdata*/) {
            // The footer side is marked ready and the in-flight flag cleared for every outcome,
            // before the result is checked.
            isFooterReady = true;
            isLoadFinished = false;
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    onLoadData();
                }
            });
            hideFooter();
            if (flag == 0 && errCode == 0) {
                if (jsonObject != null && jsonObject.optJSONObject("data") != null) {
                    // pageIndex is raised before each request, so page 1 is the first page. Its
                    // raw answer is kept on the first role as extraData.
                    if (pageIndex == 1) {
                        final RoleModel roleModel = (RoleModel) roleList.get(0);
                        roleModel.extraData = jsonObject.toString();
                        roleList.set(0, roleModel);
                    }
                    final JSONObject data = jsonObject.optJSONObject("data");
                    final JSONArray battleArr = data.optJSONArray("list");
                    final boolean hasMore = data.optBoolean("hasMore");
                    Role mainRole = roleList.get(0);
                    if (mainRole == null) {
                        showErrorWithCode(11);
                    } else {
                        final long roleId = mainRole.f_roleId;
                        if (battleArr == null) {
                            showErrorWithCode(10);
                        } else {
                            // addMatchHistory returns how many battles it took from this page; zero
                            // means the page added nothing.
                            int count = playGameInfoList.addMatchHistory(pageIndex, battleArr, roleId, gameType);
                            isLoadFinished = false;
                            if (count == 0) {
                                // A page that added nothing is rolled back, so pageIndex 3 becomes
                                // 2 and the next footer show asks for page 3 again. A rollback to
                                // 0 shows error 10.
                                pageIndex = pageIndex > 0 ? pageIndex - 1 : 0;
                                if (pageIndex == 0) {
                                    showErrorWithCode(10);
                                }
                            } else {
                                loadPageFromCurrent(roleId);
                            }
                            // A false hasMore sets isRequesting, which onFooterShown reads as
                            // having nothing more to load.
                            isRequesting = !hasMore;
                        }
                    }
                } else {
                    showErrorWithCode(11);
                }
            } else {
                // A failed request rolls pageIndex back the same way and shows error 11 once it
                // reaches 0.
                pageIndex = pageIndex > 0 ? pageIndex - 1 : 0;
                if (pageIndex == 0) {
                    showErrorWithCode(11);
                }
            }
        }
    };

    public TeamHomePresenter(Context context, HomePageBaseFragment fragment) {
        super(context, fragment);
        fragment.isActive();
    }

    @Override
    public void onSelfPageLoaded() {
        loadRoleList();
        onRoleCardRefresh();
        fragment.showLoadingFooter();
        loadPrimaryRoles();
        loadAllRoles();
        refreshCurrentPage();
    }

    @Override
    public void onOtherPageLoaded() {
        fragment.showLoadingFooter();
        loadPrimaryRoles();
        loadAllRoles();
        refreshCurrentPage();
        List<Role> list = getRoleList();
        setRoleListAndRefresh(list);
    }

    @Override
    protected void onLoadRoles(long roleId, int gameId, int pageIndex) {
        onLoadPage(roleId, gameId, pageIndex, 0);
    }

    @Override
    protected void onLoadPage(long roleId, int gameId, int pageIndex, int option) {
        // Flags a request in flight before sending. netListener clears the flag when the answer
        // arrives.
        isLoadFinished = true;
        CfmMatchListScene scene = new CfmMatchListScene(roleId, pageIndex);
        scene.setListener(netListener);
        SceneCenter.getInstance().send(scene);
    }

    @Override
    public void onLoadData() {
        // Requires a card answer and a match page answer since the last onBeforeRefresh.
        if (isCacheReady && isFooterReady) {
            fragment.onReady();
        }
    }

    @Override
    protected ListItem buildPageItem(List<String> pageList, Object roleId) {
        // Page items are type 13 and carry the role id.
        return new ListItem(13, pageSize, pageList, roleId);
    }

    @Override
    protected void resetFooter() {
        List list = new ArrayList<>();
        // Keeps the first two items when there are at least two and pageSize is not 4. Otherwise
        // it builds a type 13 item and a type 16 item, with the one-entry empty-string list only
        // when pageSize is 4, as set by onShowEmpty.
        if (displayItems.size() >= 2 && pageSize != 4) {
            for (int i = 0; i < 2; i++) {
                list.add(displayItems.get(i));
            }
        } else {
            List<String> pageList = null;
            if (pageSize == 4) {
                pageList = new ArrayList<>();
                pageList.add("");
            }
            list.add(new ListItem(13, pageSize, pageList));
            list.add(new ListItem(16));
        }
        displayItems.clear();
        displayItems.addAll(list);
    }

    @Override
    public void onPageChanged(int gameId, boolean isSelfPage) {
        // Only the first role's page data is loaded. An empty role list does nothing.
        if (roleList != null && roleList.size() > 0) {
            RoleModel roleModel = (RoleModel) roleList.get(0);
            if (roleModel != null) {
                loadPageData(roleModel.f_roleId, gameId, isSelfPage);
            }
        }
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
        pageSize = 3;
    }

    @Override
    public void onPageReady() {
        // Paging and both ready flags are reset first, so fragment.onReady waits for fresh answers
        // to the requests that follow.
        onBeforeRefresh();
        // 加载RoleList更新界面
        loadPrimaryRoles();
        refreshCurrentPage();
    }

    @Override
    protected void onBeforeRefresh() {
        pageIndex = 0;
        isRequesting = false;
        isFirstLoad = true;
        isCacheReady = false;
        isFooterReady = false;
    }

    /**
     * True when some display item has type 9, 10 or 11, which stops load-more.
     */
    @Override
    public boolean hasEndItem() {
        boolean hasPageItem = false;
        for (int i = 0; i < displayItems.size(); i++) {
            Object displayItem = displayItems.get(i);
            if (displayItem != null && displayItem instanceof ListItem) {
                ListItem item = (ListItem) displayItem;
                if (item.type == 10 || item.type == 11 || item.type == 9) {
                    hasPageItem = true;
                    break;
                }
            }
        }
        return hasPageItem;
    }

    @Override
    public void onFooterShown() {
        if (roleList.size() <= 0) {
            return;
        }
        final Role mainRole = roleList.get(0);
        boolean hasPageItem = hasEndItem();
        // The next page is loaded only when no end item is shown, isRequesting is not set and no
        // request is in flight. The first call asks for page 1. In every other case the loaded-all
        // footer is shown.
        if (!hasPageItem && !isRequesting && !isLoadFinished) {
            showLoadingFooter();
            isLoadFinished = true;
            pageIndex++;
            onLoadRoles(mainRole.f_roleId, totalPages, pageIndex);
        } else {
            hideFooter();
            showLoadedAllFooter(true);
        }

        // Once hasMore has come back false, the first footer show with a HomePagePlayGameInfo in
        // displayItems shows the loaded-all footer and a toast. Clearing isFirstLoad stops the
        // toast repeating until onBeforeRefresh.
        if (isRequesting && isFirstLoad) {
            boolean hasBattleItem = false;
            for (int i = 0, j = displayItems.size(); i < j; i++) {
                Object object = displayItems.get(i);
                if (object instanceof HomePagePlayGameInfo) {
                    hasBattleItem = true;
                    break;
                }
            }
            if (hasBattleItem) {
                isFirstLoad = false;
                showLoadedAllFooter(true);
                TGTToast.showToast("没有更多战绩了", Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onResponse(final int retCode, final int subCode, final String msg, final JSONObject result, Object userData) {
        if (getHandler() != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The card side is marked ready and onLoadData called before retCode is
                    // checked, so a failed card answer still lets the page become ready once a
                    // match page answers.
                    fragment.onDataLoaded(result);
                    isCacheReady = true;
                    fragment.hideFooter();
                    onLoadData();
                    if (retCode == 0 && subCode == 0) {
                        if (result != null && result.optJSONObject("data") != null) {
                            if (roleList.size() > 0) {
                                RoleModel roleModel = (RoleModel) roleList.get(0);
                                JSONObject jsonObject = result.optJSONObject("data");
                                if (jsonObject != null) {
                                    roleModel.roleSummary = jsonObject.optString("roleSummary");
                                }
                                final String rootViewJsonStr = result.toString();
                                if (!TextUtils.isEmpty(rootViewJsonStr)) {
                                    // For a main role, isMainRole is added to a copy reparsed from
                                    // the string, leaving result unchanged. A JSONException leaves
                                    // roleCardJSon as it was, but the list is still refreshed.
                                    if (roleModel.f_isMainRole) {
                                        try {
                                            JSONObject root = new JSONObject(rootViewJsonStr);
                                            JSONObject data = root.getJSONObject("data");
                                            data.put("isMainRole", true);
                                            root.put("data", data);
                                            roleModel.roleCardJSon = root.toString();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        roleModel.roleCardJSon = rootViewJsonStr;
                                    }
                                    roleList.set(0, roleModel);
                                    setRoleListAndRefresh(roleList);
                                }
                            }
                        }
                    } else {
                        // Every failure, this subCode included, shows msg as a short toast.
                        TGTToast.showToast(msg, Toast.LENGTH_SHORT);
                    }
                }
            });
        }
    }
}
