package com.tencent.gamehelper.feedback;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the adapters that fill a WheelView: subclasses give the count and the row views, and
 * call notifyDataSetChanged when their items change.
 */
public abstract class WheelViewAdapter implements ListViewAdapter {
    private final DataSetObservable observable = new DataSetObservable();

    @Override
    public View getDropDownView(View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public void registerObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }
}
