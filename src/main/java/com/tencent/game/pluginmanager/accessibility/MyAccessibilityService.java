package com.tencent.game.pluginmanager.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import com.tencent.base.notification.NotificationCenter;
import com.tencent.common.log.TLog;
import com.tencent.game.pluginmanager.accessibility.v2.SettingManager;

/**
 * The app's accessibility service: it walks the system's settings screens for the permission
 * set-up guides (SettingManager), and tells the screens when it is bound or unbound (AccEvent).
 * While a game runs, set-up steps wait.
 */
public class MyAccessibilityService extends AccessibilityService {
    private static final String TAG = "MyAccessibilityService";
    private static volatile boolean inGame = false;

    public static void setGameState(boolean gameRunning) {
        inGame = gameRunning;
    }

    /**
     * Whether the user switched this service on in the accessibility settings.
     */
    public static boolean isAccessibilityEnabled(Context context) {
        if (context == null)
            return false;
        try {
            int enabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
            if (enabled != 1)
                return false;
            String services = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (TextUtils.isEmpty(services))
                return false;
            ComponentName me = new ComponentName(context, MyAccessibilityService.class);
            TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
            splitter.setString(services);
            while (splitter.hasNext()) {
                ComponentName c = ComponentName.unflattenFromString(splitter.next());
                if (me.equals(c))
                    return true;
            }
        } catch (Exception e) {
            TLog.e(TAG, "read accessibility settings failed", e);
        }
        return false;
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        TLog.i(TAG, "service connected");
        NotificationCenter.getInstance().post(new AccEvent(true, this));
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (inGame)
            return;
        SettingManager.getInstance().onAccessibilityEvent(this, event);
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        TLog.i(TAG, "service unbound");
        NotificationCenter.getInstance().post(new AccEvent(false, this));
        return super.onUnbind(intent);
    }
}
