/*
 * Puts a View into its own WindowManager overlay window, placed by pixel offsets from the screen's
 * top-left corner. attachView takes the content from a FloatView and links it back to this window.
 * show adds the window, updateLayout moves it, showAgain re-adds it with its last layout, and
 * dismiss removes it and tells the DismissListener whether the user caused it. A static reference
 * shared by all instances, the window holding the BattleInfoFloatView, lets any other window show
 * or hide that one.
 */
package com.tencent.gamehelper.ui.window;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.tencent.common.log.TLog;
import com.tencent.gamehelper.utils.LogUtil;

public class FloatWindow {

    public static interface DismissListener {
        void onDismiss(FloatView floatView, boolean byUser);
    }

    private Context context = null;
    private FloatView floatView = null;
    private View view = null;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams layoutParams = null;
    public boolean attached = false;
    private boolean closeOnHome = false;
    private DismissListener dismissListener = null;
    private static FloatWindow mainWindow = null;

    public FloatWindow(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // The overlay type depends on the API level: N and later use TYPE_SYSTEM_ALERT, levels 19
        // to 23 use TYPE_TOAST, and older ones use TYPE_PHONE; for example, API 21 gets
        // TYPE_TOAST.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // With LEFT|TOP gravity, the x and y passed to show and updateLayout are pixel offsets
        // from the screen's top-left corner.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        attached = false;
    }

    public void setFlags(int flags) {
        layoutParams.flags = flags;
    }

    public void setView(View view) {
        this.view = view;
    }

    public void attachView(FloatView floatView) {
        // The window holding the battle info panel is the main window that the small skill icon
        // opens and closes.
        if (floatView instanceof BattleInfoFloatView) {
            // The static reference is not cleared on dismiss, so showMainWindow can bring this
            // window back later through showAgain.
            mainWindow = this;
        }
        this.floatView = floatView;
        this.view = floatView.getView();
        floatView.setWindow(this);
    }

    public void setCloseOnHome(boolean bClose) {
        closeOnHome = bClose;
    }

    public void setSystemUiVisibility(int flag) {
        layoutParams.systemUiVisibility = flag;
    }

    public void show(int width, int height, int x, int y) {
        // The attached flag keeps each addView paired with one removeView; WindowManager throws if
        // the same view is added twice.
        if (view != null && !attached) {
            attached = true;
            layoutParams.width = width;
            layoutParams.height = height;
            layoutParams.x = x;
            layoutParams.y = y;
            windowManager.addView(view, layoutParams);
            LogUtil.d("FloatWindow", "Window(" + windowManager.toString() + ") add view(" + view.toString() + ")");
            // The home-key receiver is registered on each successful add and unregistered in
            // dismiss, so it only listens while the window is on screen.
            if (closeOnHome) {
                IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                context.registerReceiver(homeKeyReceiver, homeFilter);
            }
        }
    }

    public void showAgain() {
        // Reuses the layoutParams from the last show or updateLayout; if called before any show,
        // width and height are still the LayoutParams defaults of MATCH_PARENT.
        if (view != null && !attached) {
            attached = true;
            windowManager.addView(view, layoutParams);
            LogUtil.d("FloatWindow", "Window(" + windowManager.toString() + ") re add view(" + view.toString() + ")");
            if (closeOnHome) {
                IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                context.registerReceiver(homeKeyReceiver, homeFilter);
            }
        }
    }

    public void updateLayout(int width, int height, int x, int y) {
        // While detached, the call is ignored and the new values are not stored, so a later
        // showAgain uses the old size and position.
        if (attached) {
            layoutParams.width = width;
            layoutParams.height = height;
            layoutParams.x = x;
            layoutParams.y = y;
            windowManager.updateViewLayout(view, layoutParams);
        }
    }

    public void dismiss(boolean byUser) {
        if (attached) {
            attached = false;
            windowManager.removeView(view);
            LogUtil.d("FloatWindow", "Window(" + windowManager.toString() + ") remove view(" + view.toString() + ")");
            if (closeOnHome) {
                // unregisterReceiver throws when the receiver is not registered, for example if
                // setCloseOnHome(true) came after show; the catch only logs that.
                try {
                    context.unregisterReceiver(homeKeyReceiver);
                } catch (Exception e) {
                    TLog.e("FloatWindow", "", e);
                }
            }
            // byUser is true when the back key in FloatView triggers the removal, and false for
            // the home key and for showMainWindow.
            if (dismissListener != null) {
                dismissListener.onDismiss(floatView, byUser);
            }
        }
    }

    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                // ACTION_CLOSE_SYSTEM_DIALOGS is also sent for other reasons; only the "homekey"
                // reason extra dismisses the window.
                if (reason != null && reason.equals("homekey")) {
                    // The home key is pressed
                    Log.i("FloatWindow", "Press Home SearchKey, hide float window.");
                    dismiss(false);
                }
            }
        }
    };

    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    public void showAt(int width, int height, int x, int y) {
        show(width, height, x, y);
    }

    public void moveTo(int width, int height, int x, int y) {
        updateLayout(width, height, x, y);
    }

    public void hide(boolean byUser) {
        dismiss(byUser);
    }

    /** Shows or hides the battle info panel's window, if one was made. */
    public void showMainWindow(boolean show) {
        // Does nothing when no BattleInfoFloatView window exists, or when called on that window
        // itself.
        if (mainWindow == null || mainWindow == this) {
            return;
        }
        if (show) {
            mainWindow.showAgain();
        } else {
            mainWindow.dismiss(false);
        }
    }
}
