package com.tencent.rtmp.video;

import android.content.Context;
import android.hardware.Camera;

import com.tencent.rtmp.TXLog;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Opens the device camera for BeautyCameraView with the size, fps and facing of a VideoConfig,
 * and records what the opened camera offers in the config's cameraInfo. Also holds the size table
 * of the push resolution codes.
 */
public class CameraManager {
    private static final String TAG = "CameraManager";

    /** Push resolution codes 0..10 (see LivePusher): width and height of each. */
    private static final int[][] RESOLUTIONS = {
        {368, 640}, {544, 960}, {720, 1280}, {640, 368}, {960, 544}, {1280, 720},
        {320, 480}, {192, 336}, {272, 480}, {336, 192}, {480, 272}
    };

    /** What the caller asked of the camera. */
    public static class CameraOptions {
        public boolean frontCamera     = true;
        public boolean touchFocus      = true;
        public int     homeOrientation = 1;
    }

    /** What the opened camera gives: facing, sensor rotation, preview size and focus areas. */
    public static class CameraInfo {
        public boolean frontCamera;
        public int     rotation;
        public int     width;
        public int     height;
        public boolean autoFocus;
        public boolean focusAreaSupported;
        public boolean meteringAreaSupported;
    }

    /** Called with a focus rectangle when the user touched to focus. */
    public interface FocusIndicatorListener {
        void onFocus(android.graphics.Rect rect);
    }

    /** Settings of one capture and encode: sizes, bitrates (kbps), fps, camera, beauty, watermark. */
    public static class VideoConfig implements Cloneable {
        public int            width;
        public int            height;
        public int            previewWidth;
        public int            previewHeight;
        public int            videoBitrate;
        public int            maxVideoBitrate;
        public int            minVideoBitrate;
        public int            videoFps              = 20;
        public int            videoEncodeGop        = 3;
        public int            videoResolution;
        public int            configResolution;
        public int            rotation;
        public int            aspectMode;
        public boolean        hwVideoEncode;
        public boolean        hwEncoderOnOpen       = true;
        public boolean        hardEncoderMainProfile;
        public boolean        vbrEnabled;
        public boolean        encodeEnabled;
        public boolean        autoAdjustAllowed;
        public boolean        frontCamera           = true;
        public boolean        videoEncoderXMirror;
        public boolean        beautyEnabled         = true;
        public int            beautyLevel;
        public int            whiteningLevel;
        public int            eyeScaleLevel;
        public int            faceSlimLevel;
        public String         styleName;
        public String         greenScreenFile;
        public boolean        watermarkEnabled      = true;
        public android.graphics.Bitmap watermark;
        public int            watermarkX;
        public int            watermarkY;
        public boolean        directRender;
        public boolean        screenCaptureAutoRotate;
        public boolean        highResolutionCapture;
        public Object         videoView;
        public WeakReference<Context> contextRef;
        public FocusIndicatorListener focusIndicatorListener;
        public CameraOptions  cameraOptions         = new CameraOptions();
        public CameraInfo     cameraInfo            = new CameraInfo();

