package com.tencent.gamehelper.ui.chat.liveroom;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.tencent.rtmp.TXLivePusher;

/**
 * The anchor's background-music panel: the music picked (setMusicUri) is played into the stream
 * through the pusher; release stops it.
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

    public TCAudioControl(Context context) {
        super(context);
    }

    public TCAudioControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPusher(TXLivePusher pusher) {
        this.pusher = pusher;
    }

    public void setMusicUri(Uri uri) {
        musicUri = uri;
        if (pusher != null) {
            pusher.resumeBGM();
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
