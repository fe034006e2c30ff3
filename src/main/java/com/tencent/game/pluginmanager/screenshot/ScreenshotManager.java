package com.tencent.game.pluginmanager.screenshot;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;

import com.tencent.common.log.TLog;
import com.tencent.game.pluginmanager.honor.UploadManager;
import com.tencent.gamehelper.global.PushManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/**
 * Honour screenshots: with the user's screen capture consent (asked through
 * CaptureRequestActivity), a game event ("MVP", "五杀"...) takes one picture of the screen and
 * keeps it as "event_time.jpg" in the game's picture folder, where UploadManager picks it up.
 * Nothing is captured while paused (out of the game).
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenshotManager {
    private static final String TAG = "ScreenshotManager";
    private static volatile ScreenshotManager instance;

    private MediaProjection projection;
    private volatile boolean paused = false;
    private Handler worker;

    public static ScreenshotManager getInstance() {
        if (instance == null) {
            synchronized (ScreenshotManager.class) {
                if (instance == null)
                    instance = new ScreenshotManager();
            }
        }
        return instance;
    }

    public boolean hasCapturePermission() {
        return projection != null;
    }

    /**
     * Asks the user for screen capture consent unless it is already given.
     */
    public void requestCapturePermission() {
        if (hasCapturePermission() || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return;
        Context context = PushManager.getInstance().getContext();
        Intent intent = new Intent(context, CaptureRequestActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The answer CaptureRequestActivity got; a refusal leaves the manager without permission.
     */
    void onCaptureResult(int resultCode, Intent data) {
        if (data == null || resultCode != android.app.Activity.RESULT_OK) {
            TLog.i(TAG, "capture refused");
            return;
        }
        Context context = PushManager.getInstance().getContext();
        MediaProjectionManager mpm = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        projection = mpm == null ? null : mpm.getMediaProjection(resultCode, data);
        TLog.i(TAG, "capture permission:" + hasCapturePermission());
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /**
     * Takes the picture for a game event of game from.
     */
    public void onGameEvent(final String from, String addrs, final String eventName) {
        if (paused || projection == null) {
            TLog.i(TAG, "no capture, paused:" + paused + ", perm:" + hasCapturePermission());
            return;
        }
        final String dir = UploadManager.getInstance().getPicDir(from);
        final File file = new File(dir, eventName + "_" + System.currentTimeMillis() + ".jpg");
        capture(file);
    }

    private synchronized Handler worker() {
        if (worker == null) {
            HandlerThread thread = new HandlerThread("screenshot");
            thread.start();
            worker = new Handler(thread.getLooper());
        }
        return worker;
    }

    private void capture(final File file) {
        Context context = PushManager.getInstance().getContext();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        final int width = dm.widthPixels;
        final int height = dm.heightPixels;
        final ImageReader reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        final VirtualDisplay[] display = new VirtualDisplay[1];
        reader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader r) {
                Image image = r.acquireLatestImage();
                if (image == null)
                    return;
                try {
                    save(image, width, height, file);
                } finally {
                    image.close();
                    r.setOnImageAvailableListener(null, null);
                    if (display[0] != null)
                        display[0].release();
                    r.close();
                }
            }
        }, worker());
        display[0] = projection.createVirtualDisplay("honor", width, height, dm.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.getSurface(), null, worker());
    }

    private static void save(Image image, int width, int height, File file) {
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        int pixelStride = plane.getPixelStride();
        int rowPadding = plane.getRowStride() - pixelStride * width;
        Bitmap padded = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
        padded.copyPixelsFromBuffer(buffer);
        Bitmap bitmap = Bitmap.createBitmap(padded, 0, 0, width, height);
        FileOutputStream out = null;
        try {
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            TLog.i(TAG, "honor picture saved:" + file);
        } catch (Exception e) {
            TLog.e(TAG, "save picture failed", e);
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (Exception ignored) {
            }
        }
    }
}
