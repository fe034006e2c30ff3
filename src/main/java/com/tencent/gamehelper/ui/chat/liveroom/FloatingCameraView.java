package com.tencent.gamehelper.ui.chat.liveroom;

import android.content.Context;
import android.hardware.Camera;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

/**
 * The anchor's front-camera preview floating over the recorded screen.
 */
public class FloatingCameraView {
    private final OverlayWindow window;
    private final SurfaceView surfaceView;
    private Camera camera;

    public FloatingCameraView(Context context) {
        surfaceView = new SurfaceView(context);
        window = new OverlayWindow(context, surfaceView);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                startPreview(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (camera != null) {
                    camera.stopPreview();
                }
            }
        });
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            if (camera == null) {
                camera = Camera.open(Camera.getNumberOfCameras() > 1 ? 1 : 0);
            }
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            // no camera: the window stays empty
            releaseCamera();
        }
    }

    /** Shows the preview window; false when it cannot be shown (no window permission). */
    public boolean showCameraPreview() {
        int size = (int) (120 * surfaceView.getResources().getDisplayMetrics().density);
        try {
            window.show(size, size, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, Gravity.RIGHT | Gravity.TOP);
        } catch (RuntimeException e) {
            return false;
        }
        return true;
    }

    public void hideCameraPreview() {
        window.hide();
    }

    public boolean isShown() {
        return window.isShown();
    }

    public void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }
}
