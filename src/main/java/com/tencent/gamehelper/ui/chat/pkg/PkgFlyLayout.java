package com.tencent.gamehelper.ui.chat.pkg;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * The background of the open-packet dialog, over which the coins fall: a tap on it (outside the
 * packet's content) closes the dialog.
 */
public class PkgFlyLayout extends RelativeLayout {
    private Dialog dialog;

    public PkgFlyLayout(Context context) {
        super(context);
    }

    public PkgFlyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            return true;
        }
        return event.getAction() == MotionEvent.ACTION_DOWN || super.onTouchEvent(event);
    }
}
