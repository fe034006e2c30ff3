/*
 * A dialog that keeps window placement, size, dim and focus/touch flags in fields and writes them
 * to the window once, in onCreate. The setters only change fields, so they take effect only if
 * called before the dialog is first created, which show does. setTitle writes straight into a
 * TextView with android.R.id.title inside the content.
 */
package com.tencent.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

public class CommonDialog extends Dialog {
    // 背景黑色的透明度
    private float dimAmount = 0.5F;

    private int gravity = Gravity.CENTER;

    /**
     * Offsets go into the window params unchanged; the platform reads them relative to the gravity
     * edge.
     */
    private int offsetX, offsetY;

    /**
     * true clears FLAG_NOT_TOUCH_MODAL, so touches outside the dialog are not passed to windows
     * behind it.
     */
    private boolean touchModal = true;

    /**
     * true clears FLAG_NOT_FOCUSABLE, so the window can take key input.
     */
    private boolean focusable = true;

    private boolean watchOutsideTouch = false;

    private int width = WindowManager.LayoutParams.WRAP_CONTENT;
    private int height = WindowManager.LayoutParams.WRAP_CONTENT;

    public CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * The content view must already be set and must hold a TextView with android.R.id.title.
     */
    @Override
    public void setTitle(CharSequence title) {
        TextView titleTextView = (TextView) findViewById(android.R.id.title);
        titleTextView.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        TextView titleTextView = (TextView) findViewById(android.R.id.title);
        titleTextView.setText(titleId);
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTouchModal(boolean enable) {
        this.touchModal = enable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyLayoutParams();
    }


    /**
     * Overwrites gravity, offsets, size and dim on every call, so values set on the window
     * directly before onCreate are replaced.
     */
    private void applyLayoutParams() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = gravity;
        params.x = offsetX;
        params.y = offsetY;
        params.width = width;
        params.height = height;
        params.dimAmount = dimAmount;
        params.flags = applyFlag(params.flags, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, !focusable);
        params.flags = applyFlag(params.flags, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, !touchModal);
        // FLAG_WATCH_OUTSIDE_TOUCH delivers outside touches to the window; watchOutsideTouch is
        // always false here.
        params.flags = applyFlag(params.flags, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, watchOutsideTouch);
        getWindow().setAttributes(params);
    }

    /**
     * Sets the bit when needChange is true and clears it otherwise. For example, flags 0x0 with
     * flag 0x8 and true gives 0x8, and 0xC with 0x8 and false gives 0x4.
     */
    private int applyFlag(int flags, int flagToModify, boolean needChange) {
        return (needChange) ? flags | flagToModify : flags & ~flagToModify;
    }
}
