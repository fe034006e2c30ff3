package com.tencent.gamehelper.ui.chat.liveroom;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.gamehelper.model.MsgInfo;

import java.util.LinkedList;

/**
 * The screen-record live's floating button, kept over other apps in a system window: a tap on it
 * opens its popup (the record controls); the chat messages of the room show in a line beside it.
 */
public class FloatingView {
    private static final int MAX_MESSAGES = 20;
    private final Context context;
    private final OverlayWindow window;
    private final LinearLayout root;
    private final TextView messageView;
    private View popupContentView;
    private View.OnClickListener popupClickListener;
    private final LinkedList<MsgInfo> messages = new LinkedList<>();

    public FloatingView(Context context, int layoutRes) {
        this.context = context;
        root = new LinearLayout(context);
        window = new OverlayWindow(context, root);
        root.setOrientation(LinearLayout.VERTICAL);
        View button = LayoutInflater.from(context).inflate(layoutRes, root, false);
        root.addView(button);
        messageView = new TextView(context);
        root.addView(messageView);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupContentView != null) {
                    popupContentView.setVisibility(popupContentView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            }
        });
    }

    /** Inflates the popup under the button, hidden until the button is tapped. */
    public void addPopup(int layoutRes) {
        popupContentView = LayoutInflater.from(context).inflate(layoutRes, root, false);
        popupContentView.setVisibility(View.GONE);
        root.addView(popupContentView);
        applyPopupClickListener();
    }

    public View getPopupContentView() {
        return popupContentView;
    }

    /** The listener of every clickable child of the popup. */
    public void setPopupClickListener(View.OnClickListener listener) {
        popupClickListener = listener;
        applyPopupClickListener();
    }

    private void applyPopupClickListener() {
        if (popupContentView instanceof android.view.ViewGroup && popupClickListener != null) {
            android.view.ViewGroup group = (android.view.ViewGroup) popupContentView;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getId() != View.NO_ID) {
                    child.setOnClickListener(popupClickListener);
                }
            }
        }
    }

    public void enqueueMessage(MsgInfo msg) {
        if (msg == null) {
            return;
        }
        messages.add(msg);
        while (messages.size() > MAX_MESSAGES) {
            messages.removeFirst();
        }
        messageView.setText((msg.f_fromRoleName == null ? "" : msg.f_fromRoleName + "：") + msg.f_content);
    }

    public void resetMessageView() {
        messages.clear();
        messageView.setText("");
    }

    public void show() {
        window.show(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, Gravity.LEFT | Gravity.TOP);
    }

    public void hide() {
        window.hide();
    }

    public boolean isShown() {
        return window.isShown();
    }
}
