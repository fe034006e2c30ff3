/*
 * Lays out toolbox buttons in a four-column grid. It pads the item count to a full row and blanks
 * the extra cells. When the host is a ToolboxFragment that asks for it, getView measures the first
 * new cell and posts its size through EventCenter. A red dot is shown on buttons of type 10001
 * when a per-game preference is set.
 */
package com.tencent.gamehelper.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.ui.main.BaseContentFragment;
import com.tencent.gamehelper.ui.main.SlideMenuContentFragment;
import com.tencent.gamehelper.ui.toolbox.ToolboxFragment;
import com.tencent.gamehelper.ui.toolbox.ToolboxListView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToolboxAdapter extends BaseAdapter {

    private Context context;
    private List<ButtonInfo> entries;
    private BaseContentFragment fragment;
    private GameItem game;
    /**
     * Holds only the holder of the view currently being bound; it is reassigned on every getView
     * call.
     */
    private FunctionViewHolder holder;

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    public ToolboxAdapter(Context context, BaseContentFragment fragment, List<ButtonInfo> entries, GameItem game) {
        this.context = context;
        this.entries = entries;
        this.fragment = fragment;
        this.game = game;
    }

    @Override
    public int getCount() {
        return getPaddedCount();
    }

    /**
     * Rounds up to a multiple of 4. For example, 6 entries give 8 cells and 8 entries stay 8. A
     * null or empty list gives 0.
     */
    private int getPaddedCount() {
        if (entries == null || entries.isEmpty()) {
            return 0;
        } else {
            int contentSize = entries.size();
            int countEachLine = 4;
            int remainings = contentSize % countEachLine;
            if (remainings == 0) {
                return contentSize;
            } else {
                return contentSize + countEachLine - remainings;
            }
        }
    }

    public ButtonInfo getEntry(int index) {
        // Returns null for the padding cells past the end of entries.
        if (index < entries.size()) {
            return entries.get(index);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int pos, View v, ViewGroup vg) {
        // A view is reused only if its tag is a FunctionViewHolder. Otherwise a new cell is
        // inflated and its background set.
        if (v != null && v.getTag() != null && v.getTag() instanceof FunctionViewHolder) {
            holder = (FunctionViewHolder) v.getTag();
        } else {
            holder = new FunctionViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.main_function_item, null);
            if (fragment != null && ToolboxFragment.class.isInstance(fragment)) {//工具箱页面
                ToolboxFragment toolboxFragment = ToolboxFragment.class.cast(fragment);
                v.setBackgroundDrawable(toolboxFragment.getItemBackground());
                // The reload flag is cleared before the size is posted, so only one cell per
                // reload sends ON_TOOLBOX_CHANGE_SIZE. measure(0, 0) uses unspecified specs, which
                // gives the cell's natural size.
                if (toolboxFragment.isNeedReload()) {
                    toolboxFragment.setNeedReload(false);
                    v.measure(0, 0);
                    int width = v.getMeasuredWidth(), height = v.getMeasuredHeight();
                    Map<Integer, Object> sendData = new HashMap<Integer, Object>();
                    sendData.put(ToolboxListView.KEY_ITEM_SIZE, Arrays.asList(new Integer[]{width, height}));
                    EventCenter.getInstance().postEvent(EventId.ON_TOOLBOX_CHANGE_SIZE, sendData);
                }
            }
            else if (fragment != null && fragment instanceof SlideMenuContentFragment) {
                v.setBackgroundResource(R.drawable.item_border_main);
            }
            holder.iconView = (ImageView) v.findViewById(R.id.tgt_id_main_f_icon);
            holder.nameView = (TextView) v.findViewById(R.id.tgt_id_main_f_name);
            holder.redPoint = v.findViewById(R.id.point);

            v.setTag(holder);
        }

        // The dot is hidden first because cells are reused. It is shown again only when the checks
        // below pass.
        holder.redPoint.setVisibility(View.GONE);//初始化设置为隐藏
        if (pos < entries.size()) {
            ButtonInfo entry = entries.get(pos);
            if (entry != null) {
                holder.nameView.setText(entry.name);
                ImageLoader.getInstance().displayImage(entry.icon, holder.iconView);

                //红点
                if (game != null && entry.type == 10001) {
                    // The preference key includes the game id, so each game has its own red-dot
                    // flag. The default is false when the key is unset.
                    Boolean needShowRedPoint = GlobalPreferences.getInstance().getBooleanOrDefault("need_show_redpoint_" + game.f_gameId, false);
                    if (needShowRedPoint) {
                        holder.redPoint.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            // Padding cells are blanked, so a reused cell does not keep an earlier button's name
            // or icon.
            holder.nameView.setText("");
            holder.iconView.setImageBitmap(null);
        }
        return v;
    }

    static class FunctionViewHolder {
        public TextView nameView;
        public ImageView iconView;
        public View redPoint;
    }
}
