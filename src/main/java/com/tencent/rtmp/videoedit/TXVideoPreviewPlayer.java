/*
 * Previews a local video file with a MediaPlayer drawn on a SurfaceView that is placed inside the
 * caller's FrameLayout. startVideoPreview checks its input, adds the surface and creates the
 * player. surfaceCreated then attaches the display and starts asynchronous preparation. onPrepared
 * sizes the surface for the render mode and begins playback if start was already requested.
 * mStartFlag, mPrepareOk, mPrepareStarted and mSeekTime let start and previewAtTime be called
 * before preparation finishes. releastMediaPlayer clears all of them together with the player.
 */
package com.tencent.rtmp.videoedit;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.File;
import java.io.IOException;

public class TXVideoPreviewPlayer implements MediaPlayer.OnPreparedListener, SurfaceHolder.Callback {

    private static final String     TAG = "TXVideoPreviewPlayer";
    private TXVideoEditConstants.TXPreviewParam mPreviewParam;
    private SurfaceView                         mSurfaceView;
    private MediaPlayer                         mMediaPlayer;
    /**
     * True from a successful startVideoPreview until stopVideoPreview, and blocks a second start
     * in between.
     */
    private boolean                             mPreviewing;
    /**
     * Records that playback was requested, so onPrepared can start a player that was not ready
     * when start was called.
     */
    private volatile boolean                    mStartFlag = false;
    private volatile boolean                    mPrepareOk = false;
    /**
     * Ensures prepareAsync runs at most once per player, because surfaceCreated can fire again for
     * the same player.
     */
    private volatile boolean                    mPrepareStarted = false;
    /**
     * Pending seek in milliseconds, with -1 meaning none. It is applied only when playback
     * actually starts.
     */
    private int                                 mSeekTime = -1;
    private Context                             mContext;

    public TXVideoPreviewPlayer(Context context) {
        mContext = context;
        mPreviewing = false;
    }

    /**
     * 开始视频画面预览
     * @param previewParam 预览参数
     * @param videoPath 视频文件
     * @return 负数表示启动失败，0表示启动成功
     * */
    public int startVideoPreview(TXVideoEditConstants.TXPreviewParam previewParam, String videoPath) {

        // Return codes: -1 a preview is already running, -2 null param, -3 null videoView, -4 path
        // is not an existing regular file or cannot be opened by the player.
        int ret = 0;

        if (mPreviewing) {
            Log.e(TAG, "there is existing previewing task");
            ret = -1;
        } else if (previewParam == null) {
            Log.e(TAG, "startVideoPreview: invalid param");
            ret = -2;
        } else if (previewParam.videoView == null) {
            Log.e(TAG, "startVideoPreview: invalid videoView");
            ret = -3;
        } else {

            boolean isFileValid = false;
            try {
                File file = new File(videoPath);
                // A null path makes the File constructor throw, which the catch turns into -4 like
                // a missing file.
                if (file.isFile() && file.exists()) {
                    isFileValid = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!isFileValid) {
                Log.e(TAG, "startPreview: invalid video file path");
                ret = -4;
                return ret;
            }

            try {
                // 加入surfaceview到播放容器中
                FrameLayout playContainer = previewParam.videoView;
                mSurfaceView = new SurfaceView(mContext);
                // The surface is added before the player exists. Its holder callback is what later
                // triggers preparation.
                playContainer.addView(mSurfaceView);
                FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                fl.setMargins(0, 0, 0, 0);
                mSurfaceView.setLayoutParams(fl);

                // 创建MediaPlayer，设置监听
                releastMediaPlayer();
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setOnPreparedListener(this);
                mMediaPlayer.setDataSource(videoPath);

                // 设置播放SurfaceHolder
                SurfaceHolder surfaceHolder = mSurfaceView.getHolder();
                surfaceHolder.addCallback(this);
                surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            } catch (Exception e) {
                // Undoes the surface insertion so the container is as before, and mPreviewing
                // stays false.
                e.printStackTrace();
                releastMediaPlayer();
                if (mSurfaceView != null) {
                    previewParam.videoView.removeView(mSurfaceView);
                    mSurfaceView = null;
                }
                ret = -4;
                return ret;
            }
            mPreviewParam = previewParam;
            mPreviewing = true;
        }
        return ret;
    }

    /**
     * 停止视频画面预览
     * @return 负数代表停止失败，0表示停止成功
     * */
    public int stopVideoPreview() {
        // Playback stops even when no preview is active, before that case returns -1.
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
        }
        int ret = 0;
        if (!mPreviewing) {
            Log.e(TAG, "stopVideoPreview: no previewing task");
            ret = -1;
        } else {
            releastMediaPlayer();
            if (mPreviewParam != null && mPreviewParam.videoView != null
                    && mSurfaceView != null) {
                mPreviewParam.videoView.removeView(mSurfaceView);
            }
            mSurfaceView = null;
            mPreviewParam = null;
            mPreviewing = false;
        }
        return ret;
    }

