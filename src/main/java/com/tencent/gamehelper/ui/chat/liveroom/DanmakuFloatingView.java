package com.tencent.gamehelper.ui.chat.liveroom;

import android.content.Context;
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
    private final OverlayWindow window;
    private final View root;
    private final LinearLayout lines;
    private boolean showText = true;
    private boolean showGift = true;
    private boolean showRich = true;

    public DanmakuFloatingView(Context context, int layoutRes) {
        this.context = context;
        root = LayoutInflater.from(context).inflate(layoutRes, null);
        window = new OverlayWindow(context, root);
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
        window.show(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                Gravity.LEFT | Gravity.BOTTOM);
    }

    public void hide() {
        window.hide();
    }

    public boolean isShown() {
        return window.isShown();
    }

    public void release() {
        hide();
        lines.removeAllViews();
    }
}
