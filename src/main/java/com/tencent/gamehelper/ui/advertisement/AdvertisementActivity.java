/*
 * Shows a full-screen carousel of ads, passed as a JSON array in the "AD_JSON" intent extra, and
 * records in GlobalPreferences that each ad's button has been shown. onCreate parses the array,
 * keeps each ad object and its display frequency keyed by buttonId, and preloads every image. An
 * empty extra or any image that fails to load closes the activity before a layout is set. The ad
 * list is handed to AdFragmentAdapter, whose AdFragment pages render and handle taps, while an
 * IconPageIndicator follows the pager. A select button toggles the "once" preference for every
 * button.
 */
package com.tencent.gamehelper.ui.advertisement;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.tencent.gamehelper.TranslucentBaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.utils.TimeUtils;
import com.tencent.gamehelper.utils.FileUtils;
import com.tencent.gamehelper.view.pagerindicator.IconPageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertisementActivity extends TranslucentBaseActivity {
    private AdFragmentAdapter adapter;
    private AutoScrollViewPager adPager;
    private IconPageIndicator indicator;

    /**
     * Filled while preloading; a failed load stops the screen from opening.
     */
    private List<Bitmap> bitmaps = new ArrayList<>();
    private List<JSONObject> adObjects = new ArrayList<>();
    /**
     * Display frequency per buttonId, read from each ad's "param" JSON; a duplicate buttonId keeps
     * the last ad's value.
     */
    private SparseIntArray frequencyByButton = new SparseIntArray();

    private ImageView selectButton;
    private ImageView closeButton;

    /**
     * Stays 0 when there is no current game, and forms part of every preference key written below.
     */
    private int gameId = 0;

    private boolean allSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        if (gameItem != null) {
            gameId = gameItem.f_gameId;
        }

        String adJson = getIntent().getStringExtra("AD_JSON");
        // With no ad data there is nothing to show, so the activity closes before any layout is
        // set.
        if (TextUtils.isEmpty(adJson)) {
            finish();
            return;
        }

        boolean hasError = false;
        bitmaps.clear();
        adObjects.clear();
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(adJson);
            //preload
            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject jsonObject = jsonArray.optJSONObject(index);
                adObjects.add(jsonObject);
                int buttonId = jsonObject.optInt("buttonId");
                String param = jsonObject.optString("param");
                int frequency = 1;

                // Frequency defaults to 1 when there is no param or no "frequent" key. A param
                // that isn't valid JSON throws JSONException and ends the loop, keeping only the
                // ads read so far.
                if (!TextUtils.isEmpty(param)) {
                    JSONObject paramObj = new JSONObject(param);
                    frequency = paramObj.optInt("frequent", 1);
                }
                frequencyByButton.put(buttonId, frequency);

                String imageUrl = jsonObject.optString("sAdvertisementUrl");
                Bitmap bitmap = FileUtils.loadBitmap(imageUrl);
                if (bitmap != null) {
                    bitmaps.add(bitmap);
                } else {
                    // One image that can't be loaded aborts the whole screen; break skips loading
                    // the rest.
                    hasError = true;
                    break;
                }
            }
        } catch (JSONException e) {
            // A parse error is only logged. hasError stays false, so the screen still opens with
            // whatever ads were collected, possibly none.
            e.printStackTrace();
        }
        if (hasError) {
            finish();
            return;
        }

        setContentView(R.layout.advertisement_layout);

        adPager = (AutoScrollViewPager) findViewById(R.id.ad_viewpager);

        adPager.setSlideBorderMode(AutoScrollViewPager.SLIDE_BORDER_MODE_TO_PARENT);
        // Auto-scroll advances every 5000 ms, with the scroll animation stretched by a factor of
        // 3.
        adPager.setInterval(5000);
        adPager.setAutoScrollDurationFactor(3);
        indicator = (IconPageIndicator) findViewById(R.id.ad_indicator);
        adapter = new AdFragmentAdapter(getSupportFragmentManager(), adObjects, adPager);
        adPager.setAdapter(adapter);
        indicator.setViewPager(adPager);
        adPager.startAutoScroll();

        if (jsonArray != null && jsonArray.length() > 1) {
            indicator.setVisibility(View.VISIBLE);
            adPager.startAutoScroll();
            int schedulePointSize = 1000000;
            // The start page is aligned to the first ad, far from both ends of the 1000000 pages.
            // With 3 ads, midpoint is 333333 and the start item is 166666 * 3 = 499998, whose real
            // position is 0.
            int midpoint = schedulePointSize / jsonArray.length();
            // start in the middle of the page range, aligned to the first ad
            adPager.setCurrentItem(midpoint / 2 * jsonArray.length());
        } else {
            // A single ad, or none, gets no indicator and no scrolling.
            adPager.stopAutoScroll();
            adPager.setCurrentItem(0);
            indicator.setVisibility(View.GONE);
        }

        selectButton = (ImageView) findViewById(R.id.select);
        selectButton.setImageResource(R.drawable.btn_unselect_smoba);
        allSelected = false;
        // Marks each button as shown as soon as the screen opens, according to its frequency.
        // Frequency 1 sets a "once" flag, 2 stores today's date key and 3 sets a per-app-start
        // flag; any other value records nothing.
        for (int i = 0; i < frequencyByButton.size(); i++) {
            int buttonId = frequencyByButton.keyAt(i);
            int frequency = frequencyByButton.get(buttonId);
            if (frequency == 1) {
                GlobalPreferences.getInstance().putBoolean("ADVERTISEMENT_ONCE_" + gameId + "_" +buttonId, true);
            } else if (frequency == 2) {
                GlobalPreferences.getInstance().putString("ADVERTISEMENT_DAILY_" + gameId + "_" +buttonId, TimeUtils.currentDateKey());
            } else if (frequency == 3) {
                GlobalPreferences.getInstance().putBoolean("ADVERTISEMENT_START_APP_" + gameId + "_" +buttonId, true);
            }

        }
        closeButton = (ImageView) findViewById(R.id.closebtn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap sets the "once" flag true for every button, whatever its
                // frequency. The next tap sets them all false, which also clears the flag written
                // on open for frequency-1 ads.
                allSelected = !allSelected;
                if (allSelected) {
                    selectButton.setImageResource(R.drawable.btn_select_smoba);
                    for (int i = 0; i < frequencyByButton.size(); i++) {
                        int buttonId = frequencyByButton.keyAt(i);
                        GlobalPreferences.getInstance().putBoolean("ADVERTISEMENT_ONCE_" + gameId + "_" +buttonId, true);
                    }

                } else {
                    selectButton.setImageResource(R.drawable.btn_unselect_smoba);
                    for (int i = 0; i < frequencyByButton.size(); i++) {
                        int buttonId = frequencyByButton.keyAt(i);
                        GlobalPreferences.getInstance().putBoolean("ADVERTISEMENT_ONCE_" + gameId + "_" +buttonId, false);
                    }
                }
            }
        });
    }

    @Override
    protected void onStop() {
        // adPager is null when onCreate returned early, hence the check.
        if (adPager != null) {
            adPager.stopAutoScroll();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (adPager != null) {
            adPager.stopAutoScroll();
        }

        super.onDestroy();
    }
}
