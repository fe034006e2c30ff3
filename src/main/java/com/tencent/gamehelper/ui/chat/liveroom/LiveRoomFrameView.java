package com.tencent.gamehelper.ui.chat.liveroom;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The root of the live room screen: a touch outside the open audio panel or gift panel closes it.
 */
public class LiveRoomFrameView extends FrameLayout {
    private View audioControl;
    private View giftView;

    public LiveRoomFrameView(Context context) {
        super(context);
    }

    public LiveRoomFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAudioControl(View audioControl) {
        this.audioControl = audioControl;
    }

    public void setGiftView(View giftView) {
        this.giftView = giftView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (hideIfOutside(audioControl, ev) | hideIfOutside(giftView, ev)) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    private static boolean hideIfOutside(View panel, MotionEvent ev) {
        if (panel == null || panel.getVisibility() != View.VISIBLE || panel.getParent() == null) {
            return false;
        }
        Rect rect = new Rect();
        panel.getGlobalVisibleRect(rect);
        if (rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
            return false;
        }
        panel.setVisibility(View.GONE);
        return true;
    }
}
