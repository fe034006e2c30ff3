/*
 * Acts as a bare container that adds a new PreventFragment into content_frame of the
 * activity_content layout. It uses commitAllowingStateLoss, so the add goes through even after
 * state has been saved.
 */
package com.tencent.gamehelper.ui.window;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;

public class PreventActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        FragmentManager fragmentManager = getSupportFragmentManager();
        PreventFragment preventFragment = new PreventFragment();
        fragmentManager.beginTransaction().add(R.id.content_frame, preventFragment).commitAllowingStateLoss();
    }
}
