/*
 * A translucent, fullscreen activity that shows a ShareDialog built from the ShareProps passed in
 * its intent. start packs the orientation and props into the intent. onCreate hides the action
 * bar, sets a fade transition and fullscreen, then makeTranslucent applies the orientation and
 * builds and shows the dialog. Dismissing the dialog finishes the activity, and onDestroy
 * dismisses a dialog that is still showing.
 */
package com.tencent.gamehelper.ui.share;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

import com.tencent.gamehelper.TranslucentBaseActivity;
import com.tencent.gamehelper.view.ShareDialog;

public class ShareActivity extends TranslucentBaseActivity {
    private ShareDialog shareDialog;

    /**
     * A null context or null props launches nothing.
     */
    public static void start(Context context, ShareProps shareProps, int orientation) {
        if (context == null || shareProps == null)
            return;

        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("SCREEN_ORIENTATION", orientation);
        intent.putExtra("SHARE_PROPERTIES", shareProps);

        //不是Activity调起的Activity，则设置FLAG_ACTIVITY_NEW_TASK标志
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().hide();

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        makeTranslucent();
    }

    private void makeTranslucent() {
        Intent intent = getIntent();
        if (intent.hasExtra("SCREEN_ORIENTATION")) {
            int orientation = intent.getIntExtra("SCREEN_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Only landscape or portrait is accepted. Any other value, for example
            // SCREEN_ORIENTATION_SENSOR, falls back to portrait.
            if (orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            // The orientation is requested only when it differs from the current request.
            if (getRequestedOrientation() != orientation)
                setRequestedOrientation(orientation);
        }
        if (intent.hasExtra("SHARE_PROPERTIES")) {
            ShareProps shareProps = intent.getParcelableExtra("SHARE_PROPERTIES");
            if (shareProps != null) {
                shareDialog = new ShareDialog(this);
                shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ShareActivity.this.finish();
                    }
                });
                // Mode 1 comes from ShareProps.setContent and passes the full link data. Modes 2
                // and 3 pass only images. Any other mode, including the default 0 when setContent
                // was never called, shows the dialog with no data set.
                switch (shareProps.shareMode) {
                    case 1:
                        shareDialog.setShareData(shareProps.shareTypes, shareProps.title, shareProps.description, shareProps.linkUrl, shareProps.pictureList, shareProps.extras);
                        break;
                    case 2:
                    case 3:
                        shareDialog.setShareImages(shareProps.shareTypes, shareProps.pictureList, shareProps.extras);
                        break;
                    default:
                        break;
                }
                shareDialog.show();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The same fade is used on exit as on entry.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


    @Override
    protected void onDestroy() {
        // A dialog still showing is closed so its window does not outlive the activity.
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
        super.onDestroy();
    }
}
