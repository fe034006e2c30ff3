package com.tencent.gamehelper.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.gamehelper.view.photoview.PhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The picture viewers: a double tap zooms in and out again; a single tap is a click. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewTest {

    private static void tap(View view, long at) {
        view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    private PhotoView screen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoView view = new PhotoView(activity);
        view.setImageDrawable(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        activity.setContentView(view);
        view.layout(0, 0, 200, 200);
        return view;
    }

    @Test
    public void doubleTapZoomsInAndOut() {
        PhotoView view = screen();
        assertEquals(1f, view.getScale(), 0.01f);
        long t = SystemClock.uptimeMillis();
        tap(view, t);
        tap(view, t + 150);
        assertEquals(PhotoView.MID_SCALE, view.getScale(), 0.01f);

        tap(view, t + 1000);
        tap(view, t + 1150);
        assertEquals(PhotoView.MIN_SCALE, view.getScale(), 0.01f);

        tap(view, t + 2000);
        tap(view, t + 2150);
        view.reset();
        assertEquals(1f, view.getScale(), 0.01f);
    }

    @Test
    public void singleTapIsAClick() {
        PhotoView view = screen();
        final boolean[] clicked = {false};
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked[0] = true;
            }
        });
        tap(view, SystemClock.uptimeMillis());
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(clicked[0]);
    }
}
