/*
 * Fragment that lists official accounts grouped by category. It relies on state from
 * BaseContactFragment: categories, selectedCategoryIndex, extraItems, the keyword, the two
 * adapters and adapterFactory. loadData passes the game and user id to the
 * FollowContactCategoryLoader and reloads categories. ensureCategorySelected clamps the selection,
 * and loadSelectedCategory appends the matching section adapter's collectItems result to
 * extraItems. Entering a keyword puts every section adapter in search mode, narrows the categories
 * with filterVisibleCategories and reselects by simulating a category click. Clearing the keyword
 * leaves search mode and reloads. The add, modify and delete events reload data on the UI thread.
 */
package com.tencent.gamehelper.ui.contact;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.ContactCategory;
import com.tencent.gamehelper.view.PinnedHeaderListView;

import java.util.Map;

public class OfficialAccountsFragment extends BaseContactFragment implements EventListener {

    private EventBinder eventBinder = null;
    private ListView categoryList = null;
    private PinnedHeaderListView targetList = null;

    public OfficialAccountsFragment() {
        // The factory is created in the constructor so it exists before any view or event callback
        // uses it.
        adapterFactory = new FollowContactCategoryLoader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_list_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        initData();
    }

    private void initData() {
        eventBinder = new EventBinder();
        eventBinder.bind(EventId.ON_STG_OFFICIAL_ADD, this);
        eventBinder.bind(EventId.ON_STG_OFFICIAL_MOD, this);
        eventBinder.bind(EventId.ON_STG_OFFICIAL_DEL, this);

        // If categories are already present, the current selection is kept; otherwise refresh
        // resets it to the first category.
        if (categories.size() > 0) {
            loadData(false);
        } else {
            loadData(true);
        }
    }

    /**
     * 初始化列表数据和适配器
     */
    public void loadData(boolean refresh) {
        // Both the current game info and the platform account must be available. userId must also
        // be a numeric string, or Long.valueOf throws NumberFormatException.
        int gameId = AccountMgr.getInstance().getCurrentGameInfo().f_gameId;
        long vuserId = Long.valueOf(AccountMgr.getInstance().getPlatformAccountInfo().userId);
        adapterFactory.setMode(gameId);
        adapterFactory.setRoleId(vuserId);

        if (!hasKeyword()) {
            // 不处于搜索状态
            refreshCategories(refresh);
        } else {
            // 处于搜索状态
            if (refresh) {
                // After the categories are reloaded, the same keyword is applied again so the
                // search filtering and the selection are rebuilt.
                refreshCategories(refresh);
                setKeyword(keyword, 0, 0, 0);
            } else {
                setKeyword(keyword, 0, 0, 0);
            }
        }
    }

    /**
     * When refresh is true the selection goes back to index 0. Otherwise the old index is kept and
     * clamped later in ensureCategorySelected.
     */
    private void refreshCategories(boolean refresh) {
        // 重新加载分类数据
        adapterFactory.refresh();
        categories = adapterFactory.getCategories();
        if (categories == null || categories.size() <= 0) {
            selectedCategoryIndex = 0;
            // Clearing extraItems here is needed because loadSelectedCategory appends with addAll,
            // so old rows would otherwise stay.
            extraItems.clear();
            categoryAdapter.notifyDataSetChanged();
            listAdapter.notifyDataSetChanged();
        } else {
            if (refresh) {
                selectedCategoryIndex = 0;
            }
            extraItems.clear();
            ensureCategorySelected();
        }
    }

    /**
     * 确保分类列表里有选中的分类
     */
    private void ensureCategorySelected() {
        // 确认选中的分组状态是否有效
        if (selectedCategoryIndex < 0 || selectedCategoryIndex >= categories.size()) {
            selectedCategoryIndex = 0;
        }

        categoryAdapter.notifyDataSetChanged();

        // 读取选中分类对应的内容
        loadSelectedCategory();
    }

    /**
     * 读取选中分类对应的内容
     */
    private void loadSelectedCategory() {
        // The section map must hold an adapter for every category type, or the get calls below
        // return null.
        Map<Integer, BaseContactAdapter> adapterMap = adapterFactory.getSections();
        // 设置过滤的Category
        ContactCategory category = categories.get(selectedCategoryIndex);
        adapterMap.get(category.type).setCategory(category);
        // With no keyword, collectItems returns every item of the category's list type.
        extraItems.addAll(adapterMap.get(category.type).collectItems(getKeyword()));
        listAdapter.notifyDataSetChanged();
    }

