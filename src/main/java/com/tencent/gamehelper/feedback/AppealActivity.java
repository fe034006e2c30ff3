/*
 * Hosts the appeal screen: it shows a shared content layout, sets a fixed title, adds one
 * AppealFragment to the content frame, and slides out when it closes.
 */
package com.tencent.gamehelper.feedback;

import android.os.Bundle;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;

public class AppealActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        setTitle("\u7533\u8bc9");

        // Adds the fragment only on a fresh start, because after recreation the fragment manager
        // restores it and adding again would stack a second copy.
        if (savedInstanceState == null) {
            AppealFragment appealFragment = new AppealFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame,
                    appealFragment).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every finish, including when the fragment closes the activity after a successful
        // submit.
        overridePendingTransition(R.anim.empty, R.anim.slide_out_left_to_right);
    }

}
