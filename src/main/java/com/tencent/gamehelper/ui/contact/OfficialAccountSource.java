/*
 * Official accounts section that only supplies tertiary items. It reads accounts from storage
 * whose f_gameId matches sortType as text. When the category's follow type is 0 it keeps only
 * accounts with follow state 1 or 2; otherwise it shows them all. parseCategories always returns
 * the same two categories, carrying the type from data.
 */
package com.tencent.gamehelper.ui.contact;

import com.tencent.gamehelper.model.ContactCategory;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.model.OfficialAccountsItem;
import com.tencent.gamehelper.storage.OfficialAccountsStorage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OfficialAccountSource extends BaseContactAdapter<DBItem> {

    @Override
    public List<Object> getPrimaryItems() {
        return null;
    }

    @Override
    public List<Object> getSecondaryItems() {
        return null;
    }

    @Override
    public List<Object> getTertiaryItems() {
        List<Object> contacts = new ArrayList<>();

        // sortType is turned into a string to fill the single "?" in the query's where clause.
        List<OfficialAccountsItem> officialItems = OfficialAccountsStorage.getInstance().getSelectItemList("f_gameId = ?", new String[]{ sortType + "" });
        List<Object> tmp = new ArrayList<>();
        // With no category the follow type is 1, so every stored account is listed.
        int type = category != null ? category.mFollowType : 1;
        if (type == 0) {
            // follow states 1 and 2 count as subscribed
            for (OfficialAccountsItem item : officialItems) {
                if (item.f_follow == 1
                        || item.f_follow == 2) {
                    tmp.add(item);
                }
            }
            contacts.addAll(tmp);
        } else {
            contacts.addAll(officialItems);
        }

        return contacts;
    }

    @Override
    protected int getListType() {
        return 3;
    }

    @Override
    public String getSearchText(Object contact) {
        if (contact instanceof OfficialAccountsItem) {
            OfficialAccountsItem officialItem = (OfficialAccountsItem) contact;
            return officialItem.f_name;
        }
        // Objects other than OfficialAccountsItem get an empty search text.
        return "";
    }

    @Override
    public void addItem(DBItem item) {

    }

    @Override
    public List<ContactCategory> parseCategories(JSONObject data) {
        List<ContactCategory> list = new ArrayList<>();
        list.add(new ContactCategory("已订阅", data.optInt("type")));
        list.add(new ContactCategory("推荐订阅", data.optInt("type")));
        return list;
    }

    @Override
    public String getTitleFor(String header) {
        return "";
    }
}
