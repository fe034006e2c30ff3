/*
 * Carries one information entry and its channel type for the search list, with a type string that
 * picks its row.
 */
package com.tencent.gamehelper.ui.search;

import com.tencent.gamehelper.model.InformationBean;

public class SearchInfoItem {
    public String type;
    public String channelType;
    public InformationBean info;

    public SearchInfoItem(final String type) {
        this.type = type;
    }
}
