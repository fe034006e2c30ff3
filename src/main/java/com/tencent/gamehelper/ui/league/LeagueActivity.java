/*
 * Shows one league's detail page by putting a LeagueFragment in the content frame and using the
 * league_title extra as the window title.
 */
package com.tencent.gamehelper.ui.league;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;

public class LeagueActivity extends BaseActivity {
    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_league);
        if (savedInstanceState == null) {
            LeagueFragment leagueFragment = new LeagueFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame,
                    leagueFragment).commitAllowingStateLoss();
            loadTitle();
        }
    }

    private void loadTitle(){
        Intent intent=getIntent();
        if(intent!=null){
            title=intent.getStringExtra("league_title");
            // Concatenating with "" turns a missing extra into the text "null" instead of passing
            // null to setTitle.
            setTitle(""+title);
        }
    }
}
