/*
 * Starts the speed-test entry. When getState reports 2, it goes straight to WifiStateUtil's
 * download handling with type 1 and the application context. Otherwise it opens dialog 1 first and
 * runs the same handling only when the dialog confirms with exactly one Context parameter.
 */
package pelmelix.wifi.impl;

import android.content.Context;

import com.raltara.ui.view.dialog.DialogFactory;
import com.raltara.ui.view.dialog.IDialog;

import pelmelix.commonWifi.PELMELIXContext;

public class SpeedTestTask {

    public void start() {
        if (WifiStateUtil.getState() == 2) {
            WifiStateUtil helper = new WifiStateUtil(PELMELIXContext.getApplicaionContext());
            helper.handleDownloadAction(1);
        } else {
            DialogFactory.startDialog(1, new StartDialogCallback(), null);
        }
    }

    private class StartDialogCallback implements IDialog {

        @Override
        public void onPositive(Object[] params) {
            if (params != null && params.length == 1) {
                WifiStateUtil helper = new WifiStateUtil((Context) params[0]);
                helper.handleDownloadAction(1);
            }
        }

        @Override
        public void onNagtive(Object[] params) {
        }
    }
}
