/*
 * Shows a small popup over an activity with an open and a total count, lets the user drag it up
 * and down, and blinks it for a few seconds on request. A click launches OpenBlackChatFragment for
 * the role and group of OpenBlackManager's current state. The counts come from setCounts and are
 * read again by each blink frame. Its context and the Handler that runs the blink frames both come
 * from PushManager.
 */
package com.tencent.gamehelper.ui.window;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.ui.chat.OpenBlackChatFragment;
import com.tencent.gamehelper.utils.DisplayUtils;

import java.util.Calendar;

public class OpenBlackPopup {
    private BaseActivity activity;
    private PopupWindow popupWindow;
    private View popupView;
    private View anchorView;
    private int offsetX;
    private int offsetY;
    private int totalCount;
    private int openCount;
    private Handler handler = PushManager.getInstance().getHandler();
    private boolean lightFlag = false;
    private boolean running = false;
    private int maxBlinks = 8;
    private int blinkCount = 0;
    private int blinkIntervalMs = 300;

    public OpenBlackPopup(BaseActivity activity) {
        Context context = PushManager.getInstance().getContext();
        // Without a PushManager context, popupWindow and popupView stay null: show and startBlink
        // then do nothing, while dismiss needs the popup to exist.
        if (context != null) {
            popupView = LayoutInflater.from(context).inflate(R.layout.float_view_open_black, null);
            offsetX = 0;
            // With the RIGHT|TOP gravity used by show, the popup starts at the right edge, 100 dp
            // below the top.
            offsetY = DisplayUtils.dipToPx(context, 100);
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupView.setOnTouchListener(dragTouchListener);
            popupView.setOnClickListener(clickListener);
        }
        this.activity = activity;
    }

    public OpenBlackPopup setCounts(int openCount, int totalCount) {
        this.openCount = openCount;
        this.totalCount = totalCount;
        return this;
    }

    public void show(View anchorView) {
        // Showing needs the activity's window to have focus. If the popup is already showing,
        // PopupWindow ignores showAtLocation and only the text is refreshed.
        if (popupWindow == null || !activity.hasWindowFocus()) {
            return;
        }
        this.anchorView = anchorView;
        TextView textView = (TextView) popupView.findViewById(R.id.openblack_window_text);
        Resources resources = PushManager.getInstance().getContext().getResources();
        String format = resources.getString(R.string.openblack_window_text, openCount, totalCount);
        textView.setText(Html.fromHtml(format));
        popupWindow.showAtLocation(anchorView, Gravity.RIGHT | Gravity.TOP, offsetX, offsetY);
    }

    public void startBlink() {
        if (!running) {
            running = true;
            lightFlag = false;
            blinkCount = 0;
            if (popupWindow != null && popupView != null) {
                // The first frame runs one interval (300 ms) after the call; the running flag
                // keeps a second call from starting a parallel chain.
                handler.postDelayed(blinkRunnable, blinkIntervalMs);
            }
        }
    }

    public void dismiss() {
        popupWindow.dismiss();
        running = false;
        handler.removeCallbacks(blinkRunnable);
    }

    private Runnable blinkRunnable = new Runnable() {
        @Override
        public void run() {
            // Frames alternate between the light look (flag false) and the normal look (flag
            // true), starting with light. Eight frames at 300, 600 … 2400 ms end on the normal
            // look, and the call at 2700 ms stops the chain.
            if (blinkCount < maxBlinks) {
                blinkCount++;
                updateView(lightFlag);
                lightFlag = !lightFlag;
            } else {
                running = false;
                handler.removeCallbacks(blinkRunnable);
            }
            // Removing before re-posting leaves at most one pending copy of this runnable on the
            // handler.
            handler.removeCallbacks(blinkRunnable);
            if (running && popupWindow != null && popupView != null) {
                handler.postDelayed(blinkRunnable, blinkIntervalMs);
            }
        }
    };

    private void updateView(boolean lightFlag) {
        Context context = PushManager.getInstance().getContext();
        if (context == null || popupWindow == null || popupView == null) {
            return;
        }
        TextView textView = (TextView) popupView.findViewById(R.id.openblack_window_text);
        String format = "";
        // A true flag sets the normal background and text and false sets the light ones; both
        // texts take the same two counts.
        if (lightFlag) {
            popupView.setBackgroundResource(R.drawable.openblack_float_window);
            format = context.getResources().getString(R.string.openblack_window_text, openCount, totalCount);
        } else {
            popupView.setBackgroundResource(R.drawable.openblack_float_window_light);
            format = context.getResources().getString(R.string.openblack_window_light_text, openCount, totalCount);
        }
        textView.setText(Html.fromHtml(format));
    }

    private View.OnTouchListener dragTouchListener = new View.OnTouchListener() {
        private float touchOffsetX;
        private float touchOffsetY;
        private long downTime;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                downTime = Calendar.getInstance().getTimeInMillis();
                // Keeping the popup offset minus the finger position lets the popup follow the
                // finger from the same grab point. For example, offsetY 300 and rawY 500 give
                // -200, and a move to rawY 560 puts offsetY at 360.
                touchOffsetX = offsetX - event.getRawX();
                touchOffsetY = offsetY - event.getRawY();
            } else if (action == MotionEvent.ACTION_MOVE) {
                offsetX = (int)(event.getRawX() + touchOffsetX);
                offsetY = (int)(event.getRawY() + touchOffsetY);
                // Only the vertical position follows the finger: update gets x 0 and offsetY, with
                // -1 keeping the current size. offsetX changes, but only the next show uses it.
                popupWindow.update(0, offsetY, -1, -1, true);
            } else if (action == MotionEvent.ACTION_UP) {
                // A release within 200 ms of the press returns false, so the view's own touch
                // handling fires the click. A longer press returns true, which skips that handling
                // and therefore the click.
                if (Calendar.getInstance().getTimeInMillis() - downTime < 200) {
                    return false; // 按下时间较短，交给clickListener处理
                }
                return true;
            }
            return false;
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            OpenBlackManager.WindowState state = OpenBlackManager.getInstance().getState();
            // A click opens nothing before show has set anchorView, when there is no state, or
            // when the state is in mode 3.
            if (anchorView == null || state == null || state.mode == 3) {
                return;
            }
            OpenBlackChatFragment.launch(activity, state.roleId, state.groupId, null, null, 0, 0L);
        }
    };
}
