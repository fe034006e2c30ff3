package com.tencent.gamehelper.ui.chat.liveroom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The music list of the audio panel; its rows keep their views in a ViewHolder.
 */
public class MusicListView extends ListView {

    static class ViewHolder {
        TextView nameView;
        TextView detailView;
    }

    public MusicListView(Context context) {
        super(context);
    }

    public MusicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
