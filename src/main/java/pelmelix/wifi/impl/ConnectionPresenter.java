/*
 * Drives the connection header view from connection events. It tracks a state code and the Wi-Fi
 * currently being connected, and each callback moves that state and tells the adapter to show the
 * connecting, success or failed view, or to hide itself. The failed view is only shown from states
 * that are connecting or connected, so an error arriving while idle leaves the view alone.
 * onWifiOff and onReset both return to idle (3) and clear the tracked Wi-Fi.
 */
package pelmelix.wifi.impl;

import com.raltara.ui.view.connectionview.WifiConnectionAdapter;

/**
 * 处理wifi连接情况，包括头部展示，连接中，连接结果
 */

public class ConnectionPresenter implements WifiController.ConnectionListener, Presenter {

    private WifiConnectionAdapter adapter;

    // 0连接中，1成功，2连接失败，3空闲，4开始连接
    private int state = 3;

    private WifiInfo currentWifi = null;

    public ConnectionPresenter(WifiConnectionAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    public void cancelConnection() {
        // 连接头部
        WifiController.getInstance().cancelConnection(currentWifi);
    }

    @Override
    public void onWifiDisabled() {
        // Idle (3) and already failed (2) are skipped, so a repeated disable does not redraw the
        // failure view; every other state turns into failed.
        if (state != 3 && state != 2) {
            state = 2;
            adapter.showFailedView(currentWifi);
        }
    }

    /**
     * Mirrors the last result code 0, 1 or 2 passed to onConnectResult; any other code maps to 0.
     */
    private int detailState = 0;

    @Override
    public void onConnectResult(int result, WifiInfo info) {
        // Adopting info when nothing is tracked lets the SSID comparison below run against a
        // non-null currentWifi.
        if (currentWifi == null) {
            currentWifi = info;
        }
        switch (result) {
        case 0:
            detailState = 0;
            break;
        case 1:
            detailState = 1;
            break;
        case 2:
            detailState = 2;
            break;
        default:
            detailState = 0;
            break;
        }
        if (info != null && info.SSID != null) {
            // The connecting view is redrawn only when entering state 0 or when the SSID changes;
            // later results for the same network only update the detail. E.g. from state 4, result
            // 1 shows connecting and detail 1, then result 2 for the same SSID only sets detail 2.
            if (state != 0 || !currentWifi.SSID.equals(info.SSID)) {
                adapter.showConnectingView(info);
            }
            adapter.updateDetailState(detailState);
        }
        // State and currentWifi are updated even when info or its SSID is null, so the view may
        // not match the stored network.
        state = 0;
        currentWifi = info;
    }

    @Override
    public void onConnect(WifiInfo wifi) {
        this.state = 4;
        this.currentWifi = wifi;
        adapter.showConnectingView(currentWifi);
    }

    @Override
    public void onConnected(WifiInfo wifi) {
        if (wifi != null) {
            state = 1;
            currentWifi = wifi;
            adapter.showSuccessView(currentWifi);
        }
    }

    @Override
    public void onWifiOff() {
        adapter.setViewGone();
        currentWifi = null;
        state = 3;
    }

    @Override
    public void onDisconnect() {

    }

    @Override
    public void onReset() {
        // 清除wifi状态
        adapter.setViewGone();
        currentWifi = null;
        state = 3;
    }

    public void onResume() {
    }

    @Override
    public void onConnectError(int error_code) {
        // Error -209 fails only a connection in state 0 or 1; any other code fails only a
        // connection still in state 4, and -206 also has WifiDataHelper record that SSID as
        // failed.
        if (error_code == -209) {
            if (state == 0 || state == 1) {
                state = 2;
                adapter.showFailedView(currentWifi);
            }
        } else {
            if (state == 4) {
                if (currentWifi != null
                        && error_code == -206) {
                    WifiDataHelper.markConnectFailed(currentWifi.SSID);
                }
                state = 2;
                adapter.showFailedView(currentWifi);
            }
        }
    }

    public int getState() {
        return this.state;
    }
}
