/*
 * Shows a list of media entities as rows that display each item's title and duration string.
 * getView inflates a row only when no recycled view is passed in. It stores the row's two text
 * views in a holder set as the view tag, so recycled rows skip the lookups.
 */
package com.tencent.gamehelper.ui.chat.liveroom;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;

import java.util.List;

class MusicListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    List<TCAudioControl.MediaEntity> items = null;

    MusicListAdapter(LayoutInflater inflater, List<TCAudioControl.MediaEntity> items){
        this.inflater = inflater;
        this.items = items;
    }

    @Override
    public int getCount() {
        // The list is held by reference, so changes made by the caller appear at the next getView;
        // a null list makes this throw.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MusicListView.ViewHolder holder;
        if(convertView==null){
            convertView = inflater.inflate(R.layout.audio_ctrl_music_item, parent, false);
            holder = new MusicListView.ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.xml_music_item_name);
            holder.detailView = (TextView) convertView.findViewById(R.id.xml_music_item_duration);
            convertView.setTag(holder);
        }else {
            holder = (MusicListView.ViewHolder) convertView.getTag();
        }
        holder.nameView.setText(items.get(position).title);
        holder.detailView.setText(items.get(position).durationStr);

        return convertView;
    }
}