    private void releastMediaPlayer() {
        if (mMediaPlayer != null) {
            // MediaPlayer.stop is only valid once the player is prepared, so an unprepared player
            // is just reset and released.
            if (mPrepareOk) {
                mMediaPlayer.stop();
            }
            // Clearing these here discards any pending start or seek, so a new player never
            // inherits them.
            mStartFlag = false;
            mPrepareOk = false;
            mPrepareStarted = false;
            mSeekTime = -1;
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Returning here leaves mPrepareOk false, so later start calls will not play this player.
        if (mPreviewParam == null || mPreviewParam.videoView == null) {
            Log.e(TAG, "onPrepared invalid previewParam");
            return;
        }

        if (mSurfaceView == null) {
            Log.e(TAG, "onPrepared invalid surfaceView");
            return;
        }

        FrameLayout videoView = mPreviewParam.videoView;
        // Container size in pixels when preparation ends, compared with the video size below.
        int sw = videoView.getWidth();
        int sh = videoView.getHeight();
        int vw = mp.getVideoWidth();
        int vh = mp.getVideoHeight();
        if (vw <= 0 || vh <= 0) {
            // No video size is known, so the current layout is kept.
            Log.e(TAG, "onPrepared: no video size");
        } else if (mPreviewParam.renderMode == TXVideoEditConstants.PREVIEW_RENDER_MODE_FILL_EDGE) {
            // 视频完整显示在容器内，可能留边
            if (sw * vh > sh * vw) {
                // 容器比视频宽：sh不变，宽度按比例缩放，左右留边
                float toSw = (sh * vw) / vh;
                // Container is relatively wider. For example, container 1920x1080 with video
                // 640x480 gives width (1080*640)/480 = 1440 and margins of (1920-1440)/2 = 240 on
                // each side. The product in parentheses is integer-divided before the float
                // conversion.
                FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams((int) toSw, sh);
                fl.setMargins((int)((sw - toSw) / 2), 0, (int)((sw - toSw) / 2), 0);
                mSurfaceView.setLayoutParams(fl);
            } else {
                // 容器比视频高：sw不变，高度按比例缩放，上下留边
                float toSh = (sw * vh) / vw;
                // Container is relatively taller, so the full width is kept and the height scales
                // to the video aspect, centred with equal top and bottom margins.
                FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(sw, (int) toSh);
                fl.setMargins(0, (int)((sh - toSh) / 2), 0, (int)((sh - toSh) / 2));
                mSurfaceView.setLayoutParams(fl);
            }
        } else {
            // 视频铺满播放容器，超出容器的部分被裁剪
            if (sw * vh < sh * vw) {
                // Fill mode overflows instead. A container narrower in aspect keeps the full
                // height and widens past sw, so the side margins turn negative and crop equally.
                float toSw = (sh * vw) / vh;
                FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams((int) toSw, sh);
                fl.setMargins((int)((sw - toSw) / 2), 0, (int)((sw - toSw) / 2), 0);
                mSurfaceView.setLayoutParams(fl);
            } else {
                // With container 1920x1080 and video 640x480, toSh = (1920*480)/640 = 1440, and
                // the margins become (1080-1440)/2 = -180 top and bottom, cropping 180 px at each
                // edge.
                float toSh = (sw * vh) / vw;
                FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(sw, (int) toSh);
                fl.setMargins(0, (int)((sh - toSh) / 2), 0, (int)((sh - toSh) / 2));
                mSurfaceView.setLayoutParams(fl);
            }
        }
        // Set only after the layout is applied. A start requested earlier is carried out now, with
        // the pending seek applied after playback begins.
        mPrepareOk = true;
        if (mStartFlag && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
            if (mSeekTime >= 0) {
                mMediaPlayer.seekTo(mSeekTime);
                mSeekTime = -1;
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(holder);
            // The display is rebound on every creation, but preparation is started only once per
            // player.
            if (!mPrepareStarted) {
                mPrepareStarted = true;
                mMediaPlayer.prepareAsync();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Rebinds the current player in case the holder changed.
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Returns 0 when there is no player.
     */
    public int getCurrentPosition() {
        int curMs = 0;
        if (mMediaPlayer != null) {
            curMs = mMediaPlayer.getCurrentPosition();
        }

        return curMs;
    }

    public void pause() {
        // Cleared first so that a later onPrepared does not start playback.
        mStartFlag = false;
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    public void previewAtTime(int timeMs) {
        // Before preparation, the position is only stored and used when playback starts through
        // start or onPrepared. A newer call overwrites an older one.
        if (mPrepareOk && mMediaPlayer != null) {
            mMediaPlayer.seekTo(timeMs);
        } else {
            mSeekTime = timeMs;
        }
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        // Only the current player gets the listener. Players created later by startVideoPreview or
        // setDataSource do not have it, so it must be set again after them.
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnCompletionListener(listener);
        }
    }

    public void start() {
        // The request is remembered even when the player is not prepared, and onPrepared acts on
        // it.
        mStartFlag = true;
        if (mPrepareOk && mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
            if (mSeekTime >= 0) {
                mMediaPlayer.seekTo(mSeekTime);
                mSeekTime = -1;
            }
        }
    }

    /**
     * Replaces the player but keeps the existing surface. mSurfaceView must already exist, so call
     * this after startVideoPreview. On an IOException the new player is released.
     */
    public void setDataSource(String file) {
        releastMediaPlayer();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        try {
            mMediaPlayer.setDataSource(file);
        } catch (IOException e) {
            e.printStackTrace();
            releastMediaPlayer();
            return;
        }
        // The display is attached directly, because surfaceCreated will not fire again for a
        // surface that already exists.
        mMediaPlayer.setDisplay(mSurfaceView.getHolder());
        // Marked as started so that a later surfaceCreated does not call prepareAsync a second
        // time on this player.
        mPrepareStarted = true;
        mMediaPlayer.prepareAsync();
    }
}
