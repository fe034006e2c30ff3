package com.tencent.gamehelper.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.gamehelper.codol.R;

/**
 * 空Tab样式
 */

public class EmptyFragment extends BaseContentFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Content is loaded before the view is returned; onContentRefresh does nothing here, so
        // subclasses supply the behaviour.
        View view = inflater.inflate(R.layout.fragment_empty, container, false);
        loadContent();
        return view;
    }

    protected void loadContent() {
        onContentRefresh();
    }

    @Override
    public void onContentRefresh() {

    }
}
