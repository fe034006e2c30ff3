/*
 * Nearby-users section that only supplies secondary items: contacts from the RoleContactList
 * callback, filtered by the category's sex type (0 all, 1 only f_sex 1, 2 only f_sex 2).
 * parseCategories counts the same callback contacts into three fixed categories, and requestData
 * asks the server for nearby users of the current game with the same sex type. With no category,
 * the sex type is 0 everywhere.
 */
package com.tencent.gamehelper.ui.contact;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.ContactCategory;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.netscene.NearbyUserScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NearbyContactSource extends BaseContactAdapter<DBItem> {

    public NearbyContactSource() {
        // The callback is created here because getSecondaryItems and parseCategories read it
        // without a null check.
        callback = new RoleContactList<>();
    }

    @Override
    public List<Object> getPrimaryItems() {
        return null;
    }

    @Override
    public List<Object> getSecondaryItems() {
        List<Object> tmp = new ArrayList<>();
        tmp.addAll(callback.getContacts());

        List<Object> newTmp = new ArrayList<>();
        int sexType = category == null ? 0 : category.mSexType;
        // A sex type other than 0, 1 or 2 leaves newTmp empty, so no contacts are shown.
        switch (sexType) {
            case 0:
                newTmp.addAll(tmp);
                break;
            case 1:
                // Objects that are not AppContact appear only under sex type 0; the filtered cases
                // drop them.
                for (Object contact : tmp) {
                    if (contact instanceof AppContact) {
                        AppContact appContact = (AppContact) contact;
                        if (appContact.f_sex == 1)
                            newTmp.add(contact);
                    }
                }
                break;
            case 2:
                for (Object contact : tmp) {
                    if (contact instanceof AppContact) {
                        AppContact appContact = (AppContact) contact;
                        if (appContact.f_sex == 2)
                            newTmp.add(contact);
                    }
                }
                break;
        }
        // tmp is reused as the returned list, now holding only the filtered contacts.
        tmp.clear();
        tmp.addAll(newTmp);
        return tmp;
    }

    @Override
    public List<Object> getTertiaryItems() {
        return null;
    }

    @Override
    public boolean isMultiSelect() {
        return true;
    }

    @Override
    protected boolean isSectionEnabled() {
        return false;
    }

    @Override
    protected int getCategoryType() {
        // The value returned as category type is a drawable resource: the all-users icon unless
        // the category asks for male or female.
        int type = R.drawable.nearby_all;
        if (category != null) {
            if (category.mSexType == 1)
                type = R.drawable.nearby_male;
            else if (category.mSexType == 2)
                type = R.drawable.nearby_female;
        }
        return type;
    }

    @Override
    public String getSearchText(Object contact) {
        // Only AppContact has a search text here; any other object throws ClassCastException.
        if (contact instanceof AppContact) {
            return ((AppContact) contact).f_nickname;
        }
        throw new ClassCastException("object must be AppContact Or Contact instance");
    }

    @Override
    public void addItem(DBItem item) {
        items.add(item);
    }

    @Override
    protected String getEmptyText() {
        // The empty text differs between search mode and normal browsing.
        int resId = searchMode ? R.string.nearby_search_contact_empty_text : R.string.nearby_normal_contact_empty_text;
        return PushManager.getInstance().getContext().getString(resId);
    }

    @Override
    protected int getListType() {
        return 1;
    }

    @Override
    public List<ContactCategory> parseCategories(JSONObject data) {
        List<ContactCategory> list = new ArrayList<>();
        // allCount comes from the callback's own count, while the male and female counts come from
        // scanning its list. With five AppContacts of sex 1, 1, 2, 0, 2, male is 2 and female is
        // 2.
        int allCount = callback.getContactCount();
        int maleCount = 0;
        int femaleCount = 0;
        List<Object> tmp = callback.getContacts();
        for (Object contact : tmp) {
            if (contact instanceof AppContact) {
                AppContact appContact = (AppContact) contact;
                if (appContact.f_sex == 1)
                    maleCount++;
                else if (appContact.f_sex == 2)
                    femaleCount++;
            }
        }
        // Each count is passed twice, in both count arguments of the constructor, and all three
        // categories share the type from data and order 0.
        list.add(new ContactCategory("查看所有", allCount, allCount, data.optInt("type"), 0));
        list.add(new ContactCategory("只看女生", femaleCount, femaleCount, data.optInt("type"), 0));
        list.add(new ContactCategory("只看男生", maleCount, maleCount, data.optInt("type"), 0));

        return list;
    }

    @Override
    public void requestData(int timestamp, OnNetEndListener listener) {
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        // Without a current game no scene is sent, and the listener is never called.
        if (gameItem != null) {
            int sexType = category == null ? 0 : category.mSexType;

            NearbyUserScene scene = new NearbyUserScene(gameItem.f_gameId, timestamp, sexType);
            scene.setListener(listener);
            SceneCenter.getInstance().send(scene);
        }
    }

    @Override
    public String getTitleFor(String header) {
        return "";
    }
}
