package com.tencent.gamehelper.ui.moment.view;

import android.content.Context;

import com.tencent.gamehelper.utils.Callback;
import com.tencent.gamehelper.video.ConfigVideo;
import com.tencent.gamehelper.video.uicontroller.LayoutCallback;
import com.tencent.gamehelper.video.uicontroller.UIBaseLayout;
import com.tencent.gamehelper.video.uicontroller.UISmallVdoLayout;
import com.tencent.gamehelper.video.vicontroller.VideoController;

/**
 * Inline player controls of a moment video card: the short-video bar, whose fullscreen button is
 * handed to the card (it opens the fullscreen player itself) instead of to the player view. The
 * bar is a child, not the base class, because ViewInjector fills only the fields declared by the
 * class it injects; the bar shows and hides itself.
 */
public class UIMomentSmallVideoLayout extends UIBaseLayout {

    private final UISmallVdoLayout bar;

    public UIMomentSmallVideoLayout(Context context, ConfigVideo config, VideoController controller) {
        super(context);
        bar = new UISmallVdoLayout(context, config, controller);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setFullScreenCallback(final Callback callback) {
        bar.setListener(new LayoutCallback() {
            @Override
            public void onFullScreen() {
                if (callback != null) {
                    callback.callback();
                }
            }
        });
    }

    @Override
    public void toggle() {
        bar.toggle();
    }

    @Override
    protected void onAutoHide() {
    }

    @Override
    public void release() {
        bar.release();
    }

    @Override
    protected void hideBars() {
    }

    @Override
    protected void showBars() {
    }

    @Override
    public void refresh() {
        bar.refresh();
    }
}
