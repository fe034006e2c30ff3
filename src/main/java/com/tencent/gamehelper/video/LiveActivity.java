/*
 * Shows live video by hosting a LiveFragment in content_frame, hiding the action bar when there is
 * one.
 */
package com.tencent.gamehelper.video;

import android.os.Bundle;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;

public class LiveActivity extends BaseActivity {

    private LiveFragment liveFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_live);

        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, so adding another would stack a second one.
        if (savedInstanceState == null) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
            liveFragment = new LiveFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, liveFragment).commitAllowingStateLoss();
        }
    }

}
