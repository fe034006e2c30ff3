package com.tencent.game.pluginmanager.popup;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.common.log.TLog;

/**
 * The notice shown while the permission set-up works through the settings screens, asking the
 * user not to touch them. One popup at a time; showDefault on a new activity moves it there.
 */
public class TipsPopupWindow {
    private static final String TAG = "TipsPopupWindow";
    static final String DEFAULT_TIP = "正在自动设置权限，请勿操作手机";
    private static TipsPopupWindow instance;

    private final Activity activity;
    private PopupWindow popup;

    private TipsPopupWindow(Activity activity) {
        this.activity = activity;
    }

    public static synchronized TipsPopupWindow getInstance(Activity activity) {
        if (instance == null || (activity != null && instance.activity != activity)) {
            if (instance != null)
                instance.dismiss();
            instance = new TipsPopupWindow(activity);
        }
        return instance;
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    public void showDefault() {
        show(DEFAULT_TIP);
    }

    void show(String tip) {
        if (activity == null || activity.isFinishing() || isShowing())
            return;
        TextView text = new TextView(activity);
        text.setText(tip);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(0xCC000000);
        text.setGravity(Gravity.CENTER);
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        popup = new PopupWindow(text, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setTouchable(false);
        try {
            View anchor = activity.getWindow().getDecorView();
            popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        } catch (Exception e) {
            TLog.e(TAG, "show tips failed", e);
            popup = null;
        }
    }

    public void dismiss() {
        if (popup != null) {
            try {
                popup.dismiss();
            } catch (Exception e) {
                TLog.e(TAG, "dismiss tips failed", e);
            }
            popup = null;
        }
    }
}
