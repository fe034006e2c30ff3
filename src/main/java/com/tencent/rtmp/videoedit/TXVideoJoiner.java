package com.tencent.rtmp.videoedit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.rtmp.TXLog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Joins several videos one after the other into one file, with a preview of the joined result.
 * Listeners hear progress and results on the main thread.
 */
public class TXVideoJoiner {
    private static final String TAG = "TXVideoJoiner";

    public interface TXVideoPreviewListener {
        void onPreviewProgress(int timeMs);

        void onPreviewFinished();
    }

    public interface TXVideoJoinerListener {
        void onJoinProgress(float progress);

        void onJoinComplete(TXVideoEditConstants.TXJoinerResult result);
    }

    final Handler mHandler = new Handler(Looper.getMainLooper());
    WeakReference<TXVideoPreviewListener> mTXVideoPreviewListener;
    WeakReference<TXVideoJoinerListener> mVideoJoinListener;
    volatile boolean mIsJoinStart;
    private volatile boolean mIsPreviewStart;
    private final Context mContext;
    private MediaComposer mComposer;
    private List<String> mVideoPaths;
    private TXVideoEditConstants.TXPreviewParam mPreviewParam;

    public TXVideoJoiner(Context context) {
        mContext = context != null ? context.getApplicationContext() : null;
        mComposer = new MediaComposer(mContext);
    }

    /** Returns 0, -1 for fewer than two videos, -2 when a video cannot be read. */
    public int setVideoPathList(List<String> videoPaths) {
        if (videoPaths == null || videoPaths.size() < 2) {
            TXLog.e(TAG, "setVideoPathList: need at least two videos");
            return -1;
        }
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

    public void initWithPreview(TXVideoEditConstants.TXPreviewParam param) {
        mPreviewParam = param;
        if (param != null && param.videoView != null) {
            mComposer.setPreviewParam(param);
        }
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
        stopPlay();
        mComposer.stop();
        mComposer.setCurrentType(MediaSourceReader.TYPE_GENERATE);
        mComposer.setVideoCompressed(videoCompressed);
        mComposer.setTargetPath(videoOutputPath);
        mComposer.setComposeListener(new MediaComposer.ComposeListener() {
            @Override
            public void onProgress(float progress) {
                mHandler.post(new JoinProgressTask(TXVideoJoiner.this, progress));
            }

            @Override
            public void onComplete(int errCode, String errMsg) {
                TXVideoEditConstants.TXJoinerResult result = new TXVideoEditConstants.TXJoinerResult();
                result.retCode = errCode;
                result.descMsg = errMsg;
                mHandler.post(new JoinCompleteTask(TXVideoJoiner.this, result));
            }
        });
        mIsJoinStart = true;
        mComposer.init();
        return 0;
    }

    public void cancel() {
        mIsJoinStart = false;
        mComposer.setComposeListener(null);
        mComposer.stop();
    }
}