    /**
     * 查找并绑定视图
     *
     * @param view
     */
    @SuppressLint("NewApi")
    private void bindViews(View view) {
        categoryList = (ListView) view.findViewById(R.id.contact_category_list);
        categoryList.setAdapter(categoryAdapter);
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // 如果列表为空，则不关心点击
                if (categories.size() == 0) {
                    return;
                }

                // 设置当前选中状态
                selectedCategoryIndex = position;
                categoryAdapter.notifyDataSetChanged();

                // 通知列表刷新内容
                extraItems.clear();
                listAdapter.notifyDataSetChanged();

                // 读取选中分类对应的内容
                ContactCategory category = categories.get(selectedCategoryIndex);
                adapterFactory.getSections().get(category.type).setCategory(category);

                loadSelectedCategory();
            }
        });

        targetList = (PinnedHeaderListView) view.findViewById(R.id.contact_target_single_list);
        targetList.setAdapter(listAdapter);
        // Pinned headers are turned off and section clicks do nothing, so only child rows react.
        targetList.setPinnedHeaderEnabled(false);
        targetList.setOnPinnedHeaderListener(new PinnedHeaderListView.PinnedHeaderListener() {
            @Override
            public void onSectionClick(AdapterView<?> parent, View view, int position, long id) {
                // 分组点击不处理
            }

            @Override
            public void onChildClick(AdapterView<?> parent, View view, int section, int position, long id) {
                // 子项点击
                int flatPosition = parent.getPositionForView(view);
                onContactItemClick(listAdapter.getItem(section, position, flatPosition));
            }
        });

        // setOverScrollMode exists only from Gingerbread on, which is why the version is checked
        // first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // 禁止出现拖拽晕影
            categoryList.setOverScrollMode(View.OVER_SCROLL_NEVER);
            targetList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    @Override
    public void eventProc(EventId id, Object data) {
        switch (id) {
            case ON_STG_OFFICIAL_ADD:
            case ON_STG_OFFICIAL_MOD:
            case ON_STG_OFFICIAL_DEL: {
                // When the fragment is not attached, getActivity is null and the event is dropped
                // without a reload.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadData(false);
                        }
                    });
                }
                break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        eventBinder.unbindAll();
        super.onDestroyView();
    }

    @Override
    public void setKeyword(String keyword, int unreadCount, int unread, int type) {
        super.setKeyword(keyword, unreadCount, unread, type);

        // 未初始化完成
        if (categories == null || categories.size() == 0 || adapterFactory == null || adapterFactory.getSections() == null) {
            return;
        }

        if (hasKeyword()) {
            // 进入搜索模式
            ContactCategory category = categories.get(selectedCategoryIndex);
            // Switching all section adapters to search mode also switches their empty-list text.
            for (int sectionType : adapterFactory.getSections().keySet()) {
                adapterFactory.getSections().get(sectionType).setSearchMode(true);
            }

            // categories now holds only the filtered list. The full list comes back when the
            // keyword is cleared and loadData reloads it.
            categories = adapterFactory.filterVisibleCategories(adapterFactory.getSections(), categories);
            if (categories.size() == 0) {
                selectedCategoryIndex = 0;
                categoryAdapter.notifyDataSetChanged();
                extraItems.clear();
                listAdapter.notifyDataSetChanged();
                return;
            }

            selectedCategoryIndex = 0;
            // 尝试找到以前搜索的Category，如果没有，则默认选中第一个
            for (int i = 0; i < categories.size(); i++) {
                if (category == categories.get(i)) {
                    selectedCategoryIndex = i;
                    break;
                }
            }
            categoryAdapter.notifyDataSetChanged();
            // Posting runs the simulated click later on the UI thread. It goes through the
            // category click listener, which clears extraItems and loads the chosen category.
            categoryList.post(new Runnable() {
                @Override
                public void run() {
                    // 触发选中状态
                    categoryList.performItemClick(null, selectedCategoryIndex, categoryAdapter.getItemId(selectedCategoryIndex));
                }
            });

            return;
        }

        // 进入非搜索模式
        for (int sectionType : adapterFactory.getSections().keySet()) {
            adapterFactory.getSections().get(sectionType).setSearchMode(false);
        }
        // Passing false keeps the current selection, which is then clamped if it is out of range.
        loadData(false);
    }
}
