/*
 * Adapts a list of ServerInfo zones for display, reordering them so that zones sharing a server id
 * sit together. The constructor groups the input and sets each zone's hidden field. getView then
 * binds the zone name and a status icon into a reused or freshly inflated row. A null input list
 * gives an empty adapter.
 */
package com.tencent.gamehelper.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.ServerInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Zone适配器
 */
public class ZoneAdapter extends BaseAdapter {

    /**
     * Holder for the row being bound; it is overwritten on every getView call, so it only has
     * meaning during that call.
     */
    private ZoneItemHolder holder;

    private Context context;

    /**
     * Zones after regrouping; never null once the constructor has run.
     */
    private List<ServerInfo> zones;

    public ZoneAdapter(Context ctx, List<ServerInfo> zs) {
        context = ctx;
        // Group the zones by server id; only the first zone of each group is marked hidden
        Map<Integer, List<ServerInfo>> tempMap = new HashMap<Integer, List<ServerInfo>>();
        zones = new ArrayList<ServerInfo>();
        if (null != zs) {
            int size = zs.size();
            for (int i = 0; i < size; i++) {
                ServerInfo temp = zs.get(i);
                // Example: server ids 7, 3, 7 give hidden values true, true, false, and the second
                // zone with id 7 joins the first one's list.
                if (tempMap.containsKey(temp.serverId)) {
                    temp.hidden = false;
                    tempMap.get(temp.serverId).add(temp);
                } else {
                    temp.hidden = true;
                    List<ServerInfo> infos = new ArrayList<ServerInfo>();
                    infos.add(temp);
                    tempMap.put(temp.serverId, infos);
                }
            }
        }
        // Groups are appended in HashMap key order, which need not match input order; within a
        // group the input order is kept.
        Iterator<Integer> iterator = tempMap.keySet().iterator();
        while (iterator.hasNext()) {
            int key = iterator.next();
            zones.addAll(tempMap.get(key));
        }
    }

    public int getCount() {
        return null == zones ? 0 : zones.size();
    }

    public ServerInfo getZone(int position) {
        return zones.get(position);
    }

    public Object getItem(int position) {
        return getZone(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View v, ViewGroup parent) {
        // A view is reused only when its tag is a ZoneItemHolder; otherwise a new row is inflated
        // and its views are looked up.
        if (v != null && v.getTag() != null && v.getTag() instanceof ZoneItemHolder) {
            holder = (ZoneItemHolder) v.getTag();
        } else {
            holder = new ZoneItemHolder();
            v = LayoutInflater.from(context).inflate(R.layout.zone_zone_item, null);
            holder.item = v.findViewById(R.id.tgt_id_item);
            holder.nameText = (TextView) v.findViewById(R.id.tgt_id_zone_name);
            holder.stateImage = (ImageView) v.findViewById(R.id.tgt_id_zone_state);
            holder.checkImage = (ImageView) v.findViewById(R.id.tgt_server_cb_check_image);
            // The check image is disabled when the row is created.
            holder.checkImage.setEnabled(false);
        }
        ServerInfo info = zones.get(position);
        // A null entry leaves the row showing whatever it was bound to before.
        if (null != info) {
            holder.nameText.setText(info.serverName);
            // Statuses 0 to 3 each have their own icon; any other value shows the status 1 icon.
            switch (info.serverStatus) {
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
        return v;
    }

    static class ZoneItemHolder {
        public View item;
        public ImageView checkImage;
        public ImageView stateImage;
        public TextView nameText;
    }

}
