/*
 * Binds one strip's list of ButtonInfo to cells showing each item's name and its icon loaded
 * through ImageLoader. DiscoverAdapter builds one for each strip row from that row's "content" and
 * reads the clicked ButtonInfo back through getItem.
 */
package com.tencent.gamehelper.ui.discover;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.device.DeviceInfo;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.utils.ViewHolderUtil;

import java.util.List;

public class FunctionAdapter extends BaseAdapter {
    /**
     * Number of cells that fit across the screen width.
     */
    public final int columns = 4;

    private LayoutInflater inflater = LayoutInflater.from(PushManager.getInstance().getContext());
    private final List<ButtonInfo> items;

    public FunctionAdapter(Object data) {
        // Unchecked cast: a non-list fails here, and a list of another element type fails only
        // later in getView.
        items = (List<ButtonInfo>) data;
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
            convertView = inflater.inflate(R.layout.discover_function_item, null);
            // Integer division, so a 1080 px wide screen gives 270 px cells; the size is set only
            // on inflation, and recycled cells keep it.
            int screenWidth = DeviceInfo.getInstance().getScreenSize()[0];
            convertView.setLayoutParams(new ViewGroup.LayoutParams(screenWidth / columns, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        ButtonInfo item  = items.get(position);
        String name = item.name;
        ImageView image = ViewHolderUtil.findViewCached(convertView, R.id.tgt_id_main_f_icon);
        TextView label = ViewHolderUtil.findViewCached(convertView, R.id.tgt_id_main_f_name);
        label.setText(name);
        // The icon loads asynchronously into the cell's image view.
        ImageLoader.getInstance().displayImage(item.icon, image);
        return convertView;
    }
}
