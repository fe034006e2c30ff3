/*
 * Drives a player's battle-record home page for one game. It fetches a role card and pages of
 * match history over the network, folds each response into the current RoleModel and the shared
 * displayItems list, and picks which header, empty, hidden-record or footer items the fragment
 * shows. List requests go out through onLoadPage with the role id as user data, and both response
 * handlers drop replies whose positive role id no longer matches the current role. The role card
 * reply in onResponse sets isCacheReady, the list reply in netListener sets isFooterReady, and
 * onLoadData calls fragment.onReady only once both are set. The paging fields pageIndex,
 * isLoadFinished, isRequesting and totalPages are advanced by onFooterShown, settled by
 * netListener, and reset by onBeforeRefresh or resetLoadState.
 */
package com.tencent.gamehelper.ui.personhomepage.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.tencent.common.log.TLog;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.HomePagePlayGameInfo;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.netscene.MatchListScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.ui.auxiliary.AuxiliaryTimeHelper;
import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;
import com.tencent.gamehelper.ui.personhomepage.model.HomePageInfo;
import com.tencent.gamehelper.ui.personhomepage.model.LabeledItem;
import com.tencent.gamehelper.ui.personhomepage.model.ListItem;
import com.tencent.gamehelper.ui.personhomepage.view.BaseBattleTitleView;
import com.tencent.gamehelper.ui.personhomepage.view.BaseBattleView;
import com.tencent.gamehelper.ui.personhomepage.view.BaseHonorView;
import com.tencent.gamehelper.ui.personhomepage.winstreak.WinStreakAnimator;
import com.tencent.gamehelper.ui.smoba.BattleDetailActivity;
import com.tencent.gamehelper.utils.RoleCardUtils;
import com.tencent.gamehelper.view.TGTToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SMOBA home page presenter: loads a role's battle list page by page and shows
 * the hidden-record, empty and error items.
 */
public class SmobaBattlePresenter extends HomePagePresenter {

    /**
     * Log tag used by saveGameStartTime when it fails to read the first game's start time.
     */
    private static final String TAG = "SmobaHomePresenterV2";

    /**
     * Passed as the second argument of every header ListItem built here. It is also read as a
     * layout mode: onShowEmpty sets 7 for the empty page, and onClearItems picks 8, 9 or 10 from
     * the page kind.
     */
    private int battleCount = 8;
    /**
     * Top offset of the first list child, captured once by onScroll; while it stays 0, the
     * honor-view check in onScroll compares against 10 px.
     */
    private int headerTop;

    /**
     * Created lazily by getWinStreakAnimator, so every caller shares one animator per presenter.
     */
    private WinStreakAnimator winStreakAnimator;

