package com.tencent.gamehelper.ui.chat.liveroom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.gamehelper.model.MsgInfo;

import java.util.LinkedList;

/**
 * Shows the gifts sent in a live room one after another, each as a banner with the sender and the
 * gift's text for a few seconds.
 */
public class LiveRoomAnimationGiftView extends FrameLayout {
    private static final long SHOW_MS = 3000;
    private final LinkedList<MsgInfo> queue = new LinkedList<>();
    private TextView banner;
    private boolean showing;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            showNext();
        }
    };

    public LiveRoomAnimationGiftView(Context context) {
        super(context);
    }

    public LiveRoomAnimationGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addGift(MsgInfo gift) {
        if (gift == null) {
            return;
        }
        queue.add(gift);
        if (!showing) {
            showNext();
        }
    }

    private void showNext() {
        MsgInfo gift = queue.poll();
        if (gift == null) {
            showing = false;
            if (banner != null) {
                banner.setVisibility(View.GONE);
            }
            return;
        }
        showing = true;
        if (banner == null) {
            banner = new TextView(getContext());
            addView(banner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        }
        banner.setText((gift.f_fromRoleName == null ? "" : gift.f_fromRoleName + " ") + (gift.f_content == null ? "" : gift.f_content));
        banner.setVisibility(View.VISIBLE);
        postDelayed(next, SHOW_MS);
    }

    /** Stops the banners, e.g. when the room closes. */
    public void cancelCallbacks() {
        removeCallbacks(next);
        queue.clear();
        showing = false;
    }
}
