/*
 * Builds the contact sections for nearby contacts and turns them into categories. refresh stores a
 * map with one entry, a NearbyContactSource given the inherited role, roleId and listener, under
 * TYPE_NEARBY. getCategories reads that stored map, asks each source to parse its categories, and
 * then sets each category's sex type by its position.
 */
package com.tencent.gamehelper.ui.contact;

import com.tencent.gamehelper.model.ContactCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SexContactCategoryLoader extends ContactSectionBuilder {
    @Override // com.tencent.gamehelper.ui.contact.ContactSectionBuilder
    public void refresh() {
        Map<Integer, BaseContactAdapter> sectionsMap = new HashMap<>();
        NearbyContactSource source = new NearbyContactSource();
        source.setRole(this.role);
        source.setContactId(this.roleId);
        source.setCallback(this.listener);
        // This is the only key stored, so after refresh the loop in getCategories runs exactly
        // once.
        sectionsMap.put(ContactCategory.TYPE_NEARBY, source);
        this.sections = sectionsMap;
    }

    @Override // com.tencent.gamehelper.ui.contact.ContactSectionBuilder
    public List<ContactCategory> getCategories() {
        List<ContactCategory> categoryList = new ArrayList<>();
        for (Integer t : this.sections.keySet()) {
            int type = t.intValue();
            // A JSONException from building the request or from parsing skips that section, and
            // the others are still collected.
            try {
                BaseContactAdapter adapter = this.sections.get(Integer.valueOf(type));
                JSONObject json = new JSONObject();
                // The request type is fixed to TYPE_NEARBY rather than taken from the loop key;
                // with the single stored key both agree.
                json.put("type", ContactCategory.TYPE_NEARBY);
                List<ContactCategory> ret = adapter.parseCategories(json);
                categoryList.addAll(ret);
            } catch (JSONException e) {
            }
        }
        // Sex type follows position: 0 for the first category, 2 for the second and 1 for every
        // later one, so four categories get 0, 2, 1, 1.
        for (int i = 0; i < categoryList.size(); i++) {
            ContactCategory category = categoryList.get(i);
            if (i == 0) {
                category.mSexType = 0;
            } else if (i == 1) {
                category.mSexType = 2;
            } else {
                category.mSexType = 1;
            }
        }
        return categoryList;
    }
}
