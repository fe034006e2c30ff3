/*
 * Shows toasts for two connection events only: a Wi-Fi disable shows the disable toast, and Wi-Fi
 * off is passed on to the adapter. All other connection callbacks do nothing.
 */
package pelmelix.wifi.impl;

import com.raltara.ui.view.hint.WifiToastAdapter;

/**
 * 对各种toast的处理
 */

public class ToastPresenter implements WifiController.ConnectionListener, Presenter {
    private WifiToastAdapter adapter;
    public ToastPresenter(WifiToastAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onReset() {

    }

    @Override
    public void onConnect(WifiInfo tmpWifi) {

    }

    @Override
    public void onConnectResult(int result, WifiInfo info) {

    }

    @Override
    public void onConnected(WifiInfo wifi) {

    }

    @Override
    public void onWifiDisabled() {
        adapter.showWifiDisableToast();
    }

    @Override
    public void onWifiOff() {
        adapter.onWifiOff();
    }

    @Override
    public void onConnectError(int errorCode) {

    }

    @Override
    public void onDisconnect() {

    }

}
