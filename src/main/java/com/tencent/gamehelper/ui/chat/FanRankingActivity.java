/*
 * Hosts FanRankingFragment and passes the GROUP_ID extra (0 if absent) on as the fragment's
 * GROUP_ID argument.
 */
package com.tencent.gamehelper.ui.chat;

import android.os.Bundle;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;

public class FanRankingActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main_content);
        setTitle("粉丝贡献");

        long groupId = getIntent().getLongExtra("GROUP_ID", 0);
        FanRankingFragment fragment = new FanRankingFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("GROUP_ID", groupId);
        fragment.setArguments(bundle);
        // The fragment is added only on first creation; after a re-creation the fragment manager
        // restores the earlier one.
        if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commitAllowingStateLoss();
    }
}
