package com.tencent.gamehelper.ui.window;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.tencent.gamehelper.codol.R;

/**
 * Guide laid over the system's notification-access settings by PreventFragment: it tells the
 * user which switch to turn on and closes at a tap, leaving the settings screen in front.
 */
public class AuthorityGuideActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authority_guide);
        findViewById(R.id.authority_guide_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
