package com.tencent.gamehelper.ui.chat.liveroom;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.utils.ImageUtil;
import com.tencent.rtmp.TXLivePusher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The anchor's background-music panel: it lists the phone's music files (the media store's) each
 * time it is shown; the music picked (a row, or setMusicUri) is played into the stream through the
 * pusher; release stops it.
 */
public class TCAudioControl extends LinearLayout {

    /** One music file of the list. */
    public static class MediaEntity {
        public String title;
        public String path;
        public long duration;
        public String durationStr;
    }

    private TXLivePusher pusher;
    private Uri musicUri;
    private final List<MediaEntity> musics = new ArrayList<>();
    private MusicListAdapter adapter;

    public TCAudioControl(Context context) {
        super(context);
    }

    public TCAudioControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        MusicListView list = (MusicListView) findViewById(R.id.xml_music_list_view);
        adapter = new MusicListAdapter(LayoutInflater.from(getContext()), musics);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setMusicUri(Uri.fromFile(new File(musics.get(position).path)));
            }
        });
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (changedView == this && visibility == VISIBLE && adapter != null) {
            loadMusics();
        }
    }

    /** The phone's music files, by title, from the media store. */
    private void loadMusics() {
        musics.clear();
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION},
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
        while (cursor != null && cursor.moveToNext()) {
            MediaEntity entity = new MediaEntity();
            entity.title = cursor.getString(0);
            entity.path = cursor.getString(1);
            entity.duration = cursor.getLong(2);
            entity.durationStr = String.format("%02d:%02d", entity.duration / 60000, entity.duration / 1000 % 60);
            musics.add(entity);
        }
        if (cursor != null) {
            cursor.close();
        }
        adapter.notifyDataSetChanged();
    }

    public void setPusher(TXLivePusher pusher) {
        this.pusher = pusher;
    }

    public void setMusicUri(Uri uri) {
        musicUri = uri;
        if (pusher != null) {
            pusher.playBGM(ImageUtil.getPathFromUri(getContext(), new Intent().setData(uri)));
        }
    }

    public Uri getMusicUri() {
        return musicUri;
    }

    public void release() {
        if (pusher != null && musicUri != null) {
            pusher.pauseBGM();
        }
        musicUri = null;
        pusher = null;
    }
}
