/*
 * Supplies item views and tags, the column count, and which views stay fixed.
 */
package com.tencent.gamehelper.view.dragdropgrid;

import android.view.View;

public interface DragDropAdapter {

    int getColumnCount();

    int getCount();

    View getView(int i);

    boolean isFixed(View view);

    Object getTag(int i);
}
