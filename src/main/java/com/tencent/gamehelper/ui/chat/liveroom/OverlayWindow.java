package com.tencent.gamehelper.ui.chat.liveroom;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * A view of the screen-record live kept over other apps in a system window (the floating button,
 * the danmaku lines and the camera preview).
 */
class OverlayWindow {
    private final WindowManager windowManager;
    private final View view;
    private boolean shown;

    OverlayWindow(Context context, View view) {
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.view = view;
    }

    /** Adds the view once; a refused window throws from the window manager. */
    void show(int width, int height, int flags, int gravity) {
        if (shown) {
            return;
        }
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(width, height, type, flags, PixelFormat.TRANSLUCENT);
        lp.gravity = gravity;
        windowManager.addView(view, lp);
        shown = true;
    }

    void hide() {
        if (shown) {
            windowManager.removeView(view);
            shown = false;
        }
    }

    boolean isShown() {
        return shown;
    }
}
