/*
 * Runs a home page that shows one current role at a time. Loading sends role-list and primary-role
 * requests. The card answer in onResponse is handled on the handler only when its tag matches the
 * current role or is not a positive Long. It is then parsed into a new RoleModel that replaces the
 * entry at currentRoleIndex before roleList is reposted. setRolesAndRefresh either shows a single
 * no-data item for an empty list or passes roleData to bindRoleData. onScroll turns the list
 * position into visibility calls on the role-update and refresh listeners.
 */
package com.tencent.gamehelper.ui.personhomepage.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;
import com.tencent.gamehelper.ui.personhomepage.model.HomePageInfo;
import com.tencent.gamehelper.ui.personhomepage.model.ListItem;
import com.tencent.gamehelper.ui.personhomepage.model.TextPair;
import com.tencent.gamehelper.ui.personhomepage.view.BaseBattleTitleView;
import com.tencent.gamehelper.ui.personhomepage.view.BaseBattleView;
import com.tencent.gamehelper.ui.personhomepage.view.BaseHonorView;
import com.tencent.gamehelper.view.TGTToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankHomePresenter extends HomePagePresenter {

    /**
     * Read by getPageSize, buildPageItem, resetFooter and showNoDataFooter. It is 3 at start, 7
     * after onShowEmpty, and 8, 9 or 10 after onClearItems.
     */
    private int pageSize = 3;
    /**
     * Set by onStop and never cleared in this class. It is read through hasPendingWork.
     */
    private boolean pending;
    /**
     * Top of the first child, captured once while the list rests at position 0 with top padding. 0
     * means it has not been captured yet.
     */
    private int headerOffset;
    /**
     * Raised by onPageReady and lowered only by clearLoading. It is exposed through isLoading.
     */
    private boolean loading;

    public RankHomePresenter(Context context, HomePageBaseFragment fragment) {
        super(context, fragment);
        fragment.isActive();
    }

    @Override
    public void onSelfPageLoaded() {
        // On one's own page the role list and role card refresh come first, then the loading
        // footer and primary roles. Another's page starts at the footer.
        loadRoleList();
        onRoleCardRefresh();
        fragment.showLoadingFooter();
        loadPrimaryRoles();
    }

    @Override
    public void onOtherPageLoaded() {
        fragment.showLoadingFooter();
        loadPrimaryRoles();
    }

    @Override
    protected void onLoadRoles(long roleId, int gameId, int pageIndex) {

    }

    @Override
    protected void onLoadPage(long roleId, int gameId, int pageIndex, int option) {

    }

    @Override
    public void onLoadData() {
        // Not gated on any flag: each call makes the fragment ready.
        fragment.onReady();
    }

    @Override
    protected ListItem buildPageItem(List<String> pageList, Object roleId) {
        // Every page item is type 17, sized by the current pageSize. The role id argument is not
        // used.
        return new ListItem(17, pageSize, pageList);
    }

    @Override
    public void onPageReady() {
        // Resets paging, then clears haveShowBattleAnim on the current role and raises loading
        // before primary roles are requested again.
        onBeforeRefresh();
        final RoleModel roleModel = getCurrentRole();
        if (roleModel != null) {
            roleModel.haveShowBattleAnim = false;
        }
        loading = true;
        loadPrimaryRoles();
    }

    @Override
    public int getPageSize() {
        return pageSize;
    }

    @Override
    public void onShowEmpty() {
        pageSize = 7;
    }

    @Override
    public void onClearItems() {
        // Picks pageSize from page state: 10 when the page may not show (canShowPage), 8 on one's own
        // page once play records are loaded, and 9 otherwise.
        if (!fragment.canShowPage()) {
            pageSize = 10;
        } else {
            HomePageInfo pageInfo = fragment.getPageConfig();
            if (pageInfo.userId == pageInfo.myUserId) {
                if (fragment.hasPlayGameInfo()) {
                    pageSize = 8;
                } else {
                    pageSize = 9;
                }
            } else {
                pageSize = 9;
            }
        }
    }

    @Override
    protected void onBeforeRefresh() {
        // Returns paging to a first load: page 0, no request flagged, and isFirstLoad set.
        pageIndex = 0;
        isRequesting = false;
        isFirstLoad = true;
    }

    /**
     * Left empty so the loading footer never shows; showNoDataFooter is used instead.
     */
    @Override
    public void showLoadingFooter() {

    }

    @Override
    protected void showNoDataFooter() {
        // The handler hides the footer, shows the loaded-all footer and replaces every display
        // item with one type 31 item. That item is sized by pageSize and carries a single
        // empty-string extra.
        if (getHandler() != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    hideFooter();
                    showLoadedAllFooter(true);
                    List<ListItem> noDataList = new ArrayList<ListItem>();
                    List<String> noDataExtras = new ArrayList<>();
                    noDataExtras.add("");
                    noDataList.add(new ListItem(31, pageSize, noDataExtras));
                    displayItems.clear();
                    displayItems.addAll(noDataList);
                    fragment.onFragmentInit();
                }
            });
        }
    }

    @Override
    protected void resetFooter() {
        List list = new ArrayList<>();
        // Keeps the first three items when there are at least three and pageSize is not 4, so five
        // items at pageSize 3 leave items 0 to 2. Otherwise it builds a type 17 item and a type 24
        // item, adding the one-entry list only when pageSize is 4.
        if (displayItems.size() >= 3 && pageSize != 4) {
            for (int i = 0; i < 3; i++) {
                list.add(displayItems.get(i));
            }
        } else {
            List<String> pageList = null;
            if (pageSize == 4) {
                pageList = new ArrayList<>();
                pageList.add("");
            }
            list.add(new ListItem(17, pageSize, pageList));
            list.add(new ListItem(24, pageSize));
        }
        displayItems.clear();
        displayItems.addAll(list);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Nothing happens while no rows are visible. The calls below depend on which adapter
        // position is first and which view class sits there.
        if (visibleItemCount > 0 && totalItemCount > 0) {
            ListView listView = (ListView) view;
            if (firstVisibleItem == 0 && listView.getChildAt(0) != null) {
                // headerOffset is captured only while it is still 0 and the list has top padding,
                // so later scrolls reuse the first value.
                if (headerOffset == 0 && listView.getPaddingTop() > 0) {
                    headerOffset = listView.getChildAt(0).getTop();
                }
            }
            View firstVisibleView = listView.getChildAt(0);
            if (firstVisibleView != null) {
                int top = firstVisibleView.getTop();
                // At position 1, an honor view within 10 of headerOffset counts as reached: with
                // headerOffset 24, tops up to 34 match. The end index is hidden and the current
                // role shown.
                if (firstVisibleItem == 1 && top <= headerOffset + 10 && firstVisibleView instanceof BaseHonorView) {
                    if (refreshListener != null) {
                        refreshListener.onEndIndex(View.GONE);
                    }
                    if (roleUpdateListener != null) {
                        final RoleModel roleModel = getCurrentRole();
                        if (roleModel != null) {
                            roleUpdateListener.onRoleIndexChanged(roleModel, View.VISIBLE);
                        }
                    }
                } else if (firstVisibleItem >= 3 && firstVisibleView instanceof BaseBattleView) {
                    //控制头像正常显示
                    if (roleUpdateListener != null) {
                        final RoleModel roleModel = getCurrentRole();
                        if (roleModel != null) {
                            roleUpdateListener.onRoleIndexChanged(roleModel, View.VISIBLE);
                        }
                    }
                    if (refreshListener != null) {
                        refreshListener.onEndIndex(View.GONE);
                    }
                } else if (firstVisibleItem == 2) {
                    // At position 2, only a battle title view shows the role, and the refresh
                    // listener is not called.
                    if (firstVisibleView instanceof BaseBattleTitleView) {
                        if (roleUpdateListener != null) {
                            final RoleModel roleModel = getCurrentRole();
                            if (roleModel != null) {
                                roleUpdateListener.onRoleIndexChanged(roleModel, View.VISIBLE);
                            }
                        }
                    }
                }

                // This check runs after the branches above. At position 0 the role shows once the
                // first child's top goes negative and is hidden otherwise, so at rest on the first
                // row it is GONE.
                if (firstVisibleItem == 0) {
                    View childAt = view.getChildAt(firstVisibleItem);
                    if (childAt != null) {
                        int childAtTop = childAt.getTop();
                        if (roleUpdateListener != null) {
                            final RoleModel roleModel = getCurrentRole();
                            if (roleModel != null) {
                                if (childAtTop < 0) {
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
    public void onStop() {
        pending = true;
    }

    public boolean hasPendingWork() {
        return pending;
    }

    public boolean isLoading() {
        return loading;
    }

    public void clearLoading() {
        loading = false;
    }

    @Override
    public void onResponse(final int retCode, final int subCode, final String msg, final JSONObject result, final Object userData) {
        // Without a handler the answer is dropped entirely.
        if (getHandler() != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    final RoleModel roleModel = getCurrentRole();
                    if (roleModel != null && userData != null && userData instanceof Long) {
                        long roleId = (Long) userData;
                        // An answer tagged with a different positive role id is discarded before
                        // it touches the fragment. Tags of 0 or less, null tags and non-Long tags
                        // pass.
                        if (roleId != roleModel.f_roleId && roleId > 0) {
                            return;
                        }
                    }
                    fragment.onDataLoaded(result);
                    fragment.hideFooter();
                    // A success with no current role, no data object or an empty string form only
                    // calls onLoadData and leaves roles unchanged.
                    if (retCode == 0 && subCode == 0) {
                        if (roleModel == null) {
                            onLoadData();
                            return;
                        }
                        if (result == null || result.optJSONObject("data") == null) {
                            onLoadData();
                            return;
                        }
                        if (TextUtils.isEmpty(result.toString())) {
                            onLoadData();
                            return;
                        }
                        JSONObject data = result.optJSONObject("data");
                        // 保存roleCardJSON
                        if (roleModel.f_isMainRole) {
                            try {
                                data.put("isMainRole", true);
                                result.put("data", data);
                                roleModel.roleCardJSon = result.toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            roleModel.roleCardJSon = result.toString();
                        }
                        roleModel.f_roleJob = data.optString("jobName");
                        roleModel.roleSummary = data.optString("roleSummary");
                        // Each object in tabs becomes a TextPair of its name and id. Entries that
                        // are not objects are skipped, and an empty result keeps the previous
                        // mDNFTabModelList.
                        JSONArray arr = data.optJSONArray("tabs");
                        if (arr != null) {
                            List<TextPair> list = new ArrayList<>();
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject obj = arr.optJSONObject(i);
                                if (obj != null) {
                                    TextPair textPair = new TextPair();
                                    textPair.title = obj.optString("name");
                                    textPair.content = obj.optString("id");
                                    list.add(textPair);
                                }
                            }
                            if (list.size() > 0) {
                                roleModel.mDNFTabModelList = list;
                            }
                        }
                        // The parsed model replaces the entry at currentRoleIndex, so that index
                        // must be inside roleList. The whole list is then reposted.
                        RoleModel model = RoleModel.parse(roleModel, data);
                        roleList.set(currentRoleIndex, model);
                        setRoleListAndRefresh(roleList);
                    } else if (subCode == -30087) {
                        ArrayList<Role> list = new ArrayList<>();
                        setRoleListAndRefresh(list);
                    } else {
                        TGTToast.showToast(msg, Toast.LENGTH_SHORT);
                    }
                    // Reached by every answer that passed the role check, apart from the early
                    // returns above, which call onLoadData themselves.
                    onLoadData();
                }
            });
        }
    }

    @Override
    public void setRolesAndRefresh(final List<Role> roles, final Object roleData) {
        if (getHandler() != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    List<Role> list = new ArrayList<>();
                    list.addAll(roles);
                    roleList.clear();
                    roleList.addAll(list);
                    if (!isSelfPage && roleList.size() <= 0) {
                        fragment.hideFooter();
                        onShowEmpty();
                        showNoDataFooter();
                        return;
                    }
                    if (isSelfPage && roleList.size() <= 0) {
                        fragment.hideFooter();
                        onShowEmpty();

                        showNoDataFooter();
                        return;
                    }
                    bindRoleData(roleData);
                }
            });
        }
    }
}
