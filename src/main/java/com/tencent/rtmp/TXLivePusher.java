package com.tencent.rtmp;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * The SDK's pusher: camera or screen capture pushed to an RTMP address. The work is done by
 * LivePusher; this class checks the caller's input and hands each call on.
 */
public class TXLivePusher {
    private static final String TAG = "TXLivePusher";

    /** Background music notices. */
    public interface OnBGMNotify {
        void onBGMStart();

        void onBGMProgress(long progress, long duration);

        void onBGMComplete(int err);
    }

    /** Lets the app process each camera texture before it is encoded. */
    public interface VideoCustomProcessListener {
        int onTextureCustomProcess(int textureId, int width, int height);

        void onTextureDestoryed();
    }

    private final LivePusher pusher;

    public TXLivePusher(Context context) {
        pusher = new LivePusher(context);
    }

    public static int[] getSDKVersion() {
        return TXRtmpApi.getSDKVersion();
    }

    public void setConfig(TXLivePushConfig config) {
        if (config != null) {
            pusher.setConfig(config);
        }
    }

    public void setPushListener(ITXLivePushListener listener) {
        pusher.setPushListener(listener);
    }

    public void startCameraPreview(TXCloudVideoView view) {
        if (view == null) {
            TXLog.e(TAG, "startCameraPreview: no view");
            return;
        }
        pusher.startPreview(view);
    }

    public void stopCameraPreview(boolean isNeedClearLastImg) {
        pusher.stopPreview();
    }

    /** Returns false for an address that is not rtmp://, else whether publishing started. */
    public boolean startPusher(String rtmpUrl) {
        if (TextUtils.isEmpty(rtmpUrl) || !rtmpUrl.trim().toLowerCase().startsWith("rtmp://")) {
            TXLog.e(TAG, "startPusher: invalid push url " + rtmpUrl);
            return false;
        }
        return pusher.startPublish(rtmpUrl.trim()) == 0;
    }

    public void stopPusher() {
        pusher.stopPublish();
    }

    public void pausePusher() {
        pusher.pausePublish();
    }

    public void resumePusher() {
        pusher.resumePublish();
    }

    public boolean isPushing() {
        return pusher.isPublishing();
    }

    public void startScreenCapture() {
        pusher.startScreenCapture();
    }

    public void stopScreenCapture() {
        pusher.stopScreenCapture();
    }

    public void switchCamera() {
        pusher.switchCamera();
    }

    public void setMute(boolean mute) {
        pusher.setMute(mute);
    }

    public void setRenderRotation(int rotation) {
        pusher.setRenderRotation(rotation);
    }

    /** Levels run 0..9; returns false for a level outside that range. */
    public boolean setBeautyFilter(int beautyLevel, int whiteningLevel) {
        if (beautyLevel < 0 || beautyLevel > 9 || whiteningLevel < 0 || whiteningLevel > 9) {
            TXLog.e(TAG, "setBeautyFilter: level out of range " + beautyLevel + "/" + whiteningLevel);
            return false;
        }
        pusher.setBeautyFilter(beautyLevel, whiteningLevel);
        return true;
    }

    /** Plays the music file at path into the stream. */
    public boolean playBGM(String path) {
        return TXRtmpApi.playBGM(path);
    }

    public boolean pauseBGM() {
        return TXRtmpApi.pauseBGM();
    }

    public boolean resumeBGM() {
        return TXRtmpApi.resumeBGM();
    }
}
