/*
 * Forwards Wi-Fi enabled and disabled events straight to the switch adapter; state checks and
 * status changes are ignored.
 */
package pelmelix.wifi.impl;

import com.raltara.ui.view.hint.WifiSwitchAdapter;

/**
 * 转发wifi开关状态
 */

public class SwitchPresenter implements WifiController.WifiStateListener, Presenter {
    private WifiSwitchAdapter adapter;
    public SwitchPresenter(WifiSwitchAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onWifiEnabled() {
        adapter.onWifiEnabled();
        WifiLog.logDebug("TEST", "switch wifi enabled");
    }

    @Override
    public void onWifiDisabled() {
        adapter.onWifiDisabled();
    }

    @Override
    public void onStateCheck() {

    }

    @Override
    public void onStatusChanged(int newState) {

    }
}
