/*
 * Minimal adapter contract for a list view: item count, item and drop-down views, and registration
 * of DataSetObserver instances for data changes.
 */
package com.tencent.gamehelper.feedback;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface ListViewAdapter {
    int getCount();

    View getView(int position, View convertView, ViewGroup parent);

    View getDropDownView(View convertView, ViewGroup parent);

    void registerObserver(DataSetObserver observer);

    void unregisterObserver(DataSetObserver observer);
}
