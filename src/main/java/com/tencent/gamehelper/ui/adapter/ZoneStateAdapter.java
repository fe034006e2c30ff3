/*
 * Lists AreaInfo groups in one of two row styles, chosen once in the constructor. Area rows show a
 * selection count and highlight the selected row; when the areas carry no servers, zone-style rows
 * with a status icon are used instead. setSelectedPosition moves the highlight and refreshes the
 * list. Rows reuse a cached holder when the recycled view's tag holds one.
 */
package com.tencent.gamehelper.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.AreaInfo;
import com.tencent.gamehelper.entity.ServerInfo;

import java.util.List;

public class ZoneStateAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Index of the highlighted area; it starts at 0 and only changes through setSelectedPosition.
	 */
	private int selectedPosition = 0;

	private List<AreaInfo> groups;

	/**
	 * 0 for area rows with counts, 1 for zone-style rows with status icons.
	 */
	private int layoutMode;

	private ZoneStateHolder holder;

	public ZoneStateAdapter(Context ctx, List<AreaInfo> gps) {
		context = ctx;
		groups = gps;
		// Only the first group decides: if it has servers, every row uses mode 0, otherwise mode
		// 1. A null or empty list keeps the default of 0.
		if (null != groups && !groups.isEmpty()) {
			List<ServerInfo> servers = groups.get(0).servers;
			if (null == servers || servers.isEmpty()) {
				layoutMode = 1;
			} else {
				layoutMode = 0;
			}
		}
	}

	public void setSelectedPosition(int position) {
		// Out-of-range positions are ignored and cause no refresh.
		if (position >= 0 && position < getCount()) {
			selectedPosition = position;
			notifyDataSetChanged();
		}
	}

	public int getCount() {
		return null == groups ? 0 : groups.size();
	}

	public AreaInfo getGroup(int position) {
		return groups.get(position);
	}

	public Object getItem(int position) {
		return getGroup(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View v, ViewGroup parent) {
		if (v != null && v.getTag() != null && v.getTag() instanceof ZoneStateHolder) {
			holder = (ZoneStateHolder) v.getTag();
		} else {
			holder = new ZoneStateHolder();
			// Mode 0 rows hide the status icon and show the count text; mode 1 rows use the zone
			// item layout and never touch numText or line.
			if (layoutMode == 0) {
				v = LayoutInflater.from(context).inflate(R.layout.zone_state_item, null);
				holder.line = v.findViewById(R.id.line);
				holder.nameText = (TextView) v.findViewById(R.id.tgt_id_zone_name);
				holder.stateImage = (ImageView) v.findViewById(R.id.tgt_id_zone_state);
				holder.stateImage.setVisibility(View.GONE);
				holder.numText = (TextView) v.findViewById(R.id.tgt_id_zone_num);
				holder.numText.setVisibility(View.VISIBLE);
			} else {
				v = LayoutInflater.from(context).inflate(R.layout.zone_zone_item, null);
				holder.item = v.findViewById(R.id.tgt_id_item);
				holder.nameText = (TextView) v.findViewById(R.id.tgt_id_zone_name);
				holder.stateImage = (ImageView) v.findViewById(R.id.tgt_id_zone_state);
				holder.checkImage = (ImageView) v.findViewById(R.id.tgt_server_cb_check_image);
			}
		}
		AreaInfo info = groups.get(position);
		if (null != info) {
			if (layoutMode == 0) {
				holder.nameText.setText(info.areaName);
				// Mode 0 reads info.servers.size(), so every group needs a non-null server list
				// here, not only the first one.
				if (info.selectedCount == 0) {
					holder.numText.setText("(" + info.selectedCount + "/" + info.servers.size() + ")");
					holder.numText.setVisibility(View.GONE);
				} else {
					// Example: 12 selected out of 30 gives (12/30); the span runs from index 1 to
					// 1 + length of "12" = 3, so it colors just 12.
					String res = "(" + info.selectedCount + "/" + info.servers.size() + ")";
					SpannableString selectedCount = new SpannableString(res);
					selectedCount.setSpan(new ForegroundColorSpan(Color.parseColor("#dda625")), 1, ("" + info.selectedCount).length() + 1,
							Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					holder.numText.setText(selectedCount);
					holder.numText.setVisibility(View.GONE);
				}
				// The selected row gets the selected state on both texts, a white background and a
				// visible line; other rows only have the selected state cleared.
				if (selectedPosition == position) {
					holder.nameText.setSelected(true);
					holder.numText.setSelected(true);
					v.setBackgroundResource(R.color.white);
					holder.line.setVisibility(View.VISIBLE);
				} else {
					holder.nameText.setSelected(false);
					holder.numText.setSelected(false);
				}
			} else {
				holder.nameText.setText(info.areaName);
				// The same status mapping as ZoneAdapter: 0 to 3 pick their own icon, and any
				// other value shows the status 1 icon.
				switch (info.areaStatus) {
				case 0:
					holder.stateImage.setImageResource(R.drawable.zone_server_state_new0);
					break;
				case 1:
					holder.stateImage.setImageResource(R.drawable.zone_server_state_new1);
					break;
				case 2:
					holder.stateImage.setImageResource(R.drawable.zone_server_state_new2);
					break;
				case 3:
					holder.stateImage.setImageResource(R.drawable.zone_server_state_new3);
					break;
				default:
					holder.stateImage.setImageResource(R.drawable.zone_server_state_new1);
					break;
				}
			}
		}
		return v;
	}

	static class ZoneStateHolder {
		public View line;
		public View item;
		public TextView numText;
		public ImageView checkImage;
		public ImageView stateImage;
		public TextView nameText;
	}

}
