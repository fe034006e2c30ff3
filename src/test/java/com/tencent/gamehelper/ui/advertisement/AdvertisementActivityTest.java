package com.tencent.gamehelper.ui.advertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.ui.main.MainActivity;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The splash ads the main screen hands over (AD_JSON, images already downloaded). */
@RunWith(RobolectricTestRunner.class)
public class AdvertisementActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Backend.stop();
    }

    private File image() throws Exception {
        File image = new File(app.getFilesDir(), "ad.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return image;
    }

    private JSONObject ad(int buttonId, String image) throws Exception {
        return new JSONObject().put("buttonId", buttonId).put("sAdvertisementUrl", image)
                .put("param", new JSONObject().put("frequent", 1).toString());
    }

    private AdvertisementActivity open(JSONArray ads) {
        NetResult.signIn();
        Intent intent = new Intent(app, AdvertisementActivity.class).putExtra("AD_JSON", ads.toString());
        return Robolectric.buildActivity(AdvertisementActivity.class, intent).setup().get();
    }

    @Test
    public void twoAdsLoopWithTheirDotsAndCanBeSilenced() throws Exception {
        File image = image();
        AdvertisementActivity activity = open(new JSONArray().put(ad(7, image.getPath())).put(ad(8, image.getPath())));
        AutoScrollViewPager pager = (AutoScrollViewPager) activity.findViewById(R.id.ad_viewpager);
        assertEquals(0, pager.getCurrentItem() % 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_indicator).getVisibility());

        // shown once: "don't show again" ticked then unticked clears the mark
        activity.findViewById(R.id.select).performClick();
        activity.findViewById(R.id.select).performClick();
        assertFalse(GlobalPreferences.getInstance().getBoolean("ADVERTISEMENT_ONCE_0_7"));
        activity.findViewById(R.id.closebtn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anAdWhoseImageIsMissingClosesTheScreen() throws Exception {
        assertTrue(open(new JSONArray().put(ad(7, "/no/such/ad.png"))).isFinishing());
    }

    /** The main screen shows the downloaded ads of the current game when told they are ready; not those of another game. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void mainScreenOpensTheAdsOfTheCurrentGameOnly() throws Exception {
        Backend.start(app);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, NetResult.startSignedIn()).setup();
        GlobalPreferences.getInstance().putBoolean("FIRST_SHOW_BATTLE_INFO_GUIDE", false);
        // as the game's ad buttons (category 6) leave them once their images are downloaded
        JSONArray ads = new JSONArray().put(ad(7, image().getPath())).put(ad(8, "/no/such/ad.png"));
        GlobalPreferences.getInstance().putString(GlobalPreferences.ADVERTISEMENT_JSON_KEY, ads.toString());
        shadowOf(app).clearNextStartedActivities();
        EventCenter.getInstance().postEvent(EventId.SHOW_ADVERTISEMENT, 10014);
        EventCenter.getInstance().postEvent(EventId.SHOW_ADVERTISEMENT, 20001);
        // the first start's game guide (two pages) covers the screen: the ad waits until the last
        // page's button closes it
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        ViewPager guide = main.get().findViewById(R.id.vp_guide);
        assertEquals(2, guide.getAdapter().getCount());
        // its dots, one a page: the first page's (white) is drawn left of the second's (grey)
        View dots = main.get().findViewById(R.id.cpi_guide);
        Bitmap drawn = Bitmap.createBitmap(dots.getWidth(), dots.getHeight(), Bitmap.Config.ARGB_8888);
        dots.draw(new Canvas(drawn));
        assertTrue(meanX(drawn, Color.WHITE) < meanX(drawn, 0xFFCCCCCC));
        guide.setCurrentItem(1);
        for (int i = 0; i < guide.getChildCount(); i++) {
            guide.getChildAt(i).findViewById(R.id.btn_guide).performClick();
        }
        assertEquals(View.GONE, main.get().findViewById(R.id.main_guide_frame).getVisibility());
        NetResult.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AdvertisementActivity.class.getName(), intent.getComponent().getClassName());
        // only the ad whose image is there
        assertEquals(7, new JSONArray(intent.getStringExtra("AD_JSON")).getJSONObject(0).getInt("buttonId"));
        assertEquals(1, new JSONArray(intent.getStringExtra("AD_JSON")).length());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        main.pause().stop().destroy();
    }

    private static float meanX(Bitmap bitmap, int color) {
        float sum = 0;
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == color) {
                    sum += x;
                    count++;
                }
            }
        }
        assertTrue("no dot drawn in " + Integer.toHexString(color), count > 0);
        return sum / count;
    }
}
