/*
 * Hosts a RoleCardFragment in fragment_container, adding it only on a fresh start; after
 * recreation savedInstanceState is non-null and the fragment manager restores the existing
 * fragment.
 */
package com.tencent.gamehelper.ui.rolecard;

import android.os.Bundle;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;

public class RoleCardActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_main_content);

        if (savedInstanceState != null) {
            return;
        }

        RoleCardFragment roleCardFragment = new RoleCardFragment();

        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, roleCardFragment).commitAllowingStateLoss();
    }
}