    /** Handles the battle list response. */
    private OnNetEndListener netListener = new OnNetEndListener() {
        // Runs for each MatchListScene sent by onLoadPage; userData is the role id that onLoadPage
        // boxed into a Long.
        @Override
        public void onNetEnd(int errType, int errCode, String errMsg,
                             JSONObject jsonObject, Object userData) {
            RoleModel roleModel = getCurrentRole();
            // A role id of 0 or less never counts as stale, so replies to requests made without a
            // role id are always processed.
            if (roleModel != null && userData != null && userData instanceof Long) {
                Long roleId = (Long) userData;
                if (roleId != roleModel.f_roleId && roleId > 0) {
                    // Ignore responses for a role that is no longer current.
                    return;
                }
            }

            // Marks the list side as ready for onLoadData even when the reply is an error; the
            // watch tip is cleared so a page without one does not keep an earlier page's tip.
            isFooterReady = true;
            pageParams.watchTip = null;

            if (errType == 0 && errCode == 0) {
                if (roleModel != null && jsonObject != null && jsonObject.optJSONObject("data") != null) {
                    JSONObject pageHolder = jsonObject.optJSONObject("data");

                    int isHideMatch = pageHolder.optInt("isHideMatch");
                    int canHideMatch = pageHolder.optInt("canHideMatch");
                    JSONArray array = pageHolder.optJSONArray("hideTips");
                    // Both open and close tips are needed, so an array with fewer than two entries
                    // leaves the role's earlier tips in place.
                    if (array != null && array.length() > 1) {
                        roleModel.openTips = array.optString(0);
                        roleModel.closeTips = array.optString(1);
                    }

                    roleModel.canMatchHidden = canHideMatch == 1;
                    roleModel.isMatchHidden = (isHideMatch != 0);

                    // Win and lose streaks and the battle-type filter options are refreshed only
                    // from the first page's reply; later pages leave them as they are.
                    if (pageIndex == 1) {
                        roleModel.straightWin = pageHolder.optInt("straightWin");
                        roleModel.straightLose = pageHolder.optInt("straightLose");
                        JSONArray options = pageHolder.optJSONArray("options");
                        if (options != null) {
                            // The options list is replaced as a whole, and entries that are not
                            // JSON objects are skipped.
                            roleModel.mBattleTypeOptionsList = new ArrayList<>();
                            for (int i = 0; i < options.length(); i++) {
                                JSONObject head = options.optJSONObject(i);
                                if (head != null) {
                                    LabeledItem labeledItem = new LabeledItem();
                                    labeledItem.type = head.optInt("key");
                                    labeledItem.label = head.optString("value");
                                    roleModel.mBattleTypeOptionsList.add(labeledItem);
                                }
                            }
                        }
                    }

                    // Writes the updated role back only when currentRoleIndex is within the list,
                    // so an empty or shortened list is left untouched.
                    if (roleList.size() > currentRoleIndex) {
                        roleList.set(currentRoleIndex, roleModel);
                    }

                    boolean isInvisible = false;
                    int invisible = -1;
                    // Only an invisible value of 1 or 2 hides the record; with the key absent, or
                    // a value such as 0 or 3, the list is processed as usual.
                    if (pageHolder.has("invisible")) {
                        invisible = pageHolder.optInt("invisible");
                        isInvisible = (invisible == 1 || invisible == 2);
                    }

                    if (isInvisible) {
                        String invisDes = pageHolder.optString("invisDes");
                        showInvisibleTip(invisible, invisDes);
                    } else {
                        JSONArray data = pageHolder.optJSONArray("list");
                        // Runs before the null check on data because saveGameStartTime checks for
                        // null itself.
                        saveGameStartTime(data);
                        boolean hasMore = pageHolder.optBoolean("hasMore");
                        // The reply's lastTime is stored in totalPages, and onFooterShown passes
                        // it back as the page argument of the next request.
                        totalPages = pageHolder.optInt("lastTime");
                        long roleId = roleModel.f_roleId;
                        if (data == null) {
                            showNoMoreFooter();
                            // Unlike the later branches, this returns before the onLoadData call
                            // at the end.
                            return;
                        }
                        int addedCount = playGameInfoList.addMatchHistory(pageIndex, data, roleId, gameType);
                        // Clearing isLoadFinished lets onFooterShown request the next page.
                        isLoadFinished = false;
                        // A zero result from addMatchHistory undoes the page increment without going
                        // below zero; once back at page 0 the no-more footer replaces the list.
                        if (addedCount == 0) {
                            pageIndex = pageIndex > 0 ? --pageIndex : 0;
                            if (pageIndex == 0) {
                                showNoMoreFooter();
                            }
                        } else {
                            loadPageFromCurrent(roleId);
                        }
                        // isRequesting becomes true once the server reports no more pages.
                        // onFooterShown then stops loading and may show the loaded-all footer.
                        isRequesting = hasMore ? false : true;
                        // Only the first non-empty "watch" value in the page is kept; watchTip
                        // stays null when no entry has one.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject object = data.optJSONObject(i);
                            if (object != null) {
                                String watch = object.optString("watch");
                                if (!TextUtils.isEmpty(watch)) {
                                    pageParams.watchTip = watch;
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    showEmptyTip();
                    // An empty or data-less success reply shows the empty tip and returns without
                    // reaching onLoadData.
                    return;
                }
            } else {
                // For error code -30087, an empty role list is passed to setRoleListAndRefresh
                // instead of showing the error.
                if (errCode == -30087) {
                    ArrayList<Role> roleList = new ArrayList<>();
                    setRoleListAndRefresh(roleList);
                } else {
                    // Undoes the page increment made by onFooterShown. The error tip replaces the
                    // list only when no earlier page is left, so a failure on page 3 steps back to
                    // 2 and keeps the shown rows.
                    pageIndex = pageIndex > 0 ? --pageIndex : 0;
                    if (pageIndex == 0) {
                        showErrorTip(errMsg);
                    }
                }
            }

            // Posts the readiness check; fragment.onReady runs only if the role card reply has
            // also set isCacheReady.
            onLoadData();
        }
    };

    public SmobaBattlePresenter(Context context, HomePageBaseFragment fragment) {
        super(context, fragment);
        // Hides the footer from the constructor, once the superclass has set up the fragment and
        // context.
        hideFooterAtOnce();
    }

    @Override
    public void onPageReady() {
        // without cached roles loadRoleList reads the viewer's own roles, which are his own page's only: another's page
        // takes its user's roles in loadPrimaryRoles
        if (isSelfPage || useCachedRoles) {
            loadRoleList();
        }
        onRoleCardRefresh();
        loadPrimaryRoles();
        refreshCurrentPage();
    }

    @Override
    public void onSelfPageLoaded() {
        // Runs the same primary-role load and page refresh as onPageReady, without reloading the
        // role list or the role card state.
        loadPrimaryRoles();
        refreshCurrentPage();
    }

    @Override
    public void onLoadData() {
        // Work is posted to the presenter's handler, and nothing happens when there is no handler.
        // Whichever of the two replies arrives second triggers fragment.onReady.
        if (getHandler() != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    hideFooter();
                    if (isCacheReady && isFooterReady) {
                        fragment.onReady();
                    }
                }
            });
        }
    }

