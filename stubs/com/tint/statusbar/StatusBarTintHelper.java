// Stand-in for the status bar tint helper (com.tint.statusbar, not served by any registry): sets
// the window's status bar colour from a colour resource when tinting is enabled.
package com.tint.statusbar;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

public class StatusBarTintHelper {
    private final Activity activity;
    private boolean tintEnabled;

    public StatusBarTintHelper(Activity activity) {
        this.activity = activity;
    }

    public void setTintEnabled(boolean enabled) {
        tintEnabled = enabled;
    }

    public void setTintResource(int colorResId) {
        if (!tintEnabled || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorResId));
    }
}
