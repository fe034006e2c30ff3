/*
 * Shows a non-cancelable dialog with copy progress and acts on the copy callbacks.
 * showLoadingAlert builds the dialog's view tree and registers a CopyUnitCall with FileUtil. Each
 * callback posts a PostRunnable to the dialog's root view, so text changes run on that view's
 * thread. PostRunnable finds the progress TextView through the root view's tag. An empty message
 * means copying finished normally: the dialog is cancelled and the game is launched through
 * LaunchHelper, and cancelling the dialog unregisters the callback.
 */
package com.zenvelia.supportjar.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvelia.supportjar.LaunchHelper;
import com.zenvelia.supportjar.listener.OnCopyUnitListener;

public class DownloadUtil {
    private static final String TAG = "DownloadUtil";

    /**
     * showLoadingAlert sets this field and dip2px reads it, so dip2px works only after
     * showLoadingAlert has run.
     */
    private Activity currentActivity;

    private static DownloadUtil sharedInstance = new DownloadUtil();

    public static DownloadUtil ins() {
        return sharedInstance;
    }


    public void showLoading() {
    }

    public void hideLoading() {

    }

    public void onLoadSuccess() {

    }

    /**
     * Handles the "下次再说" button. It calls FileUtil.restartCopy and then cancels the dialog, and
     * cancel() fires the dialog's cancel listener, which clears the copy callback.
     */
    private class AlertButtonClick implements View.OnClickListener {

        private AlertDialog mDialog;

        public AlertButtonClick(AlertDialog alertDialog) {
            this.mDialog = alertDialog;
        }

        @Override
        public void onClick(View v) {
            FileUtil.restartCopy();
            mDialog.cancel();
            mDialog = null;
        }

    }

    /**
     * The text decides the action: empty text closes the dialog and launches the game, and any
     * other text replaces the progress line.
     */
    private class PostRunnable implements Runnable {
        private String mText;
        private View mLoadingAlertView;
        private AlertDialog mDialog;

        public PostRunnable(View mLoadingAlertView, AlertDialog alertDialog, String text) {
            this.mLoadingAlertView = mLoadingAlertView;
            this.mText = text;
            this.mDialog = alertDialog;
        }

        @Override
        public void run() {
            if (TextUtils.isEmpty(mText)) {
                if (null != mDialog) {
                    mDialog.cancel();
                    mDialog = null;
                }
                LaunchHelper ins = LaunchHelper.ins();
                ins.launchX5Game(null, null);
            } else {
                // The root view's tag holds the progress TextView, set in showLoadingAlert.
                TextView textView = (TextView) mLoadingAlertView.getTag();
                if (textView != null) {
                    textView.setText(mText);
                }
            }
        }

    }

    private class CopyUnitCall implements OnCopyUnitListener {

        private View mLoadingAlertView;
        private AlertDialog mDialog;

        public CopyUnitCall(View loadingAlertView, AlertDialog alertDialog) {
            mLoadingAlertView = loadingAlertView;
            mDialog = alertDialog;
        }

        @Override
        public void upgrade(int totalInt, int curIndex) {
            if (mLoadingAlertView != null) {
                mLoadingAlertView.post(new PostRunnable(mLoadingAlertView, mDialog, "拷贝进度:" + curIndex + "/" + totalInt));
            }
        }

        @Override
        public void onCopyFinish(int stat) {
            String message = "";
            // Only COPY_INTERCEPT and LOCAL_VERSION_SO_BIG produce text, which keeps the dialog
            // open and shows it. Any other status leaves the message empty, which makes
            // PostRunnable close the dialog and launch the game.
            switch (stat) {
                case FileUtil.COPY_INTERCEPT:
                    message = "被迫中止...正在尝试重新拷贝...";

                    break;
                case FileUtil.LOCAL_VERSION_SO_BIG:
                    message = "使用本地.不启动";
                    break;
                default:
                    break;
            }
            if (mLoadingAlertView != null) {
                mLoadingAlertView.post(new PostRunnable(mLoadingAlertView, mDialog, message));
            }
        }

        @Override
        public void onPreCopy() {
            if (mLoadingAlertView != null) {
                mLoadingAlertView.post(new PostRunnable(mLoadingAlertView, mDialog, "准备拷贝中..."));
            }
        }

    }

    public void showLoadingAlert() {
        this.currentActivity = LaunchHelper.ins().getCurrentActivity();

        // Not cancelable, so Back and outside taps do not close the dialog; only the button or the
        // finish path do.
        AlertDialog dialog = new AlertDialog.Builder(currentActivity).setCancelable(false).create();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                X5Log.d(TAG, "onCancel");
                FileUtil.setCopyCallBack(null);
            }
        });
        dialog.show();


        LinearLayout layoutMain = new LinearLayout(currentActivity);
        layoutMain.setOrientation(LinearLayout.VERTICAL);
        layoutMain.setBackgroundColor(Color.WHITE);
        layoutMain.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView titleView = new TextView(currentActivity);
        titleView.setText("游戏拷贝中，请稍后。");
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        layoutMain.addView(titleView);

        TextView hintView = new TextView(currentActivity);
        hintView.setText("这并不会使用您的流量，请放心。");
        hintView.setGravity(Gravity.CENTER_HORIZONTAL);
        layoutMain.addView(hintView);

        ProgressBar mProgressBar = new ProgressBar(currentActivity);
        layoutMain.addView(mProgressBar);


        TextView progressView = new TextView(currentActivity);
        progressView.setTextColor(Color.BLACK);
        progressView.setGravity(Gravity.CENTER_HORIZONTAL);
        layoutMain.addView(progressView);

        // The tag is how PostRunnable later reaches the progress line.
        layoutMain.setTag(progressView);

        LinearLayout layoutListening = new LinearLayout(currentActivity);
        layoutListening.setBackgroundColor(Color.GREEN);
        layoutListening.setOrientation(LinearLayout.HORIZONTAL);
        // A width of 0 with weight 1 lets the button take the whole row width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                0, dip2px(40));
        layoutParams.weight = 1;
        TextView cancelButton = new TextView(currentActivity);
        cancelButton.setLayoutParams(layoutParams);
        cancelButton.setText("下次再说");
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setOnClickListener(new AlertButtonClick(dialog));
        layoutListening.addView(cancelButton);

        layoutMain.addView(layoutListening);


        ViewGroup parentView = ((ViewGroup) layoutMain.getParent());
        if (parentView != null) {
            parentView.removeView(layoutMain);
        }

        Window window = dialog.getWindow();
        // ColorDrawable(0) is fully transparent, so only the white layout shows.
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.width = dip2px(250);
        window.setGravity(Gravity.CENTER);
        dialog.setContentView(layoutMain, windowParams);

        // From this point the copy code reports through CopyUnitCall, until the cancel listener
        // above removes it.
        FileUtil.setCopyCallBack(new CopyUnitCall(layoutMain, dialog));
    }


    /**
     * Rounds to the nearest pixel: at density 2.0, 40 dp gives (int)(80 + 0.5) = 80 px, and at
     * density 1.5, 250 dp gives (int)(375 + 0.5) = 375 px.
     */
    private int dip2px(int dp) {
        float scale = currentActivity.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
