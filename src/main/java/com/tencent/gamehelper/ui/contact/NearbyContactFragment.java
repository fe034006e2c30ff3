/*
 * Lists nearby contacts: a category list beside a pinned-header contact list, gated by
 * locationEnabled. While location is off, it clears everything and shows a prompt whose button
 * leads through a permission dialog to requestNearbyByLocation, which uploads the location first
 * if needed. While location is on, loadCategories rebuilds the categories through adapterFactory,
 * and loadCategoryContacts either requests page 1 or reuses loaded items. Later pages are
 * requested by the scroll listener. Every response passes through netCallback, which parses it
 * into the RoleContactList and rebuilds or trims extraItems on the UI thread. page, loadingMore
 * and noMoreData coordinate that paging, and a SectionPosition with position -1 at the end of
 * extraItems acts as the loading footer.
 */
package com.tencent.gamehelper.ui.contact;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.ContactCategory;
import com.tencent.gamehelper.netscene.AddLocationNetScene;
import com.tencent.gamehelper.netscene.DelLocationScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.storage.AppContactStorage;
import com.tencent.gamehelper.ui.adapter.SectionAdapter;
import com.tencent.gamehelper.utils.LocationHelper;
import com.tencent.gamehelper.view.CustomDialogFragment;
import com.tencent.gamehelper.view.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import permissions.dispatcher.PermissionUtils;

/**
 * 附近
 */
public class NearbyContactFragment extends BaseContactFragment implements View.OnClickListener {
    private View contentView;
    private View nearbyView;
    private View emptyView;
    private TextView emptyText;
    private ListView categoryList;
    private PinnedHeaderListView targetList;
    private View emptyFrame;
    /**
     * Number of the last page requested for the current category. 0 means nothing has been
     * requested yet, which makes loadCategoryContacts request page 1.
     */
    private int page;
    /**
     * Blocks duplicate page requests while scroll events keep arriving. netCallback clears it.
     */
    private boolean loadingMore = false;
    /**
     * Set when a response reports no more data. After that, scrolling only removes the footer.
     */
    private boolean noMoreData = false;
    public boolean locationEnabled = false;// 已经授权了位置
    /**
     * Set only by the upload in loadInitialData. It is kept on the instance, so a view created
     * again later skips the upload and just reloads.
     */
    private boolean locationRequested = false;// 已经上传了位置

    /**
     * The handler receives message 10001 after each page response and when there is nothing to
     * reload.
     */
    public static NearbyContactFragment newInstance(Handler handler, String joinSuccessText) {
        NearbyContactFragment fragment = new NearbyContactFragment();
        fragment.setHandlerAndKeyword(handler, joinSuccessText);
        return fragment;
    }

    /**
     * netCallback later gets this RoleContactList back through getListener and parses every page
     * response into it.
     */
    public NearbyContactFragment() {
        adapterFactory = new SexContactCategoryLoader();
        adapterFactory.setListener(new RoleContactList());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_list_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must run first, because loadInitialData reaches contentView, emptyView and the
        // lists.
        bindViews(view);
        loadInitialData();
    }

