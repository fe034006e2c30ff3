package com.tencent.gamehelper.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The league chart's pull-to-refresh: a long pull refreshes until finishRefresh, a short one does not. */
@RunWith(RobolectricTestRunner.class)
public class RefreshableViewTest {
    private int refreshes;

    private RefreshableView screen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RefreshableView view = new RefreshableView(activity);
        view.addView(new ListView(activity));
        view.setRefreshListener(new RefreshableView.RefreshableViewListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }
        }, 0);
        activity.setContentView(view);
        return view;
    }

    private static void pull(RefreshableView view, float distance) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, 10 + distance * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 10 + distance, 0));
    }

    @Test
    public void longPullRefreshesUntilFinished() {
        RefreshableView view = screen();
        float density = view.getResources().getDisplayMetrics().density;
        pull(view, 200 * density);
        assertEquals(1, refreshes);
        assertEquals(RefreshableView.STATUS_REFRESHING, view.getStatus());

        pull(view, 200 * density); // no second refresh while one runs
        assertEquals(1, refreshes);

        view.finishRefresh();
        assertEquals(RefreshableView.STATUS_REFRESH_FINISHED, view.getStatus());
    }

    @Test
    public void shortPullDoesNotRefresh() {
        RefreshableView view = screen();
        pull(view, 30 * view.getResources().getDisplayMetrics().density);
        assertEquals(0, refreshes);
        assertEquals(RefreshableView.STATUS_REFRESH_FINISHED, view.getStatus());
    }
}
