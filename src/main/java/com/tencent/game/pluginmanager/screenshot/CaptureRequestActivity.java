package com.tencent.game.pluginmanager.screenshot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.game.pluginmanager.ProcessUtil;

/**
 * An invisible screen that asks the system for screen capture consent and hands the answer to
 * ScreenshotManager.
 */
public class CaptureRequestActivity extends Activity {
    static final int REQUEST_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!ProcessUtil.requestScreenCapture(this, REQUEST_CAPTURE))
            finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAPTURE)
            ScreenshotManager.getInstance().onCaptureResult(resultCode, data);
        finish();
    }
}