    @SuppressLint("NewApi")
    private void bindViews(View view) {
        contentView = view.findViewById(R.id.content_view);
        emptyView = view.findViewById(R.id.empty_view);
        nearbyView = view.findViewById(R.id.nearby_view);
        nearbyView.findViewById(R.id.nearby_btn).setOnClickListener(this);
        View clearView = view.findViewById(R.id.exit);
        clearView.setVisibility(View.VISIBLE);
        clearView.setOnClickListener(this);

        // 分类列表
        categoryList = (ListView) view.findViewById(R.id.contact_category_list);
        categoryList.setAdapter(categoryAdapter);

        // 想要联系的列表
        targetList = (PinnedHeaderListView) view.findViewById(R.id.contact_target_single_list);
        targetList.setAdapter(listAdapter);

        // 空的提示语
        emptyFrame = view.findViewById(R.id.contact_empty_view_frame);
        emptyText = (TextView) view.findViewById(R.id.contact_empty_view);
        targetList.setEmptyView(emptyFrame);

        // 隐藏不用的分组指示listview
        view.findViewById(R.id.contact_group_header).setVisibility(View.GONE);
        // The click is ignored while categories is empty, because selectCategory would fail on
        // categories.get.
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (categories.size() != 0) {
                    selectCategory(position);
                }
            }
        });

        targetList.setPinnedHeaderListener(new PinnedHeaderListView.PinnedHeaderListener() {
            @Override
            public void onSectionClick(AdapterView<?> parent, View view, int section, long id) {
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
                // getPositionForView gives the flat row index, which getItemAt needs along with
                // the section and position.
                int index = parent.getPositionForView(view);
                onContactItemClick(listAdapter.getItemAt(section, position, index));
            }
        });

        // setOverScrollMode needs API level 9, hence the check and the NewApi suppression.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            categoryList.setOverScrollMode(View.OVER_SCROLL_NEVER);
            targetList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

    }

    /**
     * Also called by the activity's drop-down with 0, 1 or 2, so that index must exist in
     * categories. Clearing extraItems and resetting page to 0 makes loadCategoryContacts request
     * page 1 from scratch.
     */
    public void selectCategory(int pos) {
        selectedCategoryIndex = pos;
        categoryAdapter.notifyDataSetChanged();
        extraItems.clear();
        ContactCategory category = categories.get(selectedCategoryIndex);

        //标记当前category
        Map<Integer, BaseContactAdapter> contactCategoryMap = adapterFactory.getSections();
        // Every category type must have an adapter in the map, or get returns null here.
        contactCategoryMap.get(category.type).setCategory(category);
        page = 0;
        loadCategoryContacts();
    }

    public void hideLeftButton() {
        contentView.findViewById(R.id.ll_left).setVisibility(View.GONE);
    }

    /**
     * If a location was already uploaded, it only reloads. Otherwise, when the user's own contact
     * has f_location 1 and fine-location permission is held, it enables location and uploads a
     * position. Either way it then shows the data, keeping the selection if categories already
     * exist.
     */
    private void loadInitialData() {
        if (locationRequested) {// 打开此页面后若已经上传了位置，则重新要列表数据
            if (categories.size() > 0) {
                refreshContacts(false);
            } else {
                refreshContacts(true);
            }
            return;
        }
        AppContact mySelfContact = AppContactManager.getInstance().getMySelfContact();
        if (mySelfContact != null && mySelfContact.f_location == 1) {
            if (PermissionUtils.hasSelfPermissions(getActivity(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {
                // 已有位置权限并打开的情况下，进来上报一次位置。
                locationEnabled = true;
                // The upload runs asynchronously, so the refresh below does not wait for it.
                requestLocation(new LocationHelper.LocationCallback() {
                    @Override
                    public void onSuccess(double latitude, double longitude) {
                        AddLocationNetScene addLocationNetScene = new AddLocationNetScene(latitude, longitude);
                        SceneCenter.getInstance().send(addLocationNetScene);
                        locationRequested = true;
                    }

                    @Override
                    public void onFailure() {

                    }
                });
            }
        }
        // 如果有本地数据，先显示本地的
        if (categories.size() > 0) {
            refreshContacts(false);
        } else {
            refreshContacts(true);
        }
    }

    /**
     * 刷新附近联系人分类
     */
    public void refreshContacts(boolean resetPosition) {
        // Turning location off drops all categories and items, then swaps the content for the
        // prompt.
        if (!locationEnabled) {// 没有开启位置获取权限
            categories.clear();
            extraItems.clear();
            categoryAdapter.notifyDataSetChanged();
            listAdapter.notifyDataSetChanged();
            contentView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            nearbyView.setVisibility(View.VISIBLE);
        } else {// 打开了位置权限
            nearbyView.setVisibility(View.GONE);
            loadCategories(resetPosition);
        }
    }

    /**
     * With resetPosition false, the selection and page are kept. A non-zero page then makes
     * loadCategoryContacts rebuild the list from loaded items instead of requesting again.
     */
    private void loadCategories(boolean resetPosition) {
        adapterFactory.refresh();
        categories = adapterFactory.getCategories();
        if (categories != null && categories.size() > 0) {
            contentView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            if (resetPosition) {
                selectedCategoryIndex = 0;
                page = 0;
            }
            extraItems.clear();
            refreshCurrentCategory();
        } else {
            contentView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            TextView text = (TextView) emptyView.findViewById(R.id.text);
            text.setText("该列表没有联系人数据");
            categories.clear();
            extraItems.clear();
            categoryAdapter.notifyDataSetChanged();
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clamps a stale index. Example: index 3 with two categories becomes 0.
     */
    private void refreshCurrentCategory() {
        if (selectedCategoryIndex < 0 || selectedCategoryIndex >= categories.size())
            selectedCategoryIndex = 0;
        categoryAdapter.notifyDataSetChanged();
        loadCategoryContacts();
    }

    /**
     * On a fresh category (page 0) it sets page to 1, shows the footer only if the list is empty,
     * and requests page 1. Otherwise it appends the adapter's already loaded items to extraItems,
     * which its callers clear first.
     */
    private void loadCategoryContacts() {
        Map<Integer, BaseContactAdapter> contactCategoryMap = adapterFactory.getSections();
        ContactCategory category = categories.get(selectedCategoryIndex);
        //标记当前category
        BaseContactAdapter adapter = contactCategoryMap.get(category.type);
        adapter.setCategory(category);
        emptyText.setText(contactCategoryMap.get(category.type).getEmptyText());
        // Scroll-driven paging is attached here, so it only starts once a category has been
        // loaded.
        targetList.setOnScrollListener(scrollListener);
        if (page == 0) {
            page++;
            noMoreData = false;
            if (extraItems.size() <= 0) {
                showLoadingFooter();
            }
            loadingMore = true;
            requestPage(page);
        } else {
            String version = "";
            List list = contactCategoryMap.get(category.type).collectItems(version);
            extraItems.addAll(list);
        }
        targetList.setShowHeader(false);
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Triggers the next page when the last row, usually the footer, becomes visible. Example: with
     * 21 rows and last visible position 20, page goes from 1 to 2 and page 2 is requested.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (categories == null || categories.size() <= 0)
                return;
            // An empty list means page 1 is still pending, which loadCategoryContacts requests
            // rather than the scroll listener.
            if (extraItems.size() > 0) {
            } else {
                return;
            }
            if (!noMoreData) {
                if (extraItems != null && extraItems.size() > 0) {
                    // Calling this repeatedly is harmless, because showLoadingFooter does not add
                    // a second footer.
                    showLoadingFooter();
                }
                if (targetList.getLastVisiblePosition() == targetList.getAdapter().getCount() - 1) {
                    if (!loadingMore) {
                        loadingMore = true;
                        page++;
                        requestPage(page);
                    }
                }
            } else {
                hideLoadingFooter();
            }
        }
    };

    /**
     * Runs off the UI thread, so list changes are posted through runOnUiThread. The handler
     * message goes first, so the spinner stops whatever the outcome.
     */
    private OnNetEndListener netCallback = new OnNetEndListener() {

        @Override
        public void onNetEnd(int errCode, int errStatus, String errMsg, JSONObject payload, Object scene) {
            handler.sendEmptyMessage(10001);
            if (errCode == 0 && errStatus == 0) {
                // The categories may have shrunk since the request was sent.
                if (selectedCategoryIndex >= categories.size())
                    return;
                JSONObject date = payload.optJSONObject("data");
                if (date == null)
                    return;
                RoleContactList adapter = adapterFactory.getListener();
                if (adapter == null)
                    return;

                boolean hasMore = date.optBoolean("hasMore");
                JSONArray array = date.optJSONArray("list");
                // When result is 0, page steps back one. If that reaches 0, the list is cleared;
                // otherwise only the footer is removed. Any other result rebuilds the list from
                // loaded items through refreshContacts(false). Example: an empty page 2 takes page
                // back to 1 and drops the footer.
                final int result = adapter.addContactsFromJson(page, array);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result == 0) {
                                page = page > 0 ? page - 1 : 0;
                                if (page == 0) {
                                    extraItems.clear();
                                    listAdapter.notifyDataSetChanged();
                                    return;
                                }
                                hideLoadingFooter();
                            } else {
                                refreshContacts(false);
                            }
                        }
                    });
                }
                // Example: hasMore true with an empty list still sets noMoreData, so scrolling
                // stops requesting.
                noMoreData = !hasMore || array.length() == 0;
                loadingMore = false;
            } else {
                // On failure it redraws from the data already loaded and clears loadingMore, so a
                // later scroll can try again.
                showToast(errMsg + "");
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshContacts(false);
                        }
                    });
                }
                loadingMore = false;
            }
        }
    };

    /**
     * Marks the current category on its adapter before the adapter sends the request. Results come
     * back to netCallback.
     */
    private void requestPage(int page) {
        ContactCategory category = categories.get(selectedCategoryIndex);
        Map<Integer, BaseContactAdapter> contactCategoryMap = adapterFactory.getSections();
        //标记当前category
        contactCategoryMap.get(category.type).setCategory(category);
        BaseContactAdapter adapter = contactCategoryMap.get(category.type);
        adapter.requestData(page, netCallback);
    }

    /**
     * 显示载入更多的提示
     */
    public void showLoadingFooter() {
        if (extraItems == null) {
            extraItems = new ArrayList<>();
        }
        if (extraItems.size() > 0) {
            Object lastItem = extraItems.get(extraItems.size() - 1);
            if (lastItem instanceof SectionAdapter.SectionPosition) {
                SectionAdapter.SectionPosition sectionPosition = (SectionAdapter.SectionPosition) lastItem;
                if (sectionPosition.position == -1) {
                    return;
                }
            }
        }
        SectionAdapter.SectionPosition sectionPosition = new SectionAdapter.SectionPosition();
        sectionPosition.position = -1;
        extraItems.add(sectionPosition);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Removes the footer only when it is the last item, so real rows are never removed.
     */
    public void hideLoadingFooter() {
        if (extraItems == null || extraItems.size() == 0) {
            return;
        }
        Object lastItem = extraItems.get(extraItems.size() - 1);
        if (lastItem instanceof SectionAdapter.SectionPosition) {
            SectionAdapter.SectionPosition sectionPosition = (SectionAdapter.SectionPosition) lastItem;
            if (sectionPosition.position == -1) {
                extraItems.remove(sectionPosition);
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onLocationGranted() {
        // Enables location, first uploading a position if the user's own contact does not have it
        // switched on.
        requestNearbyByLocation();
    }

    @Override
    public void onLocationDenied() {
        hideProgress();
    }

    @Override
    public void onLocationNeverAskResult() {
        hideProgress();
    }

    /**
     * The exit view behaves like the activity's clear-location button, but it does not touch the
     * activity's title.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exit:
                DelLocationScene locationScene = new DelLocationScene();
                SceneCenter.getInstance().send(locationScene);
                locationEnabled = false;
                refreshContacts(false);
                break;
            case R.id.nearby_btn:
                AppContact mySelfContact = AppContactManager.getInstance().getMySelfContact();
                // && binds tighter than ||, so the dialog appears when the user's own contact has
                // f_location 0 or when fine-location permission is missing.
                if (mySelfContact != null && mySelfContact.f_location == 0
                        || !PermissionUtils.hasSelfPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {
                    CustomDialogFragment dialog = new CustomDialogFragment();
                    dialog.setTitle("提示");
                    dialog.setContent(getString(R.string.near_by_permission_tip));
                    dialog.setRightClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            requestLocationPermission();
                        }
                    });
                    dialog.show(getFragmentManager(), "nearby_permission_dialog");
                    return;
                }
                requestLocationPermission();
                break;
        }
    }

    /**
     * If the user's own contact has f_location 0, it gets and uploads a position. Only after the
     * server accepts it does it store f_location 1 and enable location. A null contact or
     * f_location 1 skips straight to enabling.
     */
    private void requestNearbyByLocation() {
        AppContact mySelfContact = AppContactManager.getInstance().getMySelfContact();
        // 位置未打开时先获取并上传位置
        if (mySelfContact != null && mySelfContact.f_location == 0) {
            showProgress("正在获取...");
            requestLocation(new LocationHelper.LocationCallback() {
                @Override
                public void onSuccess(double latitude, double longitude) {
                    AddLocationNetScene addLocationNetScene = new AddLocationNetScene(latitude,
                            longitude);
                    addLocationNetScene.setListener(new OnNetEndListener() {
                        @Override
                        public void onNetEnd(int errCode, int errStatus, String errMsg, JSONObject jsonObj, Object scene) {
                            hideProgress();
                            if (getActivity() != null) {
                                if (errCode == 0 && errStatus == 0) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AppContact contact = AppContactManager.getInstance().getMySelfContact();
                                            if (contact != null) {
                                                contact.f_location = 1;
                                                AppContactStorage.getInstance().addOrUpdate(contact);
                                            }
                                            locationEnabled = true;
                                            // Resetting resets the selection to the first category
                                            // and page 1, matching the "all" title set below,
                                            // which also makes the title clickable.
                                            refreshContacts(true);
                                            if (getActivity() instanceof NearbyContactActivity) {
                                                NearbyContactActivity ac = (NearbyContactActivity) getActivity();
                                                ac.setTitleAndAction("全部", ac);
                                            }
                                        }
                                    });
                                } else {
                                    showToast(errMsg + "");
                                }
                            }
                        }
                    });
                    SceneCenter.getInstance().send(addLocationNetScene);
                }

                @Override
                public void onFailure() {
                    hideProgress();
                }
            });

        } else {
            locationEnabled = true;
            refreshContacts(true);
            if (getActivity() instanceof NearbyContactActivity) {
                NearbyContactActivity ac = (NearbyContactActivity) getActivity();
                ac.setTitleAndAction("全部", ac);
            }
        }
    }

    /**
     * Does nothing when the fragment is detached, so the callback never fires in that case.
     */
    private void requestLocation(LocationHelper.LocationCallback locationCallback) {
        if (getActivity() != null) {
            LocationHelper locationHelper = new LocationHelper((getActivity()));
            locationHelper.requestLocation(locationCallback);
        }
    }

    /**
     * With categories present, it uploads a fresh position without waiting for it and reloads page
     * 1 of the current category. With none, it just sends 10001 so the refresh spinner stops.
     */
    public void refreshNearbyAfterLocation() {
        if (categories != null && categories.size() > 0) {
            LocationHelper locationHelper = new LocationHelper((getActivity()));
            locationHelper.requestLocation(new LocationHelper.LocationCallback() {
                @Override
                public void onSuccess(double latitude, double longitude) {//附近的人会在requestPage中请求
                    AddLocationNetScene addLocationNetScene = new AddLocationNetScene(latitude, longitude);
                    SceneCenter.getInstance().send(addLocationNetScene);
                }

                @Override
                public void onFailure() {

                }
            });
            page = 0;
            loadCategoryContacts();
        } else {
            handler.sendEmptyMessage(10001);
        }
    }

    /**
     * Returns null until bindViews has run.
     */
    public ListView getCategoryList() {
        return categoryList;
    }
    public ListView getTargetList() {
        return targetList;
    }
}
