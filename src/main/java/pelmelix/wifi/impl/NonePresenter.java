/*
 * Decides whether the empty-state view is shown and which message it carries. No permission
 * outranks Wi-Fi being off, which outranks an empty network list. Each listener callback rechecks
 * permission and radio state through helper singletons, then either hides the view or makes it
 * visible and picks one message. refresh throttles manual refresh requests to the controller.
 */
package pelmelix.wifi.impl;

import android.util.Log;

import com.raltara.ui.view.hint.WifiNoneAdapter;

/**
 * 对于各种无wifi：包括授权，没wifi，无数据等。。
 */

public class NonePresenter implements WifiController.WifiStateListener, Presenter {

    /**
     * Time in milliseconds of the last refresh attempt, whether or not it was throttled; starting
     * at 0 lets the first call through.
     */
    private long lastRefreshTime = 0;
    private WifiNoneAdapter adapter;

    public NonePresenter(WifiNoneAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onWifiEnabled() {
        Log.i("TEST", "permission in enabled");
        if(PermissionHelper.hasPermission()) {
            Log.i("TEST", "permission 有权限");
            adapter.setViewGone();
        } else {
            Log.i("TEST", "permission 无权限");
            adapter.setViewVisible();
            adapter.onNoPermission();
        }
    }

    @Override
    public void onWifiDisabled() {
        WifiLog.logDebug("TEST", "none wifi disabled");
        if(PermissionHelper.hasPermission()) {
            adapter.setViewVisible();
            adapter.onNoWifi();
        } else {
            adapter.setViewVisible();
            adapter.onNoPermission();
        }
    }

    @Override
    public void onStateCheck() {
        if(!PermissionHelper.hasPermission()) {
            adapter.setViewVisible();
            adapter.onNoPermission();
        } else if(WifiManagerHelper.getInstance().isWifiEnabled()){
            adapter.setViewGone();
        } else {
            adapter.setViewVisible();
            adapter.onNoWifi();
        }
    }

    @Override
    public void onStatusChanged(int newState) {
        // -3 forces the permission message regardless of the other checks, and every time the
        // no-data message is shown it is also reported to ActionReporter.
        if(newState == -3) {
            adapter.setViewVisible();
            adapter.onNoPermission();
        } else if (!WifiManagerHelper.getInstance().isWifiEnabled()) {
            adapter.setViewVisible();
            adapter.onNoWifi();
        } else if(WifiDataHelper.getWifiCount() == 0) {
            adapter.setViewVisible();
            adapter.onNoData();
            ActionReporter.saveActionData(ActionCode.NO_DATA_SHOW);
        } else {
            adapter.setViewGone();
        }
    }

    /**
     * A call within 5000 ms of the previous attempt shows a toast instead of refreshing. Because
     * the timestamp moves on rejected calls too, steady taps every 3 s keep being rejected: taps
     * at 10000, 16000, 19000 and 22000 ms refresh, refresh, reject, reject.
     */
    public void refresh() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastRefreshTime < 5000) {
            adapter.showToast("刷新频繁，请稍后再试");
        } else {
            WifiController.getInstance().refresh();
        }
        lastRefreshTime = currentTime;
    }
}
