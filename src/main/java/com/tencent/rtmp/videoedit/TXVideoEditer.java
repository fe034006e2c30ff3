package com.tencent.rtmp.videoedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.rtmp.TXLog;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Edits one recorded video: preview of a cut range in a view, and generation of the cut (with its
 * filter and watermark settings) into a new file. Listeners hear progress and results on the main
 * thread.
 */
public class TXVideoEditer extends VideoComposeHost {
    private static final String TAG = "TXVideoEditer";

    public interface TXVideoPreviewListener {
        void onPreviewProgress(int timeMs);

        void onPreviewFinished();
    }

    public interface TXVideoGenerateListener {
        void onGenerateProgress(float progress);

        void onGenerateComplete(TXVideoEditConstants.TXGenerateResult result);
    }

    WeakReference<TXVideoPreviewListener> mTXVideoPreviewListener;
    WeakReference<TXVideoGenerateListener> mVideoGenerateListener;
    volatile boolean mIsGenerationStart;
    private String mVideoPath;
    private long mCutStartMs;
    private long mCutEndMs;

    public TXVideoEditer(Context context) {
        super(context);
    }

    @Override
    Runnable progressTask(float progress) {
        return new GenerateProgressTask(this, progress);
    }

    @Override
    Runnable completeTask(int errCode, String errMsg) {
        TXVideoEditConstants.TXGenerateResult result = new TXVideoEditConstants.TXGenerateResult();
        result.retCode = errCode;
        result.descMsg = errMsg;
        return new GenerateCompleteTask(this, result);
    }

    /** Returns 0, or -1 when the file cannot be read as a video. */
    public int setVideoPath(String videoPath) {
        try {
            mComposer.setVideoPath(videoPath);
        } catch (IOException e) {
            TXLog.e(TAG, "setVideoPath failed: " + e);
            return -1;
        }
        if (!mComposer.hasVideoTrack()) {
            TXLog.e(TAG, "setVideoPath: no video track in " + videoPath);
            return -1;
        }
        mVideoPath = videoPath;
        return 0;
    }

    public void setTXVideoPreviewListener(TXVideoPreviewListener listener) {
        mTXVideoPreviewListener = new WeakReference<>(listener);
    }

    public void setVideoGenerateListener(TXVideoGenerateListener listener) {
        mVideoGenerateListener = new WeakReference<>(listener);
    }

    /** Cut range in milliseconds; an end of 0 keeps the rest of the video. */
    public void setCutFromTime(long startMs, long endMs) {
        mCutStartMs = Math.max(0, startMs);
        mCutEndMs = Math.max(0, endMs);
        mComposer.setCutRange((int) mCutStartMs, (int) mCutEndMs);
    }

    public void setFilter(Bitmap bitmap) {
        mComposer.setFilter(bitmap);
    }

    public void setWaterMark(Bitmap bitmap, TXVideoEditConstants.TXRect rect) {
        mComposer.setWaterMark(bitmap, rect);
    }

    /** Plays the range in the preview view; progress and the end reach the preview listener. */
    public void startPlayFromTime(long startMs, long endMs) {
        stopPlay();
        setCutFromTime(startMs, endMs);
        mComposer.setCurrentType(MediaSourceReader.TYPE_PREVIEW);
        mComposer.setPreviewListener(new PreviewCallbackForwarder(this));
        mIsPreviewStart = true;
        mComposer.startPreview();
    }

    /**
     * Writes the cut into videoOutputPath. Returns 0 when writing started, -1 without a video,
     * -2 without an output path; the result reaches the generate listener.
     */
    public int generateVideo(int videoCompressed, String videoOutputPath) {
        if (mVideoPath == null) {
            return -1;
        }
        if (TextUtils.isEmpty(videoOutputPath)) {
            return -2;
        }
        prepareWriting();
        mComposer.setCutRange((int) mCutStartMs, (int) mCutEndMs);
        long duration = mCutEndMs > mCutStartMs ? mCutEndMs - mCutStartMs : 0;
        mComposer.setDuration(duration);
        mIsGenerationStart = true;
        startWriting(videoCompressed, videoOutputPath);
        return 0;
    }

    public void cancel() {
        mIsGenerationStart = false;
        stopWriting();
    }

    public void release() {
        stopPlay();
        cancel();
        mTXVideoPreviewListener = null;
        mVideoGenerateListener = null;
    }
}
