package com.tencent.gamehelper.ui.advertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.netscene.NetResult;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The splash ads the main screen hands over (AD_JSON, images already downloaded). */
@RunWith(RobolectricTestRunner.class)
public class AdvertisementActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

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
        File image = new File(app.getFilesDir(), "ad.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AdvertisementActivity activity = open(new JSONArray().put(ad(7, image.getPath())).put(ad(8, image.getPath())));
        AutoScrollViewPager pager = (AutoScrollViewPager) activity.findViewById(R.id.ad_viewpager);
        assertEquals(0, pager.getCurrentItem() % 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_indicator).getVisibility());

        // shown once: "don't show again" ticked then unticked clears the mark
        activity.findViewById(R.id.select).performClick();
        activity.findViewById(R.id.select).performClick();
        assertFalse(GlobalPreferences.getInstance().getBoolean2("ADVERTISEMENT_ONCE_0_7"));
        activity.findViewById(R.id.closebtn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anAdWhoseImageIsMissingClosesTheScreen() throws Exception {
        assertTrue(open(new JSONArray().put(ad(7, "/no/such/ad.png"))).isFinishing());
    }
}
