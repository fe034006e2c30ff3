/*
 * Hosts a SessionFragment for one session folder: the SESSION_TYPE extra, 0 when absent, is passed
 * on as the fragment's argument, and types 4 to 7 also choose the window title.
 */
package com.tencent.gamehelper.ui.session;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;

public class SessionFolderActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_main_content);

        int sessionType = getIntent().getIntExtra("SESSION_TYPE", 0);
        SessionFragment sessionFragment = new SessionFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("SESSION_TYPE", sessionType);
        sessionFragment.setArguments(bundle);

        // commitAllowingStateLoss lets the add go through even if the activity state was already
        // saved, at the cost of that change not being restored.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, sessionFragment).commitAllowingStateLoss();

        // Any type outside 4 to 7 leaves title empty, so the activity keeps its default title.
        if (sessionType > 0) {
            String title = "";
            switch (sessionType) {
                case 4:
                    title = getString(R.string.setting_stranger_folder);
                    break;
                case 5:
                    title = getString(R.string.setting_battle_folder);
                    break;
                case 6:
                    title = getString(R.string.setting_live_folder);
                    break;
                case 7:
                    title = getString(R.string.setting_self_group_folder);
                    break;
                default:
                    break;
            }

            if (!TextUtils.isEmpty(title)) {
                setTitle(title);
            }
        }
    }
}
