/*
 * Turns a click on one network into a result for an ActionCallback. Networks in the second
 * category get a password dialog, quality 1 networks get an install dialog, and all others report
 * type 2 at once. Dialog buttons report type 1 with the password, or type 0. setCallback must be
 * called before onWifiClicked, because the direct path calls the callback at once and dialog
 * buttons call it later.
 */
package pelmelix.wifi.impl;

import android.content.Context;

import com.raltara.ui.view.dialog.DialogFactory;
import com.raltara.ui.view.dialog.IDialog;

/**
 * 对wifi点击事件的处理
 */

public class WifiActionHandler {
    private WifiInfo wifi;

    private ActionCallback callback;
    public interface ActionCallback {
        /**
         * @param type 0 取消，1 params[0] 为输入的密码，2 无需弹窗
         */
        void onActionResult(WifiInfo tmpWifi, int type, Object[] params);
    }

    public WifiActionHandler(WifiInfo info) {
        wifi = info;
    }

    public void onWifiClicked() {
        // The category check comes first, so a second-category network with quality 1 gets the
        // password dialog, not the install dialog.
        if (wifi.category.equals(Constants.CATEGORIES[1])) {
            ActionReporter.saveActionData(ActionCode.CONNECT_DIALOG_SHOW);
            DialogFactory.startDialog(0, new ConnectDialogCallback(),
                    wifi.SSID);
            return;
        }
        if (wifi.quality == 1) {
            ActionReporter.saveActionData(ActionCode.INSTALL_DIALOG_SHOW);
            DialogFactory.startDialog(2, new InstallDialogCallback(),
                    wifi.SSID);
            return;
        }
        callback.onActionResult(wifi, 2, null);
    }

    public WifiActionHandler setCallback(ActionCallback callback) {
        this.callback = callback;
        return this;
    }

    private class ConnectDialogCallback implements IDialog {

        @Override
        public void onPositive(Object[] params) {
            // Any other parameter shape does nothing, leaving the callback without a result for
            // this click.
            if (params != null && params.length == 1) {
                callback.onActionResult(wifi, 1, new Object[] {
                        params[0]
                });
            }
        }

        @Override
        public void onNagtive(Object[] params) {
            callback.onActionResult(wifi, 0, null);
        }
    }

    private class InstallDialogCallback implements IDialog {

        @Override
        public void onPositive(Object[] params) {
            // The click is reported as cancelled first; then download handling with type 2 starts
            // from the dialog's context.
            if (params != null && params.length == 1) {
                callback.onActionResult(wifi, 0, null);
                new WifiStateUtil((Context)params[0]).handleDownloadAction(2);
            }
        }

        @Override
        public void onNagtive(Object[] params) {
            callback.onActionResult(wifi, 0, null);
        }
    }
}
