package com.tencent.gamehelper.ui.chat.liveroom;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Build;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

/**
 * The anchor's front-camera preview floating over the recorded screen.
 */
public class FloatingCameraView {
    private final WindowManager windowManager;
    private final SurfaceView surfaceView;
    private Camera camera;
    private boolean shown;

    public FloatingCameraView(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        surfaceView = new SurfaceView(context);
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
        if (shown) {
            return true;
        }
        int type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        int size = (int) (120 * surfaceView.getResources().getDisplayMetrics().density);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(size, size, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.RIGHT | Gravity.TOP;
        try {
            windowManager.addView(surfaceView, lp);
        } catch (RuntimeException e) {
            return false;
        }
        shown = true;
        return true;
    }

    public void hideCameraPreview() {
        if (shown) {
            windowManager.removeView(surfaceView);
            shown = false;
        }
    }

    public boolean isShown() {
        return shown;
    }

    public void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }
}
