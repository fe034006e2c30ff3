/*
 * Keeps the grouped list of available networks in step with connection and Wi-Fi state.
 * WifiListModel rebuilds the full list, and whenever a network becomes the connecting or connected
 * one the adapter gets a copy with that network removed, so it is not listed twice. Item clicks go
 * through WifiActionHandler, whose result comes back to onActionResult and starts a connection
 * through the controller.
 */
package pelmelix.wifi.impl;

import com.raltara.ui.view.listview.WifiPinnedHeaderAdapter;

import java.util.List;
import java.util.Set;

/**
 * 负责处理可用列表listview
 */

public class PinnedHeaderPresenter implements WifiController.ConnectionListener,
        WifiController.WifiStateListener, Presenter, WifiActionHandler.ActionCallback {

    private WifiPinnedHeaderAdapter adapter;
    /**
     * The network last connecting or connected; onStatusChanged removes it again after each list
     * rebuild.
     */
    private WifiInfo currentWifi;

    private WifiListModel model;

    public PinnedHeaderPresenter(WifiPinnedHeaderAdapter adapter) {
        this.adapter = adapter;
        model = new WifiListModel();
    }

    /**
     * Header rows are ignored, and any other item is cast to WifiInfo, so every non-header item
     * must be one.
     */
    public void onItemClick(WifiListItem item) {
        if (!(item instanceof HeaderItem)) {
            WifiActionHandler handler = new WifiActionHandler((WifiInfo) item);
            handler.setCallback(this).onWifiClicked();
        }
    }

    public List<WifiListItem> getItems() {
        return model.getItems();
    }

    public Set<Integer> getHeaderIndexes() {
        return model.getHeaderIndexes();
    }

    /**
     * Pushes the full rebuilt list, including the current network, rather than the shown copy.
     */
    public void restore() {
        model.reset();
        adapter.updateData(model.getItems(), model.getHeaderIndexes());
    }

    @Override
    public void onConnect(WifiInfo wifi) {

        // Unlike onConnected, wifi is not null-checked here. removeBySsid starts from the full
        // list each time, so only one network is hidden at a time.
        model.removeBySsid(wifi.SSID);
        adapter.updateData(model.getShownItems(), model.getShownHeaderIndexes());

        currentWifi = wifi;
    }

    @Override
    public void onWifiDisabled() {

        adapter.hideView();
        currentWifi = null;
    }

    @Override
    public void onWifiOff() {
    }

    @Override
    public void onConnectError(int errorCode) {
    }

    @Override
    public void onDisconnect() {
    }

    @Override
    public void onReset() {
        restore();
        currentWifi = null;
    }

    @Override
    public void onConnectResult(int state, WifiInfo wifi) {
        if (wifi != null && wifi.SSID != null) {
            model.removeBySsid(wifi.SSID);
            adapter.updateData(model.getShownItems(), model.getShownHeaderIndexes());
            currentWifi = wifi;
        }
    }

    @Override
    public void onConnected(WifiInfo wifi) {
        if (wifi != null) {
            currentWifi = wifi;
            model.removeBySsid(wifi.SSID);
            adapter.updateData(model.getShownItems(), model.getShownHeaderIndexes());
        }
    }

    @Override
    public void onWifiEnabled() {
        adapter.showView();
    }

    @Override
    public void onStateCheck() {
    }

    @Override
    public void onStatusChanged(int newState) {
        // -3 hides the list; -2 shows it without rebuilding; any other status rebuilds from
        // WifiDataHelper and then hides the current network again.
        if (newState == -3) {
            adapter.hideView();
        } else {
            adapter.showView();
            if (newState != -2) {
                restore();
                if (currentWifi != null) {
                    model.removeBySsid(currentWifi.SSID);
                    adapter.updateData(model.getShownItems(), model.getShownHeaderIndexes());
                }
            }
        }
    }

    @Override
    public void onActionResult(WifiInfo tmpWifi, int type, Object[] params) {
        // Type 1 carries the typed password in params[0], type 2 connects with a null password,
        // and type 0 (cancel) starts nothing.
        if (type != 0) {
            String pwd = type == 1 ? (String) params[0] : null;
            currentWifi = tmpWifi;
            WifiController.getInstance().connect(currentWifi, pwd);
        }
    }
}
