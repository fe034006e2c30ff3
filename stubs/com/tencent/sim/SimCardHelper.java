/*
 * Stand-in for the dual-SIM helper library (com.tencent.sim, not served): the two lookups the
 * traffic reader calls, answered from the platform's SubscriptionManager and TelephonyManager.
 */
package com.tencent.sim;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

public class SimCardHelper {

    /**
     * Subscription id of the SIM in the slot (0 or 1), or -1 when the slot is empty or unreadable.
     */
    public static int getSubId(int slot, Context context) {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            return -1;
        }
        try {
            SubscriptionManager manager = SubscriptionManager.from(context);
            SubscriptionInfo info = manager.getActiveSubscriptionInfoForSimSlotIndex(slot);
            return info == null ? -1 : info.getSubscriptionId();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * Subscriber id (IMSI) of the subscription, or null when there is none or it may not be read.
     */
    public static String getSubscriberId(int subId, Context context) {
        if (context == null || subId < 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return null;
        }
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return manager == null ? null : manager.createForSubscriptionId(subId).getSubscriberId();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
