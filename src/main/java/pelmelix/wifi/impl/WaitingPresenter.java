/*
 * Controls the waiting view shown while the network list is loading. It is visible from
 * construction and shown again when Wi-Fi is enabled, or available, with an empty list. It is
 * hidden on any status change or when Wi-Fi is disabled.
 */
package pelmelix.wifi.impl;

import com.raltara.ui.view.hint.WifiWaitingAdapter;

/**
 * 处理刷新的waiting界面
 */

public class WaitingPresenter implements WifiController.WifiStateListener, Presenter {
    private WifiWaitingAdapter adapter;

    public WaitingPresenter(WifiWaitingAdapter adapter) {
        this.adapter = adapter;
        this.adapter.setViewVisible();
    }

    @Override
    public void onStateCheck() {
        if(WifiManagerHelper.getInstance().isWifiAvailable() &&
                WifiDataHelper.getWifiCount() == 0) {
            adapter.setViewVisible();
        }
    }

    @Override
    public void onStatusChanged(int newState) {
        adapter.setViewGone();
    }

    @Override
    public void onWifiDisabled() {
        adapter.setViewGone();
    }

    @Override
    public void onWifiEnabled() {
        if(WifiDataHelper.getWifiCount() == 0) {
            adapter.setViewVisible();
        }
    }
}
