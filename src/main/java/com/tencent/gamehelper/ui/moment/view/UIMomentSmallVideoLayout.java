package com.tencent.gamehelper.ui.moment.view;

import android.content.Context;

import com.tencent.gamehelper.utils.Callback;
import com.tencent.gamehelper.video.ConfigVideo;
import com.tencent.gamehelper.video.uicontroller.LayoutCallback;
import com.tencent.gamehelper.video.uicontroller.UISmallVdoLayout;
import com.tencent.gamehelper.video.vicontroller.VideoController;

/**
 * Inline player controls of a moment video card: the short-video bar, whose fullscreen button is
 * handed to the card (it opens the fullscreen player itself) instead of to the player view.
 */
public class UIMomentSmallVideoLayout extends UISmallVdoLayout {

    public UIMomentSmallVideoLayout(Context context, ConfigVideo config, VideoController controller) {
        super(context, config, controller);
    }

    public void setFullScreenCallback(final Callback callback) {
        setListener(new LayoutCallback() {
            @Override
            public void onFullScreen() {
                if (callback != null) {
                    callback.callback();
                }
            }
        });
    }
}
