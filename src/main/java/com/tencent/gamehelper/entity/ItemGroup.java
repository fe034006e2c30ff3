/*
 * A titled, keyed group of label/value string entries; the entry list starts empty.
 */
package com.tencent.gamehelper.entity;

import java.util.ArrayList;
import java.util.List;

public class ItemGroup {

    public String title;
    public String key;
    public List<ItemEntry> items = new ArrayList<ItemEntry>();

    public static class ItemEntry {
        public String label;
        public String value;
    }
}
