package com.tencent.gamehelper.ui.share;

import android.app.Activity;
import android.text.TextUtils;

/**
 * Offers a screenshot of a page for sharing: each screenshot the user takes until stop() is kept
 * and handed to the callback. clearShareImage() drops the kept screenshot when the page goes out
 * of sight, so a later confirmation does not share it.
 */
public class ShareHelper implements ScreenShotDetector.ScreenShotListener {

    public interface ShareCallback {
        void onShare(String imagePath);
    }

    private ScreenShotDetector detector;
    private ShareCallback callback;
    private String shareImagePath;

    public ShareHelper(Activity activity) {
        detector = new ScreenShotDetector(activity);
        detector.setListener(this);
        detector.start();
    }

    public void setCallback(ShareCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onScreenshot(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        shareImagePath = imagePath;
        if (callback != null) {
            callback.onShare(imagePath);
        }
    }

    public String getShareImagePath() {
        return shareImagePath;
    }

    public void clearShareImage() {
        shareImagePath = null;
    }

    public void stop() {
        detector.stop();
    }
}
