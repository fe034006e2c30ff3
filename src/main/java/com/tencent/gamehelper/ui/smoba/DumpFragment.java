/*
 * Shows a fragment whose whole view is a single TextView with fixed hint text, and whose refresh
 * hook does nothing.
 */
package com.tencent.gamehelper.ui.smoba;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.gamehelper.ui.main.BaseContentFragment;

public class DumpFragment extends BaseContentFragment {

    /**
     * getId() runs during construction, before any container is assigned, so the text holds the
     * fragment's id at that point.
     */
    private String hintText = "一个简单的Fragment\n" + getId();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView textview = new TextView(container.getContext());
        textview.setText(hintText);

        return textview;
    }

    @Override
    public void onContentRefresh() {

    }
}
