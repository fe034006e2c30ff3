/*
 * Holds the grouped network list as a full copy, rebuilt by reset, and a shown copy that copyTo
 * and removeBySsid derive from it with one network removed. Header positions are kept as a set of
 * list indexes that must stay in step with their list. Getters return fresh collections under the
 * matching lock, so changes callers make to them do not reach the model.
 */
package pelmelix.wifi.impl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WifiListModel {
    private List<WifiListItem> items = new ArrayList<WifiListItem>();
    /**
     * Index in items of each category header row.
     */
    private Set<Integer> headerIndexes = new HashSet<Integer>();

    private List<WifiListItem> shownItems = new ArrayList<WifiListItem>();
    private Set<Integer> shownHeaderIndexes = new HashSet<Integer>();

    /**
     * Starts from a fresh copy of the full list, so each call hides only the given SSID and brings
     * back any network removed earlier. If the SSID is not found, the shown copy equals the full
     * list.
     */
    public void removeBySsid(String ssid) {
        copyTo(shownItems, shownHeaderIndexes);
        synchronized (shownItems) {
            synchronized (shownHeaderIndexes) {
                synchronized (items) {
                    synchronized (headerIndexes) {
                        // E.g. rows [header, a, b, header, c] with headers {0, 3}: removing b at
                        // index 2 gives headers {0, 2}, where the second header now sits.
                        int index = findAndRemove(shownItems, ssid);
                        if (index != -1) {
                            shiftIndexes(shownHeaderIndexes, index);
                        }
                    }
                }
            }
        }
    }

    /**
     * 移除第一个ssid匹配的wifi项，返回其原位置，未找到返回-1
     */
    private int findAndRemove(List<WifiListItem> items, String ssid) {
        int index = -1;
        for (WifiListItem i : items) {
            if (i.type == WifiListItem.TYPE_WIFI
                    && ((WifiInfo) i).SSID.equals(ssid)) {
                // The loop breaks right after the removal, so the iterator is not advanced over
                // the modified list.
                index = items.indexOf(i);
                items.remove(i);
                break;
            }
        }
        return index;
    }

    /**
     * Every index past the removed row moves down by one. A new set is built because shifting
     * values in place could collide with ones already present.
     */
    private void shiftIndexes(Set<Integer> indexes, int index) {
        Set<Integer> newIndexes = new HashSet<Integer>();
        for (Integer i : indexes) {
            if (i > index) {
                newIndexes.add(i - 1);
            } else {
                newIndexes.add(i);
            }
        }
        indexes.clear();
        indexes.addAll(newIndexes);
    }

    /**
     * Locks the target collections before this model's own, the same order removeBySsid uses when
     * it passes the shown collections here.
     */
    public void copyTo(List<WifiListItem> items, Set<Integer> headerIndexes) {
        synchronized (items) {
            synchronized (headerIndexes) {
                synchronized (this.items) {
                    synchronized (this.headerIndexes) {
                        items.clear();
                        items.addAll(this.items);
                        headerIndexes.clear();
                        headerIndexes.addAll(this.headerIndexes);
                    }
                }
            }
        }
    }

    public void reset() {
        synchronized (items) {
            synchronized (headerIndexes) {
                items.clear();
                headerIndexes.clear();

                // Builds two groups, each a header row for Constants.CATEGORIES[i] followed by
                // WifiDataHelper's networks for group i. E.g. 2 networks in group 0 and 1 in group
                // 1 give headers {0, 3} and 5 rows.
                for (int i = 0; i < 2; i++) {
                    // 记录分组头的位置
                    headerIndexes.add(items.size());
                    items.add(new HeaderItem(Constants.CATEGORIES[i],
                            Constants.CATEGORIES[i]));
                    items.addAll(WifiDataHelper.getWifiList(i));
                }
            }
        }
    }

    public List<WifiListItem> getItems() {
        synchronized (items) {
            return new ArrayList<WifiListItem>(items);
        }
    }

    public Set<Integer> getHeaderIndexes() {
        synchronized (headerIndexes) {
            return new HashSet<Integer>(headerIndexes);
        }
    }

    public List<WifiListItem> getShownItems() {
        synchronized (shownItems) {
            return new ArrayList<WifiListItem>(shownItems);
        }
    }

    public Set<Integer> getShownHeaderIndexes() {
        synchronized (shownHeaderIndexes) {
            return new HashSet<Integer>(shownHeaderIndexes);
        }
    }
}
