/*
 * Debug-build screen that stores a host type in GlobalPreferences, or flips a leak-check flag
 * there, and then restarts the app. The release, debug and beta buttons map to types 1, 2 and 3
 * through setHostType.
 */
package com.tencent.gamehelper.ui.setting;

import android.os.Bundle;
import android.view.View;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.BuildConfig;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.view.TGTToast;

public class HostSwitchActivity extends BaseActivity {

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_release:
                    setHostType(1);
                    break;
                case R.id.btn_debug:
                    setHostType(2);
                    break;
                case R.id.btn_beta:
                    setHostType(3);
                    break;
                case R.id.btn_leak:
                    // The flag defaults to false, so the first tap stores true and each later tap
                    // flips it back.
                    boolean leakCloseOff = GlobalPreferences.getInstance().getBooleanOrDefault("KEY_LEAKINIT_CLOSE",false);
                    GlobalPreferences.getInstance().putBoolean("KEY_LEAKINIT_CLOSE",!leakCloseOff);
                    ViewUtils.restartApp(2000);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // In a non-debug build a toast is shown and finish is requested, but finish does not
        // return, so the rest of onCreate still runs.
        if (!BuildConfig.GDEBUG) {
            TGTToast.showToast(R.string.release_apk_limit);
            finish();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host_switch);
        setTitle(getString(R.string.switch_host));
        findViewById(R.id.btn_release).setOnClickListener(clickListener);
        findViewById(R.id.btn_debug).setOnClickListener(clickListener);
        findViewById(R.id.btn_beta).setOnClickListener(clickListener);
        findViewById(R.id.btn_leak).setOnClickListener(clickListener);
    }

    private void setHostType(int type) {
        // The type is written before the restart call, so it is already stored when the app comes
        // back.
        GlobalPreferences.getInstance().putInt("KEY_HOST_TYPE",type);
        ViewUtils.restartApp(2000);
    }
}
