/*
 * Returns one stored ContactProperties row for a contact, its owning role and a property type,
 * read through ContactPropertiesStorage by a lazily created shared instance.
 */
package com.tencent.gamehelper.manager;

import com.tencent.gamehelper.model.ContactProperties;
import com.tencent.gamehelper.storage.ContactPropertiesStorage;

import java.util.List;

public class ContactPropertiesManager {

    private static volatile ContactPropertiesManager sInstance = null;

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private ContactPropertiesManager() {

    }

    public static ContactPropertiesManager getInstance(){
        if (sInstance == null) {
            synchronized (ContactPropertiesManager.class){
                if (sInstance == null) {
                    sInstance = new ContactPropertiesManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * attriId is matched against f_properType and the args follow the placeholder order; the first
     * matching row is returned, or null when none exists or storage returns null.
     */
    public ContactProperties getContactProperties(long roleId,
                                                    long belongToRoleId,
                                                    int attriId) {
        ContactProperties cp = null;
        String where = "f_roleId = ? AND f_belongToRoleId = ? AND f_properType = ? ";
        String[] args = new String[]{roleId + "", belongToRoleId + "", attriId + ""};
        List<ContactProperties> contactPropertiesList = ContactPropertiesStorage.getInstance().getSelectItemList(where, args);
        if (contactPropertiesList != null && contactPropertiesList.size() != 0) {
            cp = contactPropertiesList.get(0);
        }
        return cp;
    }
}
