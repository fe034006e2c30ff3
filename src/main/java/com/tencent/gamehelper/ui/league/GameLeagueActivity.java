/*
 * Shows the full-year league list by hiding the action bar and putting one GameLeagueFragment into
 * the content frame.
 */
package com.tencent.gamehelper.ui.league;

import android.os.Bundle;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;

public class GameLeagueActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_content);
        // This runs only on a fresh start, because after recreation the fragment manager restores
        // the existing fragment and adding another would stack a duplicate.
        if (bundle == null) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
            GameLeagueFragment gameLeagueFragment = new GameLeagueFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame,
                    gameLeagueFragment).commitAllowingStateLoss();
        }
    }
}
