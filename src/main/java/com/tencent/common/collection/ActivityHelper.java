/*
 * Reports an Activity as finished when it is null, finishing or destroyed, and otherwise as still
 * usable.
 */
package com.tencent.common.collection;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicInteger;

public class ActivityHelper {

    private static AtomicInteger idSequence = new AtomicInteger(1);

    public static boolean isActivityFinished(Activity activity)
    {
        if (activity == null)
        {
            return true;
        }
        if (activity.isFinishing())
        {
            return true;
        }

        // If isDestroyed cannot be called, the error is swallowed and the activity counts as not
        // finished.
        try
        {
            if (activity.isDestroyed())
            {
                return true;
            }
        }
        catch (Throwable e)
        {

        }
        return false;
    }
}
