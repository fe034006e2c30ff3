/*
 * Holds a view with an expanded flag and a view type, which defaults to -1.
 */
package com.tencent.gamehelper.ui.personhomepage.model;

import android.view.View;

public class ViewItem {
    public View view;
    public boolean expanded = false;
    public int viewType = -1;
}
