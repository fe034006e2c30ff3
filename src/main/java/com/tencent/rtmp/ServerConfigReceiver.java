/*
 * Calls the LivePusher's checkHardwareAccel when a broadcast carries the server-config action,
 * compared ignoring case; any other action does nothing.
 */
package com.tencent.rtmp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ServerConfigReceiver extends BroadcastReceiver {
    final LivePusher owner;

    ServerConfigReceiver(LivePusher livePusher) {
        this.owner = livePusher;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equalsIgnoreCase("com.tencent.rtmp.net.serverconfig.get")) {
            this.owner.checkHardwareAccel();
        }
    }
}