    @Override
    protected void onBeforeRefresh() {
        // A full reset that also clears isCacheReady and stateFlag, so both the role card and the
        // list must answer again before onReady fires.
        pageIndex = 0;
        isRequesting = false;
        isFirstLoad = true;
        isCacheReady = false;
        isFooterReady = false;
        stateFlag = false;
    }

    /**
     * Same as onBeforeRefresh except that isCacheReady and stateFlag are kept; a tab change can
     * therefore reload the list without waiting for the role card again.
     */
    private void resetLoadState() {
        pageIndex = 0;
        isRequesting = false;
        isFirstLoad = true;
        isFooterReady = false;
    }

    @Override
    public void onRoleCardRefresh() {
        // Copies the hide-match flags from the cached role card JSON into the current role. A JSON
        // parse failure only prints the stack trace and leaves the role unchanged.
        RoleModel roleModel = getCurrentRole();
        if (roleList == null) {
            return;
        }
        int size = roleList.size();
        try {
            if (size > 0 && roleModel != null) {
                JSONObject resultObj = new JSONObject(roleModel.roleCardJSon);
                JSONObject pageHolder = resultObj.optJSONObject("data");
                if (pageHolder != null) {
                    int isHideMatch = pageHolder.optInt("isHideMatch");
                    int canHideMatch = pageHolder.optInt("canHideMatch");

                    roleModel.canMatchHidden = canHideMatch == 1;
                    roleModel.isMatchHidden = (isHideMatch != 0);
                    roleList.set(currentRoleIndex, roleModel);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageChanged(final int index, final boolean refresh) {
        if (getHandler() != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Reset happens before the role checks, so even with no roles the paging state
                    // is cleared.
                    resetLoadState();
                    if (roleList == null || roleList.size() <= 0) {
                        return;
                    }
                    final RoleModel roleModel = getCurrentRole();
                    if (roleModel == null) {
                        return;
                    }
                    loadPageData(roleModel.f_roleId, index, refresh);
                }
            });
        }
    }

    @Override
    public int getPageSize() {
        // Reports battleCount, so the page size follows whatever onShowEmpty or onClearItems last
        // set.
        return battleCount;
    }

    @Override
    public void onShowEmpty() {
        // The value 7 is what resetFooter checks to build the empty header instead of keeping
        // existing rows.
        battleCount = 7;
    }

    @Override
    protected void showNoDataFooter() {
        if (getHandler() != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Replaces every display item with a single type 30 item holding battleCount
                    // and one empty string, then asks the fragment to rebuild.
                    hideFooter();
                    showLoadedAllFooter(true);
                    List<ListItem> header = new ArrayList<>();
                    List<String> data = new ArrayList<>();
                    final int type = 30;
                    data.add("");
                    header.add(new ListItem(type, battleCount, data));
                    displayItems.clear();
                    displayItems.addAll(header);
                    fragment.onFragmentInit();
                }
            });
        }
    }

    @Override
    public void onClearItems() {
        // Login-required pages use 10. The viewer's own page uses 8 inside the main activity and 9
        // elsewhere, and any other user's page uses 9.
        if (fragment.needsLogin()) {
            battleCount = 10;
        } else {
            HomePageInfo homePageInfo = fragment.getPageConfig();
            if (homePageInfo.userId == homePageInfo.myUserId) {
                if (fragment.isInMainActivity()) {
                    battleCount = 8;
                } else {
                    battleCount = 9;
                }
            } else {
                battleCount = 9;
            }
        }
    }

    public void onPageReadyFallback() {
        // With no current role there is nothing to load, so the fragment is told it is ready at
        // once; otherwise all load state is reset before loading.
        RoleModel roleModel = getCurrentRole();
        if (roleModel == null) {
            fragment.onReady();
        } else {
            onBeforeRefresh();
            loadPrimaryRoles();
            refreshWithFlag(true);
        }
    }

    @Override
    public void onRefreshStateChanged(boolean refreshing) {
        // Hides the role index while a refresh runs and shows it again when the refresh ends.
        if (refreshing) {
            if (roleUpdateListener != null) {
                roleUpdateListener.onIndexChanged(View.GONE);
            }
        } else {
            if (roleUpdateListener != null) {
                roleUpdateListener.onIndexChanged(View.VISIBLE);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // Empty lists are ignored; the view is cast to ListView, so this listener expects a
        // ListView.
        if (visibleItemCount > 0 && totalItemCount > 0) {
            ListView listView = (ListView) view;
            // headerTop is captured only once, while at the top of a list with top padding; after
            // that it keeps the first measured value.
            if (firstVisibleItem == 0 && listView.getChildAt(0) != null && headerTop == 0
                    && listView.getPaddingTop() > 0) {
                headerTop = listView.getChildAt(0).getTop();
            }

            View viewItem = listView.getChildAt(0);
            if (viewItem != null) {
                int top = viewItem.getTop();
                // The honor view in position 1 counts as docked when its top is within 10 px of
                // headerTop. For example, with headerTop 24, tops up to 34 match.
                if (firstVisibleItem == 1 && top <= headerTop + 10 && viewItem instanceof BaseHonorView) {
                    if (refreshListener != null) {
                        refreshListener.onEndIndex(View.GONE);
                    }
                    if (roleUpdateListener != null) {
                        RoleModel roleModel = getCurrentRole();
                        if (roleModel != null) {
                            roleUpdateListener.onRoleIndexChanged(roleModel, View.VISIBLE);
                        }
                    }
                } else if (firstVisibleItem >= 3 && viewItem instanceof BaseBattleView) {
                    if (roleUpdateListener != null) {
                        RoleModel roleModel = getCurrentRole();
                        if (roleModel != null) {
                            roleUpdateListener.onRoleIndexChanged(roleModel, View.VISIBLE);
                        }
                    }
                    if (refreshListener != null) {
                        refreshListener.onEndIndex(View.GONE);
                    }
                } else if (firstVisibleItem == 2 && viewItem instanceof BaseBattleTitleView) {
                    if (roleUpdateListener != null) {
                        RoleModel roleModel = getCurrentRole();
                        if (roleModel != null) {
                            roleUpdateListener.onRoleIndexChanged(roleModel, View.VISIBLE);
                        }
                    }
                }

                // At position 0 the role index shows only once the first child has scrolled above
                // the list top. A top of -5 shows it, while 0 or more hides it.
                if (firstVisibleItem == 0) {
                    View firstChild = view.getChildAt(firstVisibleItem);
                    if (firstChild != null) {
                        int firstChildTop = firstChild.getTop();
                        if (roleUpdateListener != null) {
                            RoleModel roleModel = getCurrentRole();
                            if (roleModel != null) {
                                if (firstChildTop < 0) {
                                    roleUpdateListener.onRoleIndexChanged(roleModel, View.VISIBLE);
                                } else {
                                    roleUpdateListener.onRoleIndexChanged(roleModel, View.GONE);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public String getNoMoreText() {
        // Reads the text through PushManager's context rather than the presenter's context field.
        return PushManager.getInstance().getContext().getResources().getString(R.string.smoba_no_more_battle);
    }

    @Override
    public WinStreakAnimator getWinStreakAnimator() {
        if (winStreakAnimator == null) {
            winStreakAnimator = new WinStreakAnimator();
        }
        return winStreakAnimator;
    }

    @Override
    public void onDataChanged(boolean heroCount, boolean hidden, long roleId) {
        // Only the viewer's own page reacts to hide-state changes.
        if (isSelfPage) {
            RoleModel roleModel = null;
            if (roleList.size() > 0) {
                roleModel = getCurrentRole();
            }
            // The role's hidden flag changes only when the event's role id matches the current
            // role.
            if (roleModel != null && roleModel.f_roleId == roleId) {
                roleModel.isMatchHidden = hidden;
                fragment.onFragmentInit();
            }
            // When heroCount is set, the flag is also applied if the current role is among
            // RoleManager's roles for this game, whatever roleId was passed. The local roleList
            // shadows the field, and onFragmentInit can run twice.
            if (heroCount && roleModel != null) {
                List<Role> roleList = RoleManager.getInstance().getRolesByGameId(gameType);
                if (roleList != null) {
                    for (Role role : roleList) {
                        if (roleModel.f_roleId == role.f_roleId) {
                            roleModel.isMatchHidden = hidden;
                            fragment.onFragmentInit();
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean hasHiddenRecordItem() {
        boolean enabled = false;
        for (int i = 0; i < displayItems.size(); i++) {
            Object displayItem = displayItems.get(i);
            // displayItems mixes ListItem entries with other objects, such as HomePagePlayGameInfo
            // battle rows, so only ListItems are checked.
            if (displayItem == null || !(displayItem instanceof ListItem)) {
                continue;
            }
            ListItem item = (ListItem)displayItem;
            // Type 27 is the invisible-record item added by showInvisibleTip; this is true only
            // while it is shown.
            if (item.type == 27) {
                enabled = true;
                break;
            }
        }
        return enabled;
    }

    @Override
    public boolean hasEndItem() {
        boolean enabled = false;
        for (int i = 0; i < displayItems.size(); i++) {
            Object displayItem = displayItems.get(i);
            if (displayItem == null || !(displayItem instanceof ListItem)) {
                continue;
            }
            ListItem item = (ListItem)displayItem;
            // Types 25 and 26 are the no-more and error footers; with one of these or type 9
            // present, load more is treated as done and the loaded-all footer is shown.
            if (item.type == 25 || item.type == 26
                    || item.type == 9) {
                enabled = true;
                break;
            }
        }
        return enabled;
    }

    @Override
    public void onFooterShown() {
        // Paging starts only when roles are loaded. An end or hidden-record item ends loading, and
        // a new page is requested only when no request is pending and more pages exist.
        if (roleList != null && roleList.size() > 0) {
            boolean hiddenRecordShown = hasHiddenRecordItem();
            boolean endItemShown = hasEndItem();
            if (hiddenRecordShown || endItemShown) {
                hideFooter();
                showLoadedAllFooter(true);
            } else if (!isRequesting && !isLoadFinished) {
                showLoadingFooter();

                // isLoadFinished is set before the request goes out, so repeated footer events
                // cannot send a second request. Only a successful reply with rows clears it again.
                isLoadFinished = true;
                // The increment is undone by netListener when the reply adds no rows or fails.
                pageIndex++;
                final RoleModel roleModel = getCurrentRole();
                if (roleModel != null) {
                    onLoadRoles(roleModel.f_roleId, totalPages, pageIndex);
                }
            }
        }
        // When no more pages exist, the loaded-all footer text shows only if at least one battle
        // row is shown.
        if (isRequesting) {
            boolean loadingFlag = false;
            for (int i = 0; i < displayItems.size(); i++) {
                // Any HomePagePlayGameInfo in displayItems counts as a shown battle row.
                if (displayItems.get(i) instanceof HomePagePlayGameInfo) {
                    loadingFlag = true;
                    break;
                }
            }
            if (loadingFlag) {
                showLoadedAllFooterWithText();
            }
        }
    }

    @Override
    public void onResponse(int errType, int errCode, String errMsg, JSONObject jsonObject, Object userData) {
        // The role card reply is handled on the handler thread with the same stale-role check as
        // the list reply.
        if (getHandler() != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    RoleModel roleModel = getCurrentRole();
                    if (roleModel != null && userData != null && userData instanceof Long) {
                        Long curId = (Long) userData;
                        if (curId != roleModel.f_roleId && curId > 0) {
                            // old response
                            return;
                        }
                    }
                    // Marks the role card side as ready and switches the fragment out before the
                    // reply is applied.
                    isCacheReady = true;
                    fragment.onSwitchOut();
                    if (errType == 0 && errCode == 0) {
                        if (roleModel != null && jsonObject != null && jsonObject.optJSONObject("data") != null && !TextUtils.isEmpty(jsonObject.toString())) {
                            JSONObject dataObject = jsonObject.optJSONObject("data");
                            // For the main role, isMainRole is added to the data before the JSON
                            // is cached, so later readers of roleCardJSon see the flag. If adding
                            // it fails, the cache is not updated.
                            if (roleModel.f_isMainRole) {
                                try {
                                    dataObject.put("isMainRole", true);
                                    jsonObject.put("data", dataObject);
                                    roleModel.roleCardJSon = jsonObject.toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                roleModel.roleCardJSon = jsonObject.toString();
                            }
                            // The parsed role replaces the current entry, and the whole list is
                            // then passed to setRoleListAndRefresh.
                            RoleModel parseRole = RoleModel.parse(roleModel, dataObject);
                            roleList.set(currentRoleIndex, parseRole);
                            setRoleListAndRefresh(roleList);
                        } else {
                            onLoadData();
                            // An empty success reply still runs the readiness check but returns
                            // before fragment.onDataLoaded.
                            return;
                        }
                    } else {
                        if (errCode == -30087) {
                            ArrayList<Role> roleList = new ArrayList<>();
                            setRoleListAndRefresh(roleList);
                        } else {
                            // Other errors show only a toast. onLoadData and onDataLoaded still
                            // run below, and onDataLoaded may then receive a null jsonObject.
                            TGTToast.showToast(errMsg, Toast.LENGTH_SHORT);
                        }
                    }
                    onLoadData();
                    fragment.onDataLoaded(jsonObject);
                }
            });
        }
    }

    @Override
    public void setRolesAndRefresh(final List<Role> roles, final Object userData) {
        if (getHandler() != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The incoming roles are copied before roleList is cleared, so the copy is
                    // made even if the caller passed roleList itself.
                    List<Role> newRoles = new ArrayList<Role>();
                    newRoles.addAll(roles);

                    roleList.clear();
                    roleList.addAll(newRoles);

                    // The viewer's own page and another user's page take the same path when there
                    // are no roles: empty mode, then the no-data footer. Otherwise the roles are
                    // bound with the given user data.
                    if (!isSelfPage && roleList.size() <= 0) {
                        fragment.onSwitchOut();
                        onShowEmpty();
                        showNoDataFooter();
                    } else {
                        if (isSelfPage && roleList.size() <= 0) {
                            fragment.onSwitchOut();
                            onShowEmpty();
                            showNoDataFooter();
                        } else {
                            bindRoleData(userData);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void resetFooter() {
        List<Object> indexList = new ArrayList<>();
        // displayItems always ends with exactly three items. The first three existing items are
        // kept unless there are fewer than three or the page is in empty mode.
        if (displayItems.size() >= 3 && battleCount != 7) {
            for (int i = 0; i < 3; i++) {
                indexList.add(displayItems.get(i));
            }
        } else {
            final int type = 0;
            List<String> data = null;
            // In empty mode the header gets a one-element data list holding an empty string;
            // otherwise its data is null.
            if (battleCount == 7) {
                data = new ArrayList<>();
                data.add("");
            }
            indexList.add(new ListItem(type, battleCount, data));

            ListItem gameListItem = new ListItem(21);
            indexList.add(gameListItem);

            ListItem info = new ListItem(22);
            // The type 22 item carries the fragment's current tab info.
            info.setSubItem(fragment.getTabInfo());
            indexList.add(info);
        }
        displayItems.clear();
        displayItems.addAll(indexList);
    }

    @Override
    protected ListItem buildPageItem(List<String> data, Object userData) {
        // Page headers use the same type 0 layout and battleCount as resetFooter, whatever data is
        // passed.
        return new ListItem(0, battleCount, data);
    }

    @Override
    protected void onLoadRoles(long roleId, int page, int pageSize) {
        // The current tab index goes into the request. In onLoadPage, the page argument becomes
        // its pageIndex parameter, and the pageSize argument is not used there.
        onLoadPage(roleId, page, pageSize, fragment.getTabIndex());
    }

    @Override
    protected void onLoadPage(long roleId, int pageIndex, int pageSize, int index) {
        // Set here as well as in onFooterShown, so direct calls also block footer-driven loads
        // until a reply arrives.
        isLoadFinished = true;
        HomePageInfo pageInfo = fragment.getPageConfig();

        // Without a role id the request is made for the page's user instead.
        long query = roleId <= 0 ? pageInfo.userId : 0;
        MatchListScene matchListScene = new MatchListScene(gameType, roleId, query, pageIndex, index, 4);
        // The boxed role id lets netListener discard replies for a role that is no longer current.
        matchListScene.setUserData(roleId);
        // Every list reply goes to the single netListener, whatever page it is for.
        matchListScene.setListener(netListener);
        SceneCenter.getInstance().send(matchListScene);
    }

    private void showInvisibleTip(final int invisible, final String text) {
        if (getHandler() != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Trims the list to the three header items and appends one type 27 item with
                    // the invisible code and the server's text. The fragment is then rebuilt, and
                    // hasHiddenRecordItem reports true.
                    hideFooter();
                    showLoadedAllFooter(true);
                    resetFooter();
                    ListItem indexItem = new ListItem(27);
                    indexItem.setIndex(invisible);
                    indexItem.setText(text);

                    displayItems.add(indexItem);
                    fragment.onFragmentInit();
                }
            });
        }
    }

    private void showNoMoreFooter() {
        final int type = 25;
        // Type 25 is one of the end types that hasEndItem looks for.
        showErrorWithCode(type);
    }

    private void showEmptyTip() {
        // An empty message shows the same type 26 error item without text.
        showErrorTip("");
    }

    private void showErrorTip(String msg) {
        final int type = 26;
        showErrorMessage(type, msg);
    }

    private void saveGameStartTime(JSONArray data) {
        try {
            // Only the first page's first entry is used, taken as the latest game. Later pages and
            // empty lists are skipped.
            if (pageIndex == 1 && data != null && data.length() > 0) {
                JSONObject latestGame = data.getJSONObject(0);
                if (null != latestGame) {
                    String gameTime = latestGame.optString("gametime");
                    long lGameTime = AuxiliaryTimeHelper.parseAndSaveGameTime(gameTime);
                    // The auxiliary last-update time is seeded only while it is still 0; the
                    // parsed game time is posted as an event in every case.
                    if (AuxiliaryTimeHelper.getAuxiliaryLastUpdateTime() == 0) {
                        AuxiliaryTimeHelper.setAuxiliaryLastUpdateTime(lGameTime);
                    }
                    EventCenter.getInstance().postEvent(EventId.GAME_START_TIME, lGameTime);
                }
            }
        } catch(Exception e) {
            TLog.e(TAG, "", e);
        }
    }

    @Override
    public void onItemClick(Object object, AdapterView<?> parent, View view, int position, long id) {
        // Only battle rows with a detail URL respond to clicks, and only while a current role
        // exists.
        if (object instanceof HomePagePlayGameInfo) {
            HomePagePlayGameInfo info = (HomePagePlayGameInfo)object;
            if (!TextUtils.isEmpty(info.detailUrl)) {
                final RoleModel roleModel = getCurrentRole();
                if (roleModel != null) {
                    String roleCardJSon = roleModel.roleCardJSon;
                    JSONObject roleCard = null;
                    try {
                        // The click is dropped if the cached role card JSON cannot be parsed.
                        roleCard = new JSONObject(roleCardJSon);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    // Web detail pages go through RoleCardUtils, as game role text on the viewer's
                    // own page and as a role card on another user's page. Other rows open
                    // BattleDetailActivity with the role card's data object.
                    if (info.openInWeb) {
                        if (isSelfPage) {
                            RoleCardUtils.sendGameRoleText(gameType, roleCard, info.detailUrl);
                        } else {
                            RoleCardUtils.sendRoleCard(roleCard, info.detailUrl);
                        }
                    } else {
                        BattleDetailActivity.start(context, gameType, roleModel.f_roleId,
                                info.gameSvrId, info.relaySvrId, info.gameSeq, info.pvpType, isSelfPage,
                                info.analyseUrl, roleCard.optJSONObject("data"));
                    }
                }
            }
        }
    }
}
