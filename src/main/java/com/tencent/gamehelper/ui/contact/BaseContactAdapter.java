/*
 * Abstract base for one contact category's content. It holds per-type section counts, item lists
 * and objects keyed by an int type, plus the category, role, contact id, sort type and search mode
 * that callers set. Keyword search goes through collectItems. It uses the getListType hook to pick
 * which of the three subclass-supplied item lists to filter, and filterItems keeps the entries
 * whose getSearchText contains the keyword. Most hooks, such as isSectionEnabled, getListType and
 * requestData, return fixed defaults or do nothing until a subclass overrides them.
 */
package com.tencent.gamehelper.ui.contact;

import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.model.ContactCategory;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.OnNetEndListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 通讯录分类内容的基类，提供按关键字筛选条目。
 */
public abstract class BaseContactAdapter<T extends DBItem> {

    protected ContactCategory category;

    protected RoleContactList callback;
    protected boolean searchMode;
    /**
     * Stays -1 until setContactId is called.
     */
    protected long contactId = -1;
    protected int sortType = -1;
    protected int pageIndex = 0;

    protected boolean isSectionEnabled() {
        return true;
    }

    protected boolean isMultiSelect() {
        return false;
    }

    protected int getCategoryType() {
        return 0;
    }

    public void requestData(int mode, OnNetEndListener listener) {
    }

    /**
     * The empty-list text depends on searchMode, so a search with no hits shows a different
     * message from an empty category.
     */
    protected String getEmptyText() {
        int strId = searchMode ? R.string.normal_search_contact_empty_text : R.string.normal_contact_empty_text;
        return PushManager.getInstance().getContext().getString(strId);
    }

    protected SparseIntArray countMap = new SparseIntArray();
    protected SparseArray<List<Object>> itemsByType = new SparseArray<List<Object>>();
    protected SparseArray<Object> objectsByType = new SparseArray<Object>();
    protected List<T> items = new ArrayList<T>();
    protected Role role;

    protected int getListType() {
        return 0;
    }

    protected int getPageIndex() {
        return pageIndex;
    }

    protected void resetPageIndex() {
        pageIndex = 0;
    }

    /**
     * A type with no recorded count gives 0, which is SparseIntArray's default for a missing key.
     */
    protected int getCount(int type) {
        return countMap.get(type);
    }

    /**
     * Returns null when no list is stored for the type. The index itself is not range-checked, so
     * an out-of-range index throws from the list's get.
     */
    protected Object getItem(int type, int index) {
        List<Object> sectionItems = itemsByType.get(type);
        if (sectionItems != null) {
            return sectionItems.get(index);
        } else {
            return null;
        }
    }

    protected Object getObject(int type) {
        return objectsByType.get(type);
    }

    public void setCategory(ContactCategory filterCategory) {
        this.category = filterCategory;
    }

    public Role getRole() {
        return role;
    }

    public void setRole(Role role) {
        this.role = role;
    }

    public void setCallback(RoleContactList callback) {
        this.callback = callback;
    }

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public void setSearchMode(boolean mode) {
        searchMode = mode;
    }

    /**
     * Returns null, not an empty list, when the subclass has no primary items. searchSecondary and
     * searchTertiary below behave the same way for their own lists.
     */
    public List<Object> searchPrimary(String keyword) {
        List<Object> results = null;
        List<Object> items = getPrimaryItems();
        if (items != null) {
            results = filterItems(keyword, items);
        }
        return results;
    }

    public List<Object> searchSecondary(String keyword) {
        List<Object> results = null;
        List<Object> items = getSecondaryItems();
        if (items != null) {
            results = filterItems(keyword, items);
        }
        return results;
    }

    public List<Object> searchTertiary(String keyword) {
        List<Object> results = null;
        List<Object> items = getTertiaryItems();
        if (items != null) {
            results = filterItems(keyword, items);
        }
        return results;
    }

    /**
     * Matching is a case-insensitive substring test, so the keyword must not be null. For example,
     * keyword "Ab" becomes "ab", and an item whose search text is "LAB team" becomes "lab team"
     * and is kept. Items with null search text are never matched.
     */
    private List<Object> filterItems(String keyword, List<Object> items) {
        keyword = keyword.toLowerCase();
        List<Object> tmpItems = new ArrayList<Object>();
        List<Object> filteredItems = tmpItems;
        if (!TextUtils.isEmpty(keyword)) {
            for (int j = 0; j < items.size(); j++) {
                Object item = items.get(j);
                String searchText = getSearchText(item);
                if (searchText != null) {
                    searchText = searchText.toLowerCase();
                    if (searchText.contains(keyword)) {
                        tmpItems.add(item);
                    }
                }
            }
            filteredItems = tmpItems;
        } else {
            // An empty keyword returns the caller's list object itself rather than a filtered
            // copy.
            filteredItems = items;
        }
        return filteredItems;
    }

    /**
     * List type 0 searches primary items, 1 searches secondary, 2 searches primary and then
     * secondary in that order, and 3 searches tertiary. Any other type yields an empty list. The
     * chosen getters must return non-null lists here, because addAll throws NullPointerException
     * on null.
     */
    public List<Object> collectItems(String keyword) {
        ArrayList<Object> searchItems = new ArrayList<Object>();

        int listType = getListType();
        switch (listType) {
            case 0: {
                searchItems.addAll(searchPrimary(keyword));
                break;
            }
            case 1: {
                searchItems.addAll(searchSecondary(keyword));
                break;
            }
            case 2: {
                searchItems.addAll(searchPrimary(keyword));
                searchItems.addAll(searchSecondary(keyword));
                break;
            }
            case 3: {
                searchItems.addAll(searchTertiary(keyword));
                break;
            }
        }

        return searchItems;
    }

    public abstract List<Object> getPrimaryItems();

    public abstract List<Object> getSecondaryItems();

    public abstract List<Object> getTertiaryItems();

    public abstract String getTitleFor(String title);

    public abstract List<ContactCategory> parseCategories(JSONObject response);

    public abstract void addItem(T item);

    /**
     * A subclass returning null here keeps that item out of every keyword result.
     */
    public abstract String getSearchText(Object item);
}
