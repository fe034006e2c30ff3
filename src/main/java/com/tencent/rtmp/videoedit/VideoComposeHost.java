package com.tencent.rtmp.videoedit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * What the editor and the joiner share: one MediaComposer with its preview, and the writing of
 * the result into a file, whose progress and end are posted to the main thread.
 */
abstract class VideoComposeHost {
    final Handler mHandler = new Handler(Looper.getMainLooper());
    volatile boolean mIsPreviewStart;
    final Context mContext;
    MediaComposer mComposer;
    TXVideoEditConstants.TXPreviewParam mPreviewParam;

    VideoComposeHost(Context context) {
        mContext = context != null ? context.getApplicationContext() : null;
        mComposer = new MediaComposer(mContext);
    }

    /** The task that tells the listener the progress of the writing. */
    abstract Runnable progressTask(float progress);

    /** The task that tells the listener the result of the writing. */
    abstract Runnable completeTask(int errCode, String errMsg);

    public void initWithPreview(TXVideoEditConstants.TXPreviewParam param) {
        mPreviewParam = param;
        if (param != null && param.videoView != null) {
            mComposer.setPreviewParam(param);
        }
    }

    public void pausePlay() {
        mComposer.pause();
    }

    public void resumePlay() {
        mComposer.resume();
    }

    public void stopPlay() {
        if (mIsPreviewStart) {
            mIsPreviewStart = false;
            mComposer.stop();
        }
    }

    /** Ends the preview and any writing, and readies the composer to write. */
    void prepareWriting() {
        stopPlay();
        mComposer.stop();
        mComposer.setCurrentType(MediaSourceReader.TYPE_GENERATE);
    }

    void startWriting(int videoCompressed, String videoOutputPath) {
        mComposer.setVideoCompressed(videoCompressed);
        mComposer.setTargetPath(videoOutputPath);
        mComposer.setComposeListener(new MediaComposer.ComposeListener() {
            @Override
            public void onProgress(float progress) {
                mHandler.post(progressTask(progress));
            }

            @Override
            public void onComplete(int errCode, String errMsg) {
                mHandler.post(completeTask(errCode, errMsg));
            }
        });
        mComposer.init();
    }

    void stopWriting() {
        mComposer.setComposeListener(null);
        mComposer.stop();
    }
}
