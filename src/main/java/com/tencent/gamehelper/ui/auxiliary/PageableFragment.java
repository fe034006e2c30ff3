package com.tencent.gamehelper.ui.auxiliary;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.base.ui.HolderListAdapter;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.ui.main.BaseContentFragment;

import java.util.List;

/**
 * A list page with pull-to-refresh and an empty text. Subclasses give the adapter, load their
 * items in onRefreshChanged and hand them over with setItems.
 */
public abstract class PageableFragment<T> extends BaseContentFragment {
    protected ListView listView;
    protected SwipeRefreshLayout refreshLayout;
    protected HolderListAdapter adapter;
    private TextView emptyView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_pageable_list, container, false);
        listView = (ListView) root.findViewById(R.id.list_view);
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.refresh_layout);
        emptyView = (TextView) root.findViewById(R.id.empty_text);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initList();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onRefreshChanged(false);
    }

    protected void initList() {
        adapter = createAdapter();
        listView.setAdapter(adapter);
        emptyView.setText(getEmptyMessage());
        listView.setEmptyView(emptyView);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshChanged(true);
            }
        });
    }

    protected abstract HolderListAdapter createAdapter();

    /**
     * Called to (re)load the items: false on the first load, true on a pull or a change.
     */
    protected void onRefreshChanged(boolean refreshing) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    protected String getEmptyMessage() {
        return "";
    }

    public void setItems(List<T> items) {
        if (adapter != null) {
            adapter.setDataList(items);
        }
    }
}
