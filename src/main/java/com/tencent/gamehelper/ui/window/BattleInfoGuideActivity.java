package com.tencent.gamehelper.ui.window;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;

/**
 * Bare shell hosting BattleInfoGuideFragment in content_frame, as PreventActivity does for
 * PreventFragment.
 */
public class BattleInfoGuideActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().add(R.id.content_frame, new BattleInfoGuideFragment()).commitAllowingStateLoss();
    }
}
