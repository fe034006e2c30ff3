/*
 * Row model for the person home list; its type picks the row view in
 * BasePersonHomeAdapter.getItemViewType.
 */
package com.tencent.gamehelper.ui.personhomepage.model;

import java.util.List;

public class ListItem {
    /**
     * The default of -1 counts as no type, and the adapter then uses view type 0.
     */
    public int type = -1;
    public int subType = -1;
    public List<String> items;
    public String text;
    public LabeledItem subItem;
    public int index = -1;
    public Object payload;
    public String subtitle;

    public ListItem(int type, int subType, List<String> items, Object payload) {
        this.type = type;
        this.subType = subType;
        this.items = items;
        this.payload = payload;
    }

    public ListItem(int type) {
        this(type, -1);
    }

    public ListItem(int type, int subType) {
        // The shorter constructors pass Boolean false as the payload, so new ListItem(5) gets
        // subType -1, items null and payload Boolean.FALSE.
        this(type, subType, null, false);
    }

    public ListItem(int type, int subType, List<String> items) {
        this(type, subType, items, false);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSubItem(LabeledItem subItem) {
        this.subItem = subItem;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
