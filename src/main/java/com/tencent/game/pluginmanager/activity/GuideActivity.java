package com.tencent.game.pluginmanager.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * A see-through screen laid over a system settings screen with one line telling the user what to
 * switch on there; a tap anywhere closes it.
 */
abstract class GuideActivity extends Activity {
    static final String EXTRA_TIP = "tip";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tip = new TextView(this);
        tip.setText(getIntent().getStringExtra(EXTRA_TIP));
        tip.setTextColor(Color.WHITE);
        tip.setBackgroundColor(0x99000000);
        tip.setGravity(Gravity.CENTER);
        tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(tip);
    }
}
