package com.tencent.gamehelper.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.feedback.WheelView;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.ui.personhomepage.SignedIn;
import com.tencent.gamehelper.ui.smoba.AllHeroActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The hero list's type wheel: a drag to the next type and its button filter the list; the list keeps all heroes until then. */
@RunWith(RobolectricTestRunner.class)
public class WheelDialogTest {
    @Rule
    public final SignedIn signedIn = new SignedIn();

    @Test
    public void draggingTheTypeWheelFiltersTheHeroes() {
        AllHeroActivity heroes = Robolectric.buildActivity(AllHeroActivity.class).setup().get();
        ListView list = (ListView) heroes.findViewById(R.id.lv_all_hero);
        NetResult.waitFor(() -> list.getAdapter().getCount() == 2);
        heroes.findViewById(R.id.tv_type).performClick();
        WheelDialog dialog = (WheelDialog) ShadowDialog.getLatestDialog();
        WheelView wheel = (WheelView) dialog.findViewById(R.id.wheel_view);
        ShadowLooper.idleMainLooper();
        assertEquals(2, list.getAdapter().getCount());

        float y = wheel.getHeight() * 0.75f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        for (int i = 1; i <= 5; i++) { // a slow drag up by half the wheel
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 1000, MotionEvent.ACTION_MOVE, 20, y - wheel.getHeight() * i / 10f, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 6000, MotionEvent.ACTION_UP, 20, y - wheel.getHeight() / 2f, 0));
        SystemClock.sleep(1000); // the wheel settles on its row
        ShadowLooper.idleMainLooper();
        assertEquals(1, wheel.getCurrentItem());

        dialog.findViewById(R.id.tv_right).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("坦克", ((TextView) heroes.findViewById(R.id.tv_type)).getText().toString());
        assertEquals(1, list.getAdapter().getCount());
    }
}
