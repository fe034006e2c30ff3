/*
 * Hosts a XuanWuFragment in fragment_container and hands it the XUANWU_BG_URL extra as background
 * URL, or an empty string when there is no intent; commitAllowingStateLoss lets the add proceed
 * even after state was saved.
 */
package com.tencent.gamehelper.ui.xuanwu;

import android.os.Bundle;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;

public class XuanWuAPKActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main_content);

        String url = getIntent() != null ? getIntent().getStringExtra("XUANWU_BG_URL") : "";
        XuanWuFragment fragment = new XuanWuFragment();
        fragment.setBackgroundUrl(url);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commitAllowingStateLoss();
    }

}
