/*
 * Renders a list of row maps in one of three layouts, chosen by each map's "style" value: a
 * horizontal strip of function buttons, a titled grid of module images, or a spacer whose height
 * is set from outside. Each content row builds a fresh child adapter (FunctionAdapter or
 * ModuleGridAdapter) over the map's "content" list and attaches one shared click listener. That
 * listener reads the clicked ButtonInfo back from whichever child adapter raised the click and
 * routes it together with the activity and the game stored by setData.
 */
package com.tencent.gamehelper.ui.discover;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.jump.ActionRouter;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.utils.ViewHolderUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DiscoverAdapter extends BaseAdapter {
    /**
     * Each element is cast to Map and must hold an Integer "style" and a "content" list, and grid
     * rows also need a String "name" and an Integer "height". Starting with an empty list lets
     * getCount return 0 before setData.
     */
    private List<Object> items = new ArrayList<Object>();
    private Activity activity;
    private LayoutInflater inflater = LayoutInflater.from(PushManager.getInstance().getContext());
    /**
     * Height in pixels given to every spacer row; DiscoverListView sets it to its scroll offset.
     */
    private int dividerHeight = 0;

    private GameItem game;

    public DiscoverAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(GameItem game, List<Object> data) {
        // The caller's list is stored by reference, so later changes to it appear on the next
        // redraw.
        items = data;
        this.game = game;
        notifyDataSetChanged();
    }

    public void setDividerHeight(int height) {
        this.dividerHeight = height;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A missing "style" key fails on unboxing. Value 1 maps to a strip and 2 to a spacer, and
        // anything else falls through to grid, so a style of 0 or 3 renders as a grid.
        int type = (Integer)((Map)getItem(position)).get("style");
        if (type == 1) {
            return TYPE_HORIZONTAL;
        } else if (type == 2) {
            return TYPE_SPACE;
        } else {
            return TYPE_GRID;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of TYPE constants, and each of them (0 to 2) must stay below it,
        // because the list recycles views per type index.
        return 3;
    }

    public static final int TYPE_HORIZONTAL = 0;
    public static final int TYPE_GRID = 1;
    public static final int TYPE_SPACE = 2;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Map row = (Map) getItem(position);
        int type = getItemViewType(position);
        // Recycled views arrive already matching this position's type, so inflation is needed only
        // for new views.
        if (convertView == null) {
            if (type == TYPE_HORIZONTAL) {
                convertView = inflater.inflate(R.layout.discover_function_view, null);
            } else if (type == TYPE_GRID) {
                convertView = inflater.inflate(R.layout.discover_module_view, null);
            } else if (type == TYPE_SPACE) {
                convertView = inflater.inflate(R.layout.discover_divider_item, null);
            }
        }

        if (type == TYPE_HORIZONTAL) {
            HorizontalListView listView = ViewHolderUtil.findViewCached(convertView, R.id.discover_listview);
            // A new child adapter is bound on every call, so a recycled row never keeps the
            // previous row's buttons.
            FunctionAdapter adapter = new FunctionAdapter(row.get("content"));
            listView.setOnItemClickListener(itemClickListener);
            listView.setAdapter(adapter);
        } else if (type == TYPE_GRID) {
            // 设置内容样式
            String name = (String) row.get("name");
            TextView label = ViewHolderUtil.findViewCached(convertView, R.id.module_name);
            label.setText(name);
            GridView gridView = ViewHolderUtil.findViewCached(convertView, R.id.module_grid);
            // The same "height" value sizes each grid cell here and is used by DiscoverListView
            // when it adds up row heights.
            int height = (Integer)row.get("height");
            ModuleGridAdapter adapter = new ModuleGridAdapter(row.get("content"), height);
            gridView.setOnItemClickListener(itemClickListener);
            gridView.setAdapter(adapter);
        } else if (type == TYPE_SPACE) {
            View spacer = convertView.findViewById(R.id.tgt_id_discover_transparent);
            // Spacer spans the full width and is exactly dividerHeight tall.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,dividerHeight);
            spacer.setLayoutParams(lp);
        }
        // Layouts without this id skip the step. The divider is hidden only on the last row of a
        // multi-row list, so with 4 rows position 3 hides it, while a single-row list keeps it
        // visible.
        View divider = convertView.findViewById(R.id.discover_list_divider);
        if (divider != null) {
            if (getCount() > 1 && position == getCount() - 1) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    /**
     * One listener serves every strip and grid; it tells them apart by adapter type. A click from
     * any other adapter leaves config null and does nothing.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ButtonInfo config = null;
            if (parent.getAdapter() instanceof FunctionAdapter) {
                config = (ButtonInfo) ((FunctionAdapter) parent.getAdapter()).getItem(position);
            } else if (parent.getAdapter() instanceof ModuleGridAdapter) {
                config = (ButtonInfo) ((ModuleGridAdapter) parent.getAdapter()).getItem(position);
            }

            if (config != null) {
                ActionRouter.dispatch(activity, game, config);
            }
        }
    };
}
