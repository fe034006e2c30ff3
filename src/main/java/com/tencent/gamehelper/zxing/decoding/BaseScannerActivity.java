package com.tencent.gamehelper.zxing.decoding;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.view.ViewfinderView;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import android.graphics.Bitmap;

/**
 * Camera QR-code scanning: prepareScan (from onResume) opens the camera on the subclass's
 * surface, each preview frame is decoded with ZXing on a worker thread, and the first code found
 * goes to handleDecode on the main thread. Scanning then stops until the next onPause/onResume.
 */
public abstract class BaseScannerActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MultiFormatReader reader = new MultiFormatReader();
    private Camera camera;
    private boolean hasSurface;
    private volatile boolean decoding;

    protected abstract SurfaceView getSurfaceView();

    public abstract ViewfinderView getViewfinderView();

    {
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        reader.setHints(hints);
    }

    /** Opens the camera once the preview surface exists. */
    protected void prepareScan() {
        SurfaceView surfaceView = getSurfaceView();
        if (surfaceView == null) {
            return;
        }
        SurfaceHolder holder = surfaceView.getHolder();
        if (hasSurface) {
            openCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        decoding = false;
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    /** Called on the main thread with the first code read; scanning has stopped. */
    public void handleDecode(Result result, Bitmap barcode) {
        decoding = false;
    }

    private void openCamera(SurfaceHolder holder) {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            if (camera == null) {
                return;
            }
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            decoding = true;
            camera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            // No camera or no permission: the screen stays without a preview.
            if (camera != null) {
                camera.release();
                camera = null;
            }
            showToast("无法打开相机");
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, final Camera cam) {
        if (!decoding || data == null || cam == null) {
            return;
        }
        final Camera.Size size = cam.getParameters().getPreviewSize();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Result result = decode(data, size.width, size.height);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!decoding || camera != cam) {
                            return;
                        }
                        if (result != null) {
                            handleDecode(result, null);
                        } else {
                            cam.setOneShotPreviewCallback(BaseScannerActivity.this);
                        }
                    }
                });
            }
        }).start();
    }

    private Result decode(byte[] yuv, int width, int height) {
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false);
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException | IllegalArgumentException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            openCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }
}
