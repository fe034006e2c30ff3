package com.tencent.gamehelper.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.ServerEntry;

import java.util.List;

/**
 * Zones whose state the user follows. An entry with no server (serverId -1) stands for its whole
 * area. The state icon shows only while showStatus is 1.
 */
public class ZoneServerAdapter extends BaseAdapter {

	private Context context;

	private List<ServerEntry> servers;

	private int showStatus;

	public ZoneServerAdapter(Context ctx, List<ServerEntry> servers, int showStatus) {
		context = ctx;
		this.servers = servers;
		this.showStatus = showStatus;
	}

	public int getCount() {
		return null == servers ? 0 : servers.size();
	}

	public Object getItem(int position) {
		return servers.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.zone_zone_item, null);
		}
		TextView nameText = (TextView) v.findViewById(R.id.tgt_id_zone_name);
		ImageView stateImage = (ImageView) v.findViewById(R.id.tgt_id_zone_state);
		ImageView checkImage = (ImageView) v.findViewById(R.id.tgt_server_cb_check_image);
		checkImage.setVisibility(View.GONE);
		ServerEntry entry = servers.get(position);
		boolean isArea = entry.serverId == -1;
		nameText.setText(isArea ? entry.areaName : entry.serverName);
		if (showStatus != 1) {
			stateImage.setVisibility(View.GONE);
			return v;
		}
		stateImage.setVisibility(View.VISIBLE);
		switch (isArea ? entry.areaStatus : entry.serverStatus) {
		case 0:
			stateImage.setImageResource(R.drawable.zone_server_state_new0);
			break;
		case 2:
			stateImage.setImageResource(R.drawable.zone_server_state_new2);
			break;
		case 3:
			stateImage.setImageResource(R.drawable.zone_server_state_new3);
			break;
		default:
			stateImage.setImageResource(R.drawable.zone_server_state_new1);
			break;
		}
		return v;
	}
}
