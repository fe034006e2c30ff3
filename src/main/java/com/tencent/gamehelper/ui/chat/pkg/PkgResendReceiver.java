/*
 * Turns each received broadcast into an onResend(intent) call for subclasses to handle.
 */
package com.tencent.gamehelper.ui.chat.pkg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PkgResendReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        onResend(intent);
    }

    public abstract void onResend(Intent intent);
}
