/*
 * Binds one module's list of ButtonInfo to grid cells that show only each item's icon. Every cell
 * gets the fixed height DiscoverAdapter passes from the row's "height" value, the same value
 * DiscoverListView uses to add up grid heights, so the two stay in step.
 */
package com.tencent.gamehelper.ui.discover;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.utils.ViewHolderUtil;

import java.util.List;

public class ModuleGridAdapter extends BaseAdapter {
    private LayoutInflater inflater = LayoutInflater.from(PushManager.getInstance().getContext());
    private List<ButtonInfo> items;
    /**
     * Cell height in pixels, used for every position.
     */
    private int imageHeight = 0;

    public ModuleGridAdapter(Object data, int height) {
        items = (List<ButtonInfo>) data;
        imageHeight = height;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.discover_module_grid_item, null);
        }
        ButtonInfo item = items.get(position);
        ImageView image = ViewHolderUtil.findViewCached(convertView, R.id.dc_content);
        // Applied on every bind rather than only on inflation, as AbsListView parameters because
        // the parent is a GridView, so recycled cells also take this height.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, imageHeight);
        convertView.setLayoutParams(lp);
        // The icon loads asynchronously into the cell's image view.
        ImageLoader.getInstance().displayImage(item.icon, image);
        return convertView;
    }
}
