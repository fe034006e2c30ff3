package com.tencent.gamehelper.ui.moment.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.rtmp.ugc.TXRecordCommon;
import com.tencent.gamehelper.ui.main.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A recorded clip is handed back on confirm; a failed one gives no result. */
@RunWith(RobolectricTestRunner.class)
public class MomentVideoActivityTest {

    @Before
    public void welcomeFlowHasRun() {
        WelcomeActivity.isShowing = true;
    }

    @Test
    public void confirmedClipIsReturned() {
        MomentVideoActivity activity = Robolectric.buildActivity(MomentVideoActivity.class).setup().get();
        TXRecordCommon.TXRecordResult result = new TXRecordCommon.TXRecordResult();
        result.retCode = 0;
        result.videoPath = "/sdcard/clip.mp4";
        result.coverPath = "/sdcard/clip.jpg";
        activity.onRecordComplete(result);
        click(activity, "确定");

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("/sdcard/clip.mp4", shadowOf(activity).getResultIntent().getStringExtra("moment_video_path"));
    }

    @Test
    public void failedClipGivesNoResult() {
        MomentVideoActivity activity = Robolectric.buildActivity(MomentVideoActivity.class).setup().get();
        TXRecordCommon.TXRecordResult result = new TXRecordCommon.TXRecordResult();
        result.retCode = -1;
        activity.onRecordComplete(result);
        click(activity, "确定");

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    private static void click(Activity activity, String text) {
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.capture_layout);
        for (int i = 0; i < bar.getChildCount(); i++) {
            View child = bar.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                child.performClick();
            }
        }
    }
}
