/*
 * Builds the contact sections for official accounts and turns them into categories. refresh stores
 * a map with one entry, an OfficialAccountSource set up with the inherited roleId and mode under
 * TYPE_OFFICIAL. getCategories reads that stored map, asks each source to parse its categories,
 * and then numbers their follow type by position.
 */
package com.tencent.gamehelper.ui.contact;

import com.tencent.gamehelper.model.ContactCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowContactCategoryLoader extends ContactSectionBuilder {
    @Override // com.tencent.gamehelper.ui.contact.ContactSectionBuilder
    public void refresh() {
        Map<Integer, BaseContactAdapter> sectionsMap = new HashMap<>();
        OfficialAccountSource source = new OfficialAccountSource();
        source.setContactId(this.roleId);
        source.setSortType(this.mode);
        // This is the only key stored, so after refresh the loop in getCategories runs exactly
        // once.
        sectionsMap.put(ContactCategory.TYPE_OFFICIAL, source);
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
                // The request type is fixed to TYPE_OFFICIAL rather than taken from the loop key;
                // with the single stored key both agree.
                json.put("type", ContactCategory.TYPE_OFFICIAL);
                List<ContactCategory> ret = adapter.parseCategories(json);
                categoryList.addAll(ret);
            } catch (JSONException e) {
            }
        }
        // The first category gets follow type 0 and every later one gets 1, so three categories
        // get 0, 1, 1.
        for (int i = 0; i < categoryList.size(); i++) {
            ContactCategory category = categoryList.get(i);
            if (i == 0) {
                category.mFollowType = 0;
            } else {
                category.mFollowType = 1;
            }
        }
        return categoryList;
    }
}
