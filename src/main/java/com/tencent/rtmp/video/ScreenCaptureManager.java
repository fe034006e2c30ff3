package com.tencent.rtmp.video;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.WindowManager;

import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.TXRtmpApi;

import java.util.HashMap;
import java.util.Map;

/**
 * Mirrors the screen into capture surfaces through one MediaProjection. The first surface asks
 * the user for screen-capture permission through ScreenCaptureRequestActivity; surfaces added
 * before the answer wait in tasks. Pausing detaches the surfaces without dropping them; when the
 * last surface goes the projection is released.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenCaptureManager {
    static final String TAG = "ScreenCaptureManager";
    private static final ScreenCaptureManager INSTANCE = new ScreenCaptureManager();

    final Map<Surface, int[]>          tasks    = new HashMap<>();
    private final Map<Surface, VirtualDisplay> displays = new HashMap<>();
    private final Handler              handler  = new Handler(Looper.getMainLooper());
    private Context                    context;
    private MediaProjection            projection;
    boolean                            capturing;
    private boolean                    paused;
    private boolean                    requesting;

    public static ScreenCaptureManager getInstance() {
        return INSTANCE;
    }

    /** The app context used to ask for permission and read the screen rotation. */
    public synchronized void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Adds a capture surface of width x height; false when the screen cannot be captured. */
    public synchronized boolean addSurface(Surface surface, int width, int height) {
        if (surface == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        tasks.put(surface, new int[] {width, height});
        if (projection != null) {
            attach(surface);
            return true;
        }
        if (context == null) {
            TXLog.e(TAG, "no context to ask for screen capture permission");
            tasks.remove(surface);
            return false;
        }
        if (!requesting) {
            requesting = true;
            Intent intent = new Intent(context, ScreenCaptureRequestActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        return true;
    }

    public synchronized void removeSurface(Surface surface) {
        if (surface == null) {
            return;
        }
        tasks.remove(surface);
        VirtualDisplay display = displays.remove(surface);
        if (display != null) {
            display.release();
        }
        handler.post(new ReleaseCheckTask(this));
    }

    /** Pauses (true) or resumes capture into all surfaces. */
    public synchronized void setCapturePaused(boolean pause, Object who) {
        paused = pause;
        for (Surface surface : tasks.keySet()) {
            VirtualDisplay display = displays.get(surface);
            if (display != null) {
                display.setSurface(pause ? null : surface);
            }
        }
    }

    /** The screen's rotation in degrees (0, 90, 180, 270). */
    public int getRotation() {
        if (context == null) {
            return 0;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay().getRotation() * 90;
    }

    /** The user's answer to the permission request. */
    synchronized void onPermissionResult(int resultCode, Intent data) {
        requesting = false;
        if (resultCode == Activity.RESULT_OK && data != null && context != null) {
            MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            projection = manager.getMediaProjection(resultCode, data);
        }
        if (projection == null) {
            tasks.clear();
            TXRtmpApi.setVideoCaptureState(false);
            Bundle bundle = new Bundle();
            bundle.putString("EVT_DESCRIPTION", "录屏失败，用户拒绝了录屏权限");
            TXRtmpApi.onPushEvent("TXRTMPSDK_PUSHEVENT_SOURCE_OPENCAMERA", true, -1308, bundle);
            return;
        }
        if (tasks.isEmpty()) {
            releaseProjection();
            return;
        }
        capturing = true;
        TXRtmpApi.setVideoCaptureState(true);
        projection.registerCallback(new ProjectionStopListener(this), handler);
        for (Surface surface : tasks.keySet()) {
            attach(surface);
        }
    }

    /** The projection ended (another app took it): all surfaces are dropped. */
    static void onProjectionStop(ScreenCaptureManager host) {
        synchronized (host) {
            host.capturing = false;
            host.tasks.clear();
            host.releaseProjection();
        }
    }

    /** Releases the virtual displays and the projection. */
    void releaseProjection() {
        for (VirtualDisplay display : displays.values()) {
            display.release();
        }
        displays.clear();
        if (projection != null) {
            capturing = false;
            TXRtmpApi.setVideoCaptureState(false);
            projection.stop();
            projection = null;
        }
    }

    private void attach(Surface surface) {
        int[] size = tasks.get(surface);
        if (size == null || displays.containsKey(surface)) {
            return;
        }
        int density = context.getResources().getDisplayMetrics().densityDpi;
        VirtualDisplay display = projection.createVirtualDisplay("TXScreenCapture", size[0], size[1], density,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, paused ? null : surface, null, null);
        displays.put(surface, display);
    }
}
