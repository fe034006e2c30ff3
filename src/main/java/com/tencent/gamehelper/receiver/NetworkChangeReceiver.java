/*
 * Reacts to two broadcast actions: a connectivity change is forwarded to EventCenter as
 * ON_NETWORK_STATE_CHANGE with the active network info, which may be null when no network is
 * active, and the custom check-update action starts an update check.
 */
package com.tencent.gamehelper.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.utils.ViewUtils;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        // Any other action is ignored.
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                EventCenter.getInstance().postEvent(EventId.ON_NETWORK_STATE_CHANGE,networkInfo);
            }
        } else if (intent.getAction().equals("com.tencent.gamehelper.checkupdate")) {
            ViewUtils.checkForUpdate();
        }
    }
}
