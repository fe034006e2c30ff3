/*
 * Hosts an InfoFragment in fragment_container, adding it only on a fresh start because the
 * fragment manager restores it after recreation; commitAllowingStateLoss lets the add go through
 * even after state was saved.
 */
package com.tencent.gamehelper.ui.information;

import android.os.Bundle;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;

public class InfoActivity  extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main_content);
        if (savedInstanceState == null) {
            InfoFragment fragment = new InfoFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commitAllowingStateLoss();
        }
    }
}
