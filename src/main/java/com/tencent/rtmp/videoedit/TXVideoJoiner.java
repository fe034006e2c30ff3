package com.tencent.rtmp.videoedit;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.rtmp.TXLog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Joins several videos one after the other into one file, with a preview of the joined result.
 * Listeners hear progress and results on the main thread.
 */
public class TXVideoJoiner extends VideoComposeHost {
    private static final String TAG = "TXVideoJoiner";

    public interface TXVideoPreviewListener {
        void onPreviewProgress(int timeMs);

        void onPreviewFinished();
    }

    public interface TXVideoJoinerListener {
        void onJoinProgress(float progress);

        void onJoinComplete(TXVideoEditConstants.TXJoinerResult result);
    }

    WeakReference<TXVideoPreviewListener> mTXVideoPreviewListener;
    WeakReference<TXVideoJoinerListener> mVideoJoinListener;
    volatile boolean mIsJoinStart;
    private List<String> mVideoPaths;

    public TXVideoJoiner(Context context) {
        super(context);
    }

    @Override
    Runnable progressTask(float progress) {
        return new JoinProgressTask(this, progress);
    }

    @Override
    Runnable completeTask(int errCode, String errMsg) {
        TXVideoEditConstants.TXJoinerResult result = new TXVideoEditConstants.TXJoinerResult();
        result.retCode = errCode;
        result.descMsg = errMsg;
        return new JoinCompleteTask(this, result);
    }

    /** Returns 0, -1 for fewer than two videos, -2 when a video cannot be read. */
    public int setVideoPathList(List<String> videoPaths) {
        if (videoPaths == null || videoPaths.size() < 2) {
            TXLog.e(TAG, "setVideoPathList: need at least two videos");
            return -1;
        }
        stopPlay();
        mComposer = new MediaComposer(mContext);
        if (mPreviewParam != null) {
            mComposer.setPreviewParam(mPreviewParam);
        }
        try {
            mComposer.setVideoPath(videoPaths.get(0));
            for (int i = 1; i < videoPaths.size(); i++) {
                mComposer.addSourcePath(videoPaths.get(i));
            }
        } catch (IOException e) {
            TXLog.e(TAG, "setVideoPathList failed: " + e);
            return -2;
        }
        mVideoPaths = videoPaths;
        return 0;
    }

    public void setTXVideoPreviewListener(TXVideoPreviewListener listener) {
        mTXVideoPreviewListener = new WeakReference<>(listener);
    }

    public void setVideoJoinerListener(TXVideoJoinerListener listener) {
        mVideoJoinListener = new WeakReference<>(listener);
    }

    /** Plays the joined videos in the preview view; the end reaches the preview listener. */
    public void startPlay() {
        stopPlay();
        mComposer.setCurrentType(MediaSourceReader.TYPE_PREVIEW);
        mComposer.setPreviewCompletionListener(new MediaComposer.PreviewCompletionListener() {
            @Override
            public void onPreviewCompletion() {
                if (mIsPreviewStart) {
                    mHandler.post(new JoinerPreviewFinishTask(TXVideoJoiner.this));
                }
            }
        });
        mIsPreviewStart = true;
        mComposer.startPreview();
    }

    /**
     * Writes the joined videos into videoOutputPath. Returns 0 when writing started, -1 without
     * videos, -2 without an output path; the result reaches the joiner listener.
     */
    public int joinVideo(int videoCompressed, String videoOutputPath) {
        if (mVideoPaths == null) {
            return -1;
        }
        if (TextUtils.isEmpty(videoOutputPath)) {
            return -2;
        }
        prepareWriting();
        mIsJoinStart = true;
        startWriting(videoCompressed, videoOutputPath);
        return 0;
    }

    public void cancel() {
        mIsJoinStart = false;
        stopWriting();
    }
}