        /** A copy with its own camera options and info. */
        public VideoConfig copy() {
            try {
                VideoConfig copy = (VideoConfig) clone();
                copy.cameraOptions = new CameraOptions();
                copy.cameraOptions.frontCamera = cameraOptions.frontCamera;
                copy.cameraOptions.touchFocus = cameraOptions.touchFocus;
                copy.cameraOptions.homeOrientation = cameraOptions.homeOrientation;
                copy.cameraInfo = new CameraInfo();
                copy.cameraInfo.frontCamera = cameraInfo.frontCamera;
                copy.cameraInfo.rotation = cameraInfo.rotation;
                copy.cameraInfo.width = cameraInfo.width;
                copy.cameraInfo.height = cameraInfo.height;
                copy.cameraInfo.autoFocus = cameraInfo.autoFocus;
                copy.cameraInfo.focusAreaSupported = cameraInfo.focusAreaSupported;
                copy.cameraInfo.meteringAreaSupported = cameraInfo.meteringAreaSupported;
                return copy;
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private Camera       camera;
    private VideoConfig  config;

    public static int getResolutionWidth(int resolution) {
        return resolution >= 0 && resolution < RESOLUTIONS.length ? RESOLUTIONS[resolution][0] : 0;
    }

    public static int getResolutionHeight(int resolution) {
        return resolution >= 0 && resolution < RESOLUTIONS.length ? RESOLUTIONS[resolution][1] : 0;
    }

    /**
     * How much a watermark placed for the configured resolution must scale on the resolution in
     * use (auto bitrate may have changed it); 1 when either code is unknown.
     */
    public static float computeScale(int configResolution, int videoResolution) {
        int from = getResolutionWidth(configResolution);
        int to = getResolutionWidth(videoResolution);
        return from == 0 || to == 0 ? 1.0f : (float) to / from;
    }

    public static float getWatermarkScale(int videoResolution, int configResolution) {
        return computeScale(configResolution, videoResolution);
    }

    /** Takes the config to open with; false while a camera is already open. */
    public final synchronized boolean prepare(BeautyCameraView view, VideoConfig config) {
        if (camera != null) {
            return false;
        }
        this.config = config;
        return true;
    }

    /**
     * Opens the front or back camera the config asks for, picks the preview size nearest the
     * config's size and fills config.cameraInfo and the preview size; false if it cannot open.
     */
    public final synchronized boolean open(BeautyCameraView view) {
        if (config == null) {
            return false;
        }
        boolean front = config.cameraOptions.frontCamera;
        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            boolean isFront = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            if (isFront == front || cameraId == -1) {
                cameraId = i;
                if (isFront == front) {
                    break;
                }
            }
        }
        if (cameraId == -1) {
            TXLog.e(TAG, "no camera on this device");
            return false;
        }
        try {
            Camera.getCameraInfo(cameraId, info);
            camera = Camera.open(cameraId);
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = nearestSize(parameters.getSupportedPreviewSizes(), config.width, config.height);
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            boolean autoFocus = focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            if (autoFocus) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            camera.setParameters(parameters);
            Camera.Size preview = camera.getParameters().getPreviewSize();
            config.cameraInfo.frontCamera = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            config.cameraInfo.rotation = info.orientation;
            config.cameraInfo.width = preview != null ? preview.width : config.width;
            config.cameraInfo.height = preview != null ? preview.height : config.height;
            config.cameraInfo.autoFocus = autoFocus;
            config.cameraInfo.focusAreaSupported = parameters.getMaxNumFocusAreas() > 0;
            config.cameraInfo.meteringAreaSupported = parameters.getMaxNumMeteringAreas() > 0;
            config.previewWidth = config.width;
            config.previewHeight = config.height;
            return true;
        } catch (RuntimeException e) {
            TXLog.e(TAG, "open camera failed: " + e);
            release();
            return false;
        }
    }

    public final synchronized Camera getCamera(BeautyCameraView view) {
        return camera;
    }

    /** Turns the preview with the display; false without an open camera. */
    public final synchronized boolean setRotationEnabled(BeautyCameraView view, boolean enable) {
        if (camera == null || config == null) {
            return false;
        }
        try {
            camera.setDisplayOrientation(enable ? config.cameraInfo.rotation : 0);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public final synchronized void release() {
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.release();
            } catch (RuntimeException e) {
                TXLog.e(TAG, "release camera failed: " + e);
            }
            camera = null;
        }
    }

    private static Camera.Size nearestSize(List<Camera.Size> sizes, int width, int height) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        int longSide = Math.max(width, height);
        int shortSide = Math.min(width, height);
        Camera.Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            int diff = Math.abs(Math.max(size.width, size.height) - longSide) + Math.abs(Math.min(size.width, size.height) - shortSide);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = size;
            }
        }
        return best;
    }
}
