package com.tencent.gamehelper.ui.chat.liveroom;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.gamehelper.model.MsgInfo;

/**
 * The room's messages floating over the recorded screen, newest at the bottom, a few at a time.
 * Text messages (type 0), gift messages (whose data names a giftId) and the rest (system and
 * rich messages) can each be switched off.
 */
public class DanmakuFloatingView {
    private static final int MAX_LINES = 5;
    private final Context context;
    private final WindowManager windowManager;
    private final View root;
    private final LinearLayout lines;
    private boolean showText = true;
    private boolean showGift = true;
    private boolean showRich = true;
    private boolean shown;

    public DanmakuFloatingView(Context context, int layoutRes) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        root = LayoutInflater.from(context).inflate(layoutRes, null);
        lines = new LinearLayout(context);
        lines.setOrientation(LinearLayout.VERTICAL);
        if (root instanceof ViewGroup) {
            ((ViewGroup) root).addView(lines);
        }
    }

    public void setShowTextMessages(boolean show) {
        showText = show;
    }

    public void setShowGiftMessages(boolean show) {
        showGift = show;
    }

    public void setShowRichMessages(boolean show) {
        showRich = show;
    }

    public void enqueueMessage(MsgInfo msg) {
        if (msg == null) {
            return;
        }
        boolean isText = msg.f_type == 0;
        boolean isGift = msg.f_data != null && msg.f_data.contains("\"giftId\"");
        isText = isText && !isGift;
        if ((isText && !showText) || (isGift && !showGift) || (!isText && !isGift && !showRich)) {
            return;
        }
        TextView line = new TextView(context);
        line.setText((msg.f_fromRoleName == null ? "" : msg.f_fromRoleName + "：") + msg.f_content);
        lines.addView(line);
        while (lines.getChildCount() > MAX_LINES) {
            lines.removeViewAt(0);
        }
    }

    public void show() {
        if (shown) {
            return;
        }
        int type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
        windowManager.addView(root, lp);
        shown = true;
    }

    public void hide() {
        if (shown) {
            windowManager.removeView(root);
            shown = false;
        }
    }

    public boolean isShown() {
        return shown;
    }

    public void release() {
        hide();
        lines.removeAllViews();
    }
}
