package com.tencent.gamehelper.view.pagerindicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.ui.advertisement.AdvertisementActivity;
import com.tencent.gamehelper.view.CircleImageViewTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The dots of the splash ads the main screen hands over: one per ad, the shown one marked; a tap beside it shows the next ad. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconPageIndicatorTest {

    @Test
    public void dotsMarkTheShownAdAndATapBesideShowsTheNext() throws Exception {
        NetResult.signIn();
        String image = CircleImageViewTest.picture(0xFF336699).substring("file://".length());
        JSONArray ads = new JSONArray();
        for (int id = 7; id <= 8; id++) {
            ads.put(new JSONObject().put("buttonId", id).put("sAdvertisementUrl", image).put("param", "{\"frequent\": 1}"));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvertisementActivity.class).putExtra("AD_JSON", ads.toString());
        AdvertisementActivity screen = Robolectric.buildActivity(AdvertisementActivity.class, intent).setup().get();
        IconPageIndicator dots = (IconPageIndicator) screen.findViewById(R.id.ad_indicator);
        ViewPager pager = (ViewPager) screen.findViewById(R.id.ad_viewpager);
        assertEquals(2, dots.getPageCount());
        dots.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int w = dots.getMeasuredWidth();
        int h = dots.getMeasuredHeight();
        Bitmap before = CircleImageViewTest.draw(dots, w, h);
        assertNotEquals(before.getPixel(w / 4, h / 2), before.getPixel(3 * w / 4, h / 2));

        int shown = pager.getCurrentItem();
        long t = SystemClock.uptimeMillis();
        dots.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 1, h / 2, 0));
        dots.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, w - 1, h / 2, 0));
        assertEquals(shown + 1, pager.getCurrentItem());
        Bitmap after = CircleImageViewTest.draw(dots, w, h);
        assertEquals(before.getPixel(w / 4, h / 2), after.getPixel(3 * w / 4, h / 2));
        assertEquals(before.getPixel(3 * w / 4, h / 2), after.getPixel(w / 4, h / 2));
    }
}
