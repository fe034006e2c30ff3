package com.tencent.gamehelper;

import android.os.Bundle;

/**
 * A BaseActivity shown over the screen below it, like a dialog: no title bar.
 */
public class TranslucentBaseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideInternalActionBar();
    }
}
