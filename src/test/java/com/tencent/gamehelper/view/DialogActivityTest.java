package com.tencent.gamehelper.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The reminder alarm screen. */
@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {

    @Test
    public void expiredDailyReminderClosesWithoutVibrating() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class);
        intent.putExtra("remindTitle", "活动提醒");
        intent.putExtra("repeatType", 1);
        intent.putExtra("deadline", System.currentTimeMillis() - 11 * 60 * 1000);
        DialogActivity activity = Robolectric.buildActivity(DialogActivity.class, intent).create().get();

        assertTrue(activity.isFinishing());
        Vibrator vibrator = (Vibrator) activity.getSystemService(android.content.Context.VIBRATOR_SERVICE);
        assertFalse(shadowOf(vibrator).isVibrating());
    }
}
