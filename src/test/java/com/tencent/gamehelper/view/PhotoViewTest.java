package com.tencent.gamehelper.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.SignedIn;
import com.tencent.gamehelper.ui.information.ScaleImageActivity;
import com.tencent.gamehelper.ui.personhomepage.HeadPagerActivity;
import com.tencent.gamehelper.ui.personhomepage.HeadPagerExActivity;
import com.tencent.gamehelper.view.photoview.ImgUri;
import com.tencent.gamehelper.view.photoview.PhotoView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The picture viewers a web page's bridge opens (showZoomImages, showZoomImage): the picture is
 * drawn fitted to the screen, a double tap zooms in and out again, a single tap closes the pager.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoViewTest {

    @Before
    public void setUp() {
        SignedIn.withGame();
    }

    private static void tap(View view, long at) {
        view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    /** Waits for the picture, checks it is drawn over the whole 200x200 view and that double taps zoom 2x and back. */
    private static void drawnAndZoomed(PhotoView view, int color) {
        NetResult.waitFor(() -> CircleImageViewTest.draw(view, 200, 200).getPixel(100, 100) == color);
        assertEquals(color, CircleImageViewTest.draw(view, 200, 200).getPixel(2, 198));
        long t = SystemClock.uptimeMillis();
        tap(view, t);
        tap(view, t + 150);
        assertEquals(PhotoView.MID_SCALE, view.getScale(), 0.01f);
        tap(view, t + 1000);
        tap(view, t + 1150);
        assertEquals(PhotoView.MIN_SCALE, view.getScale(), 0.01f);
    }

    @Test
    public void picturePagerZoomsAndATapClosesIt() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<ImgUri> images = new ArrayList<>();
        images.add(new ImgUri("0", "", CircleImageViewTest.picture(Color.BLUE), 0));
        HeadPagerActivity.launchImg(page, 0, false, images);
        HeadPagerActivity viewer = Robolectric.buildActivity(HeadPagerExActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
        PhotoView photo = (PhotoView) pager.getChildAt(0).findViewById(R.id.photoview_widget);
        drawnAndZoomed(photo, Color.BLUE);
        assertFalse(viewer.isFinishing());

        tap(photo, SystemClock.uptimeMillis());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void zoomScreenShowsOnePictureAndZoomsIt() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // as the bridge's showZoomImage starts it
        Intent intent = new Intent(page, ScaleImageActivity.class)
                .putExtra(ScaleImageActivity.imageUrlExtra, CircleImageViewTest.picture(Color.GREEN));
        ScaleImageActivity screen = Robolectric.buildActivity(ScaleImageActivity.class, intent).setup().get();
        drawnAndZoomed((ScaleImageView) screen.findViewById(R.id.scaleImageView), Color.GREEN);
    }
}
